/*
 * Tests the agent's data sources: reading from a command's output and merging session files from
 * several host folders. setUp trains a model, and detect runs the agent with shared settings plus
 * source-specific ones, reducing each alarm line to three of its fields for comparison. The
 * silence test drives CMDDataSource directly. The remaining tests use runWithStubs to start the
 * agent or RemoteHostsDataSource in a separate JVM with ../stubs first on PATH. remoteSettings
 * fills two host folders through FakeSessionWriter and writes a settings file derived from
 * init-remote.cfg.
 */
package se.ixvotia.rtslab.chda;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import junit.framework.TestCase;

/**
 * The command and the remote-host data sources of the detection agent.
 */
public class DataSourcesTest extends TestCase {

    private File _dir;
    private File _model;

    protected void setUp() throws Exception {
        _dir = AgentTestSupport.tempDir();
        _model = AgentTestSupport.trainModel(_dir, "model.txt");
    }

    private List detect(String[] source, String alarms) throws Exception {
        String[] common = new String[] {
            "anomalydetector.trainingmode", "false",
            "anomalydetector.modelfilein", _model.getPath(),
            "anomalydetector.modelfileout", "NONE",
            "chda.agent.outAlarmFile", new File(_dir, alarms).getPath(),
            "birchfm.offline.outputStatsFile", "false",
            "chda.agent.unsentAlarmsFile", new File(_dir, "unsent.txt").getPath() };
        // The source pairs are set after the common ones, so they win on a repeated key.
        AgentTestSupport.runAgent(AgentTestSupport.join(common, source));
        List lines = AgentTestSupport.readLines(new File(_dir, alarms));
        List records = new ArrayList();
        for (int i = 0; i < lines.size(); i++) {
            // Fields 1, 4 and 8 of each tab-separated alarm line form the record; a line with
            // fewer than nine fields would throw here.
            String[] f = ((String) lines.get(i)).split("\t");
            records.add(f[1] + " " + f[4] + " " + f[8]);
        }
        return records;
    }

    public void testCommandSourceGivesTheFileSourceAlarms() throws Exception {
        List fromFile = detect(new String[] {
            "datasource.firstdatafile", "../conf/sessions-detect.txt" }, "file.txt");
        List fromCommand = detect(new String[] {
            "datasource.class", "se.ixvotia.rtslab.chda.CMDDataSource",
            "datasource.command", "cat ../conf/sessions-detect.txt" }, "cmd.txt");
        assertTrue(fromFile.size() >= 3);
        // List equality also compares order, so both sources must give the same alarms in the same
        // order.
        assertEquals(fromFile, fromCommand);
    }

    public void testAgentEndsWhenItsSourceCannotStart() throws Exception {
        // There is no assertion: the test passes if runAgent returns, meaning the agent ended by
        // itself within a minute although its command could not start.
        AgentTestSupport.runAgent(new String[] {
            "datasource.class", "se.ixvotia.rtslab.chda.CMDDataSource",
            "datasource.command", "no-such-command",
            "anomalydetector.modelfileout", "NONE",
            "birchfm.offline.outputStatsFile", "false",
            "chda.agent.outAlarmFile", new File(_dir, "alarms.txt").getPath(),
            "chda.agent.unsentAlarmsFile", new File(_dir, "unsent.txt").getPath() });
    }

    public void testCommandSourceTimesOutOnSilence() throws Exception {
        Properties p = new Properties();
        p.setProperty("datasource.command", "sleep 10");
        // The command prints nothing for 10 seconds, so getData must give up after the 500
        // maxsleep instead of waiting for the command to finish.
        p.setProperty("datasource.maxsleep", "500");
        CMDDataSource source = new CMDDataSource();
        source.init(p, new com.renvevik.log.StreamLogger(System.out));
        source.start();
        long start = System.currentTimeMillis();
        try {
            source.getData();
            fail("a line from sleep");
        } catch (DataSourceTimeOutException expected) {
        } finally {
            // stop runs whether getData threw or returned, so the sleep process is ended either
            // way.
            source.stop();
        }
        // Finishing in under 5000 ms shows that the timeout, not the end of sleep, ended the wait.
        assertTrue(System.currentTimeMillis() - start < 5000);
    }

    /** Runs a class in a JVM of its own with stubs/ first on PATH. */
    private static int runWithStubs(String[] args) throws Exception {
        List cmd = new ArrayList();
        cmd.add(System.getProperty("java.home") + "/bin/java");
        cmd.add("-cp");
        // Prefers Surefire's test class path when it is set, and falls back to the JVM's own class
        // path otherwise.
        cmd.add(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
        for (int i = 0; i < args.length; i++) cmd.add(args[i]);
        ProcessBuilder pb = new ProcessBuilder(cmd);
        // Putting ../stubs ahead of the inherited PATH lets commands placed there override
        // same-named system commands for the child process only.
        pb.environment().put("PATH", new File("../stubs").getAbsolutePath() + File.pathSeparator
                             + System.getenv("PATH"));
        pb.redirectErrorStream(true);
        // Output goes to a temporary log file, so the child never blocks on a pipe that nobody
        // reads; the exit code is returned.
        pb.redirectOutput(File.createTempFile("remote", ".log"));
        return pb.start().waitFor();
    }

    /**
     * Settings of the remote-host run on two host folders filled by FakeSessionWriter; host A's
     * lines come one every hostASleep ms while the run goes on, where that is above 0.
     */
    private File remoteSettings(final int hostASleep) throws Exception {
        final File hostA = new File(_dir, "hostA");
        File hostB = new File(_dir, "hostB");
        hostA.mkdirs();
        hostB.mkdirs();
        Thread writer = new Thread() {
            public void run() {
                try {
                    new FakeSessionWriter().writeSessionFiles(new File("../conf/sessions-detect.txt"),
                                                               hostA + "/sessions", 1, 20, hostASleep);
                } catch (Exception e) {
                    // In the background case this only ends the writer thread; in the inline case
                    // it reaches the caller.
                    throw new RuntimeException(e);
                }
            }
        };
        // With hostASleep 0 the writer runs on this thread, so host A's files are complete before
        // the settings are returned; otherwise it keeps writing while the run reads.
        if (hostASleep > 0) writer.start(); else writer.run();
        new FakeSessionWriter().writeSessionFiles(new File("../conf/sessions-train.txt"),
                                                   hostB + "/sessions", 1, 100, 0);
        Properties p = new Properties();
        FileInputStream in = new FileInputStream("../conf/init-remote.cfg");
        p.load(in);
        in.close();
        // The two host folders are given as a braced, comma-separated list, each path ending in a
        // slash.
        p.setProperty("datasource.dirs", "{" + hostA + "/," + hostB + "/}");
        p.setProperty("datasource.maxsleep", "2000");
        p.setProperty("anomalydetector.modelfilein", _model.getPath());
        p.setProperty("chda.agent.outAlarmFile", new File(_dir, "alarms.txt").getPath());
        p.setProperty("birchfm.offline.statsFile", new File(_dir, "stats.txt").getPath());
        p.setProperty("chda.agent.unsentAlarmsFile", new File(_dir, "unsent.txt").getPath());
        File f = new File(_dir, "remote.cfg");
        FileOutputStream out = new FileOutputStream(f);
        p.store(out, null);
        out.close();
        return f;
    }

    public void testCommandWithMuchErrorOutput() throws Exception {
        File script = new File(_dir, "noisy.sh");
        FileOutputStream out = new FileOutputStream(script);
        // The script writes 300000 zero bytes to standard error, far more than a typical pipe
        // buffer holds, before printing the sample; the agent must still get through the whole
        // sample.
        out.write("#!/bin/sh\nhead -c 300000 /dev/zero >&2\ncat ../conf/sessions-detect.txt\n".getBytes());
        out.close();
        script.setExecutable(true);
        File stats = new File(_dir, "stats.txt");
        // Exit code 0 from the child JVM means the agent ended normally.
        assertEquals(0, runWithStubs(new String[] {
            "-Dsafeguard.config=../conf/test/platform.ini",
            "-Ddatasource.class=se.ixvotia.rtslab.chda.CMDDataSource", "-Ddatasource.command=" + script,
            "-Danomalydetector.trainingmode=false", "-Danomalydetector.modelfilein=" + _model,
            "-Danomalydetector.modelfileout=NONE", "-Dbirchfm.offline.statsFile=" + stats,
            "-Dchda.agent.outAlarmFile=" + new File(_dir, "alarms.txt"),
            "-Dchda.agent.unsentAlarmsFile=" + new File(_dir, "unsent.txt"),
            "se.ixvotia.rtslab.chda.ClusteringHDAAgent" }));
        // 74 instances is the full detection sample, so no records were lost behind the error
        // output.
        assertEquals("74", AgentTestSupport.stat(stats, "#InstancesProcessed"));
    }

    /** The lines that RemoteHostsDataSource merges from both hosts. */
    private List merged(File settings) throws Exception {
        File merged = new File(_dir, "merged.txt");
        runWithStubs(new String[] { "se.ixvotia.rtslab.chda.RemoteHostsDataSource",
                                    settings.getPath(), merged.getPath() });
        List lines = AgentTestSupport.readLines(merged);
        List in = AgentTestSupport.readLines(new File("../conf/sessions-detect.txt"));
        // Both sample files are read in full, comment lines included, which the subtraction below
        // accounts for.
        in.addAll(AgentTestSupport.readLines(new File("../conf/sessions-train.txt")));
        // every record of both hosts, four files each, but the comments and the whitelisted one
        assertEquals(in.size() - 3, lines.size());
        return lines;
    }

    public void testRemoteHostsWithLinesComingSlowly() throws Exception {
        merged(remoteSettings(60));
    }

    public void testRemoteHostsMergedInTimeOrderAndFiltered() throws Exception {
        File settings = remoteSettings(0);
        List lines = merged(settings);
        assertEquals(0, AgentTestSupport.count(lines, ",192.168.203.7,22,"));
        // Consecutive lines must be in non-decreasing string order, which the test takes as time
        // order.
        for (int i = 1; i < lines.size(); i++) {
            assertTrue(((String) lines.get(i - 1)).compareTo((String) lines.get(i)) <= 0);
        }

        // Runs the agent itself on the same two host folders through the written settings file.
        assertEquals(0, runWithStubs(new String[] {
            "-Dsafeguard.config=../conf/test/platform.ini", "-Dchda.agent.config=" + settings,
            "se.ixvotia.rtslab.chda.ClusteringHDAAgent" }));
        // The agent must process exactly the lines that the merge produced.
        assertEquals(String.valueOf(lines.size()),
                     AgentTestSupport.stat(new File(_dir, "stats.txt"), "#InstancesProcessed"));
        assertEquals(2, AgentTestSupport.count(AgentTestSupport.readLines(new File(_dir, "alarms.txt")),
                                               "\t10.0.5.9\t"));
    }
}
