/*
 * Runs the detection agent end to end through AgentTestSupport and checks its output files against
 * the counters in its tab-separated stats file. The first test trains a model on the default
 * sample with no whitelist model. It then detects on sessions-detect.txt with that model and a
 * two-alarm buffer, and compares the alarm lines with the counters. The second test runs on a copy
 * of init.cfg without the tacaAvailable lines and only checks that the whole sample was still
 * processed.
 */
package se.ixvotia.rtslab.chda;

import java.io.File;
import java.util.List;

import junit.framework.TestCase;

/**
 * The detection agent run as its main runs it, on the shipped settings and sample data.
 */
public class ClusteringHDAAgentTest extends TestCase {

    public void testTrainThenDetectToFile() throws Exception {
        File dir = AgentTestSupport.tempDir();
        File model = new File(dir, "model.txt");
        File stats = new File(dir, "stats.txt");
        File alarms = new File(dir, "alarms.txt");

        // no whitelist model: the statistics logged at start must not stop the agent
        AgentTestSupport.runAgent(new String[] {
            "anomalydetector.modelfileout", model.getPath(),
            "birchfm.offline.statsFile", stats.getPath(),
            "whiteListEngine.modelfilein", "NONE",
            "chda.agent.outAlarmFile", alarms.getPath(),
            "chda.agent.unsentAlarmsFile", new File(dir, "unsent.txt").getPath() });
        // A non-empty model file shows that the training run wrote its model.
        assertTrue(model.length() > 0);
        // The shipped training sample yields 300 processed instances.
        assertEquals("300", AgentTestSupport.stat(stats, "#InstancesProcessed"));

        // alarms are sent whenever the buffer of two is full: every alarm of it must go
        AgentTestSupport.runAgent(new String[] {
            "anomalydetector.trainingmode", "false",
            "anomalydetector.modelfilein", model.getPath(),
            "anomalydetector.modelfileout", "NONE",
            "datasource.firstdatafile", "../conf/sessions-detect.txt",
            "chda.alertReportInterval", "100000000",
            "chda.alertbuffer.size", "2",
            "chda.agent.outAlarmFile", alarms.getPath(),
            "birchfm.offline.statsFile", stats.getPath(),
            "chda.agent.unsentAlarmsFile", new File(dir, "unsent.txt").getPath() });
        List lines = AgentTestSupport.readLines(alarms);
        assertEquals(2, AgentTestSupport.count(lines, "\t10.0.5.9\t"));
        assertEquals(1, AgentTestSupport.count(lines, "\t192.168.203.77\t"));
        assertEquals(0, AgentTestSupport.count(lines, "\t192.168.203.7\t"));
        assertTrue(lines.size() <= 5);
        // Detected equal to sent, and sent equal to the alarm file's line count, means every
        // detected alarm ended up as one line of the file.
        assertEquals(AgentTestSupport.stat(stats, "#AlarmsDetected"),
                     AgentTestSupport.stat(stats, "#AlarmsSent"));
        assertEquals(String.valueOf(lines.size()), AgentTestSupport.stat(stats, "#AlarmsSent"));
    }

    public void testWithoutAlarmAgentSettingAndService() throws Exception {
        File dir = AgentTestSupport.tempDir();
        File stats = new File(dir, "stats.txt");
        AgentTestSupport.runAgent(new String[] {
            "chda.agent.config", AgentTestSupport.settingsWithout("../conf/init.cfg", "tacaAvailable", dir).getPath(),
            "anomalydetector.modelfileout", "NONE",
            "birchfm.offline.statsFile", stats.getPath(),
            "chda.agent.outAlarmFile", new File(dir, "alarms.txt").getPath(),
            "chda.agent.unsentAlarmsFile", new File(dir, "unsent.txt").getPath() });
        // Without the tacaAvailable settings the agent still reads the full 300-instance sample.
        assertEquals("300", AgentTestSupport.stat(stats, "#InstancesProcessed"));
    }
}
