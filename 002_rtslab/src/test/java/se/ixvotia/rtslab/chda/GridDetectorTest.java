/*
 * Runs the detection agent twice on the grid configuration. The first run trains with a small
 * cluster cap and saves its model. The second turns training off, loads that model, detects on a
 * second session file, and checks the alarms by the addresses they name.
 */
package se.ixvotia.rtslab.chda;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

/**
 * The detection agent with the grid detector on conf/init-grid.cfg.
 */
public class GridDetectorTest extends TestCase {

    /**
     * Set per test to a fresh temporary directory holding the model, statistics and alarm files.
     */
    private File _dir;

    /** Runs the agent, fails on any logged exception but the end of the data. */
    private void runAgent(String[] props) throws Exception {
        List log = Arrays.asList(AgentTestSupport.runAgentOutput(props).split("\n"));
        assertEquals(AgentTestSupport.count(log, "DataSourceTimeOutException: Waiting"),
                     AgentTestSupport.count(log, "Exception"));
    }

    public void testTrainsPastTheClusterLimitAndDetectsFarRecords() throws Exception {
        _dir = AgentTestSupport.tempDir();
        File model = new File(_dir, "grid.txt");
        File stats = new File(_dir, "stats.txt");
        File alarms = new File(_dir, "alarms.txt");
        String[] common = new String[] {
            "chda.agent.config", "../conf/init-grid.cfg",
            "birchfm.offline.statsFile", stats.getPath(),
            "chda.agent.outAlarmFile", alarms.getPath(),
            "chda.agent.unsentAlarmsFile", new File(_dir, "unsent.txt").getPath() };
        // A cap of 5 clusters forces the grid to rebuild while training, which the #Rebuilds stat
        // must then show.
        runAgent(AgentTestSupport.join(common, new String[] {
            "anomalydetector.modelfileout", model.getPath(),
            "birchfm.static.maxNumClusters", "5" }));
        assertTrue(Integer.parseInt(AgentTestSupport.stat(stats, "#Rebuilds")) > 0);
        assertEquals("300", AgentTestSupport.stat(stats, "#InstancesProcessed"));

        // Training off and no output model, so the second run only detects with the model the
        // first run saved.
        runAgent(AgentTestSupport.join(common, new String[] {
            "anomalydetector.trainingmode", "false",
            "anomalydetector.modelfilein", model.getPath(),
            "anomalydetector.modelfileout", "NONE",
            "datasource.firstdatafile", "../conf/sessions-detect.txt" }));
        List lines = AgentTestSupport.readLines(alarms);
        // Addresses are matched with a tab on each side, so one address is not counted inside a
        // longer one.
        assertEquals(2, AgentTestSupport.count(lines, "\t10.0.5.9\t"));
        assertEquals(1, AgentTestSupport.count(lines, "\t192.168.203.77\t"));
        // Fewer than 10 alarm lines keeps the count of other alarms bounded.
        assertTrue(lines.size() < 10);
    }
}
