/*
 * Runs the command-line data tools through their static main methods by reflection. System.in is
 * swapped for either the shipped sessions file or a small generated input, and System.out is
 * captured. The tests then assert on printed text or on files written into a fresh temp directory.
 * PerformanceTester and ProcessKiller are also driven here, along with the
 * Grupp6_slutuppgift_SorteringsprogramAvArray program.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import junit.framework.TestCase;

import se.ixvotia.rtslab.chda.AgentTestSupport;
import se.ixvotia.rtslab.util.ExploreData;
import se.ixvotia.rtslab.util.LineCount;
import se.ixvotia.rtslab.util.PerformanceTester;
import se.ixvotia.rtslab.util.TestRunner;

/**
 * The command-line data tools, run through their mains on small inputs.
 */
public class DataToolsTest extends TestCase {

    /**
     * Resolved against the working directory. testLineCount expects this file to have 75 lines.
     */
    private static final String SESSIONS = "../conf/sessions-detect.txt";

    private File _dir;

    protected void setUp() throws Exception {
        // Each test writes its inputs and outputs into a new temp directory.
        _dir = AgentTestSupport.tempDir();
    }

    private File file(String name, String text) throws Exception {
        // Writes text to a file of that name in the test directory and returns the file. An
        // existing file is overwritten, which the TestRunner test relies on.
        File f = new File(_dir, name);
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    /** Runs a main with the input on System.in and returns what it printed on System.out. */
    private static String run(Class tool, String[] args, InputStream in) throws Exception {
        // The original streams are saved and restored in finally. An exception thrown by a tool
        // therefore does not leave System.in or System.out redirected for later tests.
        InputStream stdin = System.in;
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setIn(in);
        // Auto-flush makes sure every println reaches the buffer before it is read.
        System.setOut(new PrintStream(out, true));
        try {
            // The static main is called with a null target. args is wrapped in an Object[] so the
            // whole String[] becomes the single argument. A tool's exception arrives wrapped in
            // InvocationTargetException.
            tool.getMethod("main", new Class[] { String[].class }).invoke(null, new Object[] { args });
        } finally {
            System.setIn(stdin);
            System.setOut(stdout);
        }
        return out.toString();
    }

    private static InputStream sessions() throws Exception {
        // Opens a new stream on every call, because each tool reads its input to the end.
        return new FileInputStream(SESSIONS);
    }

    private static InputStream text(String s) {
        // Uses the platform default charset.
        return new ByteArrayInputStream(s.getBytes());
    }

    public void testDataPerIntervalWithPickerAndExamples() throws Exception {
        // Each pattern line holds a class name and a port.
        File patterns = file("patterns.txt", "se.ixvotia.rtslab.util.SessionPortStringPattern,6667\n");
        // 3600000 ms makes the intervals one hour long.
        String[] rows = run(DataPerInterval.class, new String[] { "3600000", "true", patterns.getPath(),
            new File(_dir, "log").getPath(), "SCSessionDataTime", "PickSessionPortIPPairs" }, sessions()).split("\n");
        // interval 1 (02:00): two records, the first of them last but one column, then examples
        String[] first = rows[1].split("\t");
        // The last but one column starts with the first record's timestamp followed by a comma.
        // The last column holds ip,port=count examples.
        assertTrue(first[first.length - 2].startsWith("2004-02-10 02:05:12.345678,"));
        assertTrue(first[first.length - 1].indexOf("192.168.203.7,22=1") >= 0);
        // Column 5 holds the count for the configured pattern port.
        assertEquals("1", first[5]); // port 6667 once
        // interval 2 (03:00) has its examples too
        String[] second = rows[2].split("\t");
        assertTrue(second[second.length - 1].indexOf("10.0.5.9,4444=1") >= 0);
    }

    public void testDataPerIntervalWithoutPickerOnAlarms() throws Exception {
        File patterns = file("patterns.txt", "se.ixvotia.rtslab.util.SessionPortStringPattern,53\n");
        // Each alarm line has tab-separated fields in the order of GenericAlarmMessage's
        // constructor. The first field is the timestamp, and the data field is a braced list.
        File alarms = file("alarms.txt",
            "2026-12-17 10:00:00.0\t2004-02-10 02:05:12.345678\t2004-02-10 02:06:07.345678\ttcp\t10.0.5.9\t4445\t"
            + "192.168.203.9\t6667\t1.0\t{2004-02-10 02:05:12.345678, 2004-02-10 02:06:07.345678, 1, 10.0.5.9, 4445, 192.168.203.9, 6667, 8, 9, 1}\tAnomaly\n"
            + "2026-12-17 10:00:00.0\t2004-02-10 04:14:12.345678\t2004-02-10 04:15:02.345678\tudp\t10.0.5.9\t4444\t"
            + "192.168.201.5\t53\t1.0\t{2004-02-10 04:14:12.345678, 2004-02-10 04:15:02.345678, 0, 10.0.5.9, 4444, 192.168.201.5, 53, 8, 9, 1}\tAnomaly\n");
        String[] rows = run(DataPerInterval.class, new String[] { "3600000", "false", patterns.getPath(),
            new File(_dir, "log").getPath(), "SCAlarmDataTime", "null" }, new FileInputStream(alarms)).split("\n");
        // Alarms at 02:05 and 04:14 with one-hour intervals give intervals 02, 03 and 04. Together
        // with the header that makes 4 rows, and interval 03 has no alarm.
        assertEquals(4, rows.length); // header and the intervals 02, 03, 04
        // the empty interval has a field for each column, the first data last
        assertEquals(rows[0].split("\t").length, rows[2].split("\t", -1).length);
        // Column 6 is "null" where the interval has no data. For interval 02 it starts with that
        // alarm's first field, the timestamp.
        assertEquals("null", rows[2].split("\t")[6]);
        assertTrue(rows[1].split("\t")[6].startsWith("2026-12-17 10:00:00.0"));
        // In the 04 row, column 4 reads 1. The only alarm there is the udp one to port 53, which
        // is the pattern's port.
        assertEquals("1", rows[3].split("\t")[4]);
    }

    public void testFindIPPortPairsEndOffThePeriod() throws Exception {
        File out = new File(_dir, "pairs.txt");
        run(FindIPPortPairs.class, new String[] { "2004-02-10 00", "2004-02-10 15", "12", out.getPath() }, sessions());
        List lines = AgentTestSupport.readLines(out);
        // The first output line ends with the given end time and a last entry that has no end.
        assertTrue(((String) lines.get(0)).endsWith(",2004-02-10 15:00:00.0, Enternity"));
        // 03:14 in the first period, 23:50 after the end
        assertTrue(lines.contains("10.0.5.9,1025,192.168.202.2,1025,0,1,0,0"));
        assertTrue(lines.contains("192.168.203.77,1025,10.0.0.1,1025,0,0,0,1"));
    }

    public void testFindIPPortPairsCountsUnreadableLinesAsErrors() throws Exception {
        File out = new File(_dir, "pairs.txt");
        run(FindIPPortPairs.class, new String[] { "2004-02-10 00", "2004-02-10 15", "12", out.getPath() },
            text("start,end,protocol,srcIP,srcPort,dstIP,dstPort,srcBytes,dstBytes,errFlag\n"));
        assertTrue(AgentTestSupport.readLines(out).contains("ERROR,1,0,0,0"));
    }

    public void testUsageStopsToolsWithoutArguments() throws Exception {
        // With no arguments, each tool prints its usage text, beginning as shown, instead of
        // reading input.
        assertTrue(run(FindIPPortPairs.class, new String[0], text("")).startsWith("Finds number"));
        assertTrue(run(FindSessionFiles.class, new String[0], text("")).startsWith("java "));
    }

    public void testNumberedSessionFiles() throws Exception {
        String base = new File(_dir, "sessions").getPath();
        file("sessions.1", "a\n");
        file("sessions.2", "b\n");
        file("sessions.4", "c\n");
        // Files .1, .2 and .4 in range 1 to 5 come out as runs of consecutive numbers, one
        // "first\tlast" line per run. That gives 1–2, then 4–4, with the gap at 3.
        assertEquals(base + ".1\t" + base + ".2\n" + base + ".4\t" + base + ".4\n",
                     run(FindSessionFiles.class, new String[] { base, "1", "5" }, text("")));
        // Concatenates the existing numbered files from 1 to 4 in number order and skips the
        // missing 3, giving "a\nb\nc\n".
        assertEquals("a\nb\nc\n", run(ConcatenateNumberedFiles.class, new String[] { base + ".*", "1", "4" }, text("")));
        // Moves file number 4 to number 6.
        run(RenameSessionFiles.class, new String[] { base, "4", "6", "false" }, text(""));
        assertTrue(new File(base + ".6").exists());
        assertFalse(new File(base + ".4").exists());
    }

    public void testExploreDataCountsAndSlices() throws Exception {
        File counts = new File(_dir, "explore.txt");
        String slices = new File(_dir, "slice").getPath();
        run(ExploreData.class, new String[] { "-o", counts.getPath(), "-l", "75", "-n", "3", "-i", "3",
            "-s", slices, "-m", "true" }, sessions());
        List lines = AgentTestSupport.readLines(counts);
        // The counts file has one header line plus three rows.
        assertEquals(4, lines.size());
        // Slice 1 has 24 lines and slice 3 has 25. Adding 1 to slice 1 makes both assertions
        // compare with 25.
        assertEquals(25, AgentTestSupport.readLines(new File(slices + "1")).size() + 1);
        assertEquals(25, AgentTestSupport.readLines(new File(slices + "3")).size());
        String[] header = ((String) lines.get(0)).split(",");
        int column = java.util.Arrays.asList(header).indexOf("10.0.5.9");
        assertEquals("2", ((String) lines.get(1)).split(",")[column]);
    }

    public void testLineCount() throws Exception {
        // trim drops the newline printed after the count.
        assertEquals("75", run(LineCount.class, new String[0], sessions()).trim());
    }

    public void testTestRunnerBuildsCommandsAndNamesTheBadRow() throws Exception {
        File exp = file("exp.txt", "-n <INSERT>\t-k <INSERT>\n5\t7\n1\n6\t8\n");
        try {
            run(TestRunner.class, new String[] { "java X", "end", exp.getPath(), new File(_dir, "out").getPath() }, text(""));
            fail();
        } catch (java.lang.reflect.InvocationTargetException e) {
            // The tool's own exception arrives as the cause of the reflection wrapper, and its
            // message must end with "linenumber 3".
            assertTrue(e.getCause().getMessage(), e.getCause().getMessage().endsWith("linenumber 3"));
        }
        // Rewrites the same file with only the header and the good row.
        file("exp.txt", "-n <INSERT>\t-k <INSERT>\n5\t7\n");
        run(TestRunner.class, new String[] { "java X", "end", exp.getPath(), new File(_dir, "out").getPath() }, text(""));
        // The command is the prefix, then the header with each <INSERT> replaced by the row's
        // value in turn, then the suffix. Here that gives "java X -n 5 -k 7 end".
        assertEquals("java X -n 5 -k 7 end", AgentTestSupport.readLines(new File(_dir, "out")).get(0));
    }

    public void testPerformanceTesterTimesRuns() throws Exception {
        // PerformanceTester is called directly rather than through run, so System.out is swapped
        // and restored here.
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            new PerformanceTester().run(3, 100, "se.ixvotia.rtslab.util.PerformanceTestEuklidianNoSqrt",
                                        new Object[] { new Integer(60) });
        } finally {
            System.setOut(stdout);
        }
        // The output is one comma-separated record. Its first field is the tested class name, and
        // for these arguments it has 9 fields.
        String[] f = out.toString().split(",");
        assertEquals("se.ixvotia.rtslab.util.PerformanceTestEuklidianNoSqrt", f[0]);
        assertEquals(9, f.length);
    }

    public void testProcessKillerKillsTheMatchingProcess() throws Exception {
        // A copy of /bin/sleep under a unique name, so that ProcessKiller can match this process
        // by name alone.
        File sleeper = new File(_dir, "sleeper313");
        java.nio.file.Files.copy(new File("/bin/sleep").toPath(), sleeper.toPath());
        sleeper.setExecutable(true);
        Process p = new ProcessBuilder(sleeper.getPath(), "300").start();
        run(se.ixvotia.rtslab.util.ProcessKiller.class, new String[] { "4", "sleeper313" }, text(""));
        // waitFor returns true only if the process ended within 30 s, well before its 300 s sleep
        // would finish.
        assertTrue(p.waitFor(30, TimeUnit.SECONDS));
    }

    public void testSortingProgram() throws Exception {
        String out = run(Grupp6_slutuppgift_SorteringsprogramAvArray.class, new String[0],
                         text("3 1 4 1 5 9 2 6\n5 3 5 8 9 7 9\n"));
        assertTrue(out.indexOf("Sorterade tal: 1 1 2 3 3 4 5 5 5 6 7 8 9 9 9") >= 0);
        assertTrue(out.indexOf("Median: 5") >= 0);
        assertTrue(out.indexOf("Medelvärde: 5") >= 0);
    }
}
