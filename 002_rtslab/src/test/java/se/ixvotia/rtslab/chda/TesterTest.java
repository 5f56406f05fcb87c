/*
 * Runs the offline tester through its main on the shared settings and checks what it writes.
 * runTester adds the output directory and alarm file to the given property pairs and sets them all
 * as system properties. It captures standard output while main runs, then restores output and
 * clears the properties in a finally block. It returns the #TP, #TN, #FP and #FN lines joined by
 * spaces. The tests compare these count strings across runs to show that saved and reloaded models
 * detect the same.
 */
package se.ixvotia.rtslab.chda;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.List;

import junit.framework.TestCase;

/**
 * The offline tester, run as its main runs it, on the shipped settings and sample data.
 */
public class TesterTest extends TestCase {

    /**
     * Fresh temporary directory per test; runTester points the tester's output and alarm file
     * there.
     */
    private File _dir;

    protected void setUp() throws Exception {
        _dir = AgentTestSupport.tempDir();
    }

    /** Runs the tester with the properties set; returns its counts line. */
    private String runTester(String[] props) throws Exception {
        // Four extra slots for the two pairs every run adds after the caller's.
        String[] all = new String[props.length + 4];
        System.arraycopy(props, 0, all, 0, props.length);
        all[props.length] = "birchfm.offline.outDir";
        all[props.length + 1] = _dir.getPath();
        all[props.length + 2] = "birchfm.offline.alarmFile";
        all[props.length + 3] = new File(_dir, "alarms.txt").getPath();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Pairs sit at even and odd indices, so props must have even length or all[i + 1] runs
        // past the end.
        for (int i = 0; i < all.length; i += 2) System.setProperty(all[i], all[i + 1]);
        System.setOut(new PrintStream(out, true));
        try {
            BirchAnomalyDetectorTester.main(new String[] { "-P", "../conf/tester.cfg" });
        } finally {
            System.setOut(stdout);
            // Cleared in finally, so a failing run leaves no settings behind for the next test.
            for (int i = 0; i < all.length; i += 2) System.clearProperty(all[i]);
        }
        StringBuffer counts = new StringBuffer();
        String[] lines = out.toString().split("\n");
        for (int i = 0; i < lines.length; i++) {
            // Keeps only lines of the form percent sign, tab, a count name, tab and value; a line
            // "%\t#TP\t3" adds "%\t#TP\t3 " to the result.
            if (lines[i].matches("%\t#(TP|TN|FP|FN)\t.*")) counts.append(lines[i].trim()).append(' ');
        }
        return counts.toString();
    }

    public void testTrainSaveAndLoadTextAndBinaryModels() throws Exception {
        File text = new File(_dir, "model.txt");
        File bin = new File(_dir, "model.bin");
        String trained = runTester(new String[] { "anomalydetector.modelfileout", text.getPath() });
        // The counts string is the assertion message, so a failure shows what the tester printed.
        assertTrue(trained, trained.indexOf("#TP\t3") >= 0);
        assertTrue(new File(_dir, "tester-stats.txt").length() > 0);
        // The training run must leave exactly two files ending in .m in the directory.
        assertEquals(2, _dir.list(new java.io.FilenameFilter() {
            public boolean accept(File d, String n) { return n.endsWith(".m"); }
        }).length);
        // record 1 lies in window 1 of every window size
        String first = (String) AgentTestSupport.readLines(new File(_dir, "alarms.txt")).get(0);
        assertTrue(first, first.endsWith(",1,1.0,1.0,1.0,1.0,1.0,1.0,1.0,1.0,1.0,1.0,1.0,1.0,1.0,1.0,1.0"));

        // An empty training file makes this run only load the text model; equal counts show the
        // text round trip, and this run writes the binary model used next.
        assertEquals(trained, runTester(new String[] {
            "anomalydetector.modelfilein", text.getPath(), "birchfm.offline.trainingFile", "",
            "anomalydetector.modelfileout", bin.getPath() }));
        // Loads the binary model with no training and no output file; the counts must again match
        // the first run.
        assertEquals(trained, runTester(new String[] {
            "anomalydetector.modelfilein", bin.getPath(), "birchfm.offline.trainingFile", "",
            "anomalydetector.modelfileout", "" }));
        // a loaded model is trained further
        String further = runTester(new String[] {
            "anomalydetector.modelfilein", bin.getPath(), "anomalydetector.modelfileout", "" });
        // Only the true-positive count of 3 is required here; the other counts may differ once
        // training continues.
        assertTrue(further, further.indexOf("#TP\t3") >= 0);
    }

    public void testTesterWithPortMappingTransformer() throws Exception {
        String counts = runTester(new String[] {
            "transformer.class", "se.ixvotia.rtslab.chda.TransformerSC3",
            "transformer.dataformatFile", "../conf/sc3DataSetDef.arff",
            "transformer.serverPortFiles", "{../conf/server_ports.txt}",
            "anomalydetector.modelfileout", new File(_dir, "model.txt").getPath() });
        assertTrue(counts, counts.indexOf("#TP\t") >= 0);
    }

    public void testSettingsWithoutStatsFile() throws Exception {
        File cfg = AgentTestSupport.settingsWithout("../conf/tester.cfg", "statsFile", _dir);
        // Passes as long as the constructor does not throw on settings that lack a statsFile
        // entry.
        new BirchAnomalyDetectorTester(new String[] { "-P", cfg.getPath() });
    }

    public void testSensitivitySetsBothLimits() throws Exception {
        java.util.Properties cfg = new java.util.Properties();
        cfg.load(new java.io.FileInputStream("../conf/init-grid.cfg"));
        com.renvevik.log.Logger log = new com.renvevik.log.StreamLogger(new ByteArrayOutputStream());
        BirchAnomalyDetector birch = new BirchAnomalyDetector();
        birch.init(cfg, log);
        birch.setSensitivity(0.75);
        assertEquals(0.75, birch.getSensitivity(), 1e-9);
        // On the init-grid settings, a sensitivity of 0.75 gives the framework an E2 of 1.5.
        assertEquals(1.5, birch.getBirchFramework().getE2(), 1e-9);
        BirchGridAnomalyDetector grid = new BirchGridAnomalyDetector();
        grid.init(cfg, log);
        grid.setSensitivity(0.75);
        // For the grid detector only the sensitivity getter is checked.
        assertEquals(0.75, grid.getSensitivity(), 1e-9);
    }
}
