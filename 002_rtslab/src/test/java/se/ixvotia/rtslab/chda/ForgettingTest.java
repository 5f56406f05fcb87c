/*
 * Checks that cluster forgetting works on a model saved in binary form. The first test trains a
 * model through the support class. It then runs the agent on the forgetting configuration and
 * reads counts from that run's statistics file. The second test expects the forgetter's init to
 * throw when it gets no properties. The third trains a detector directly, saves and reloads its
 * binary model, and asks an age filter to drop clusters, expecting none to go.
 */
package se.ixvotia.rtslab.chda;

import com.renvevik.log.Logger;
import com.renvevik.log.StreamLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import junit.framework.TestCase;

/**
 * Detection with SCForgetter dropping clusters not used for a while, on a binary model.
 */
public class ForgettingTest extends TestCase {

    public void testForgettingOnBinaryModelKeepsDetecting() throws Exception {
        File dir = AgentTestSupport.tempDir();
        File model = AgentTestSupport.trainModel(dir, "model.bin");
        File stats = new File(dir, "stats.txt");

        String out = AgentTestSupport.runAgentOutput(new String[] {
            "chda.agent.config", "../conf/init-forget.cfg",
            "anomalydetector.modelfilein", model.getPath(),
            "chda.agent.outAlarmFile", new File(dir, "alarms.txt").getPath(),
            "birchfm.offline.statsFile", stats.getPath(),
            "chda.agent.unsentAlarmsFile", new File(dir, "unsent.txt").getPath() });
        // Clusters were removed at least once during the run, yet some remain; both stats are read
        // as text and parsed as doubles.
        assertTrue(Double.parseDouble(AgentTestSupport.stat(stats, "#ClustersRemoved")) > 0);
        assertTrue(Double.parseDouble(AgentTestSupport.stat(stats, "#Clusters")) > 0);
        // The run must process exactly 74 instances, so a change to the input data or to the
        // forgetting configuration shifts this count.
        assertEquals("74", AgentTestSupport.stat(stats, "#InstancesProcessed"));
        String[] log = out.split("\n");
        // The only exceptions allowed in the log are data-source timeouts: the lines with that
        // timeout must equal all lines with any exception.
        assertEquals(AgentTestSupport.count(Arrays.asList(log), "DataSourceTimeOutException: Waiting"),
                     AgentTestSupport.count(Arrays.asList(log), "Exception"));
    }

    public void testCheckIntervalIsRequired() throws Exception {
        try {
            // An empty Properties holds no check interval, so init must throw; reaching fail means
            // the forgetter accepted the settings.
            new SCForgetter().init(new Properties(), new StreamLogger(new ByteArrayOutputStream()));
            fail("a forgetter without check interval");
        } catch (Exception expected) {
        }
    }

    public void testBinaryModelKeepsUseAndAccessTimes() throws Exception {
        Properties cfg = new Properties();
        cfg.load(new FileInputStream("../conf/init.cfg"));
        File model = new File(AgentTestSupport.tempDir(), "model.bin");
        Logger log = new StreamLogger(new ByteArrayOutputStream());
        Transformer1 t = new Transformer1();
        t.init(cfg, log);
        BirchAnomalyDetector ad = new BirchAnomalyDetector();
        ad.init(cfg, log);
        List lines = AgentTestSupport.readLines(new File("../conf/sessions-train.txt"));
        // Starts at 1, so the first line of the training file is never trained on.
        for (int i = 1; i < lines.size(); i++) {
            ad.train(t.transform(((String) lines.get(i)).split(",")));
        }
        ad.saveModel(model);
        // Reloading the saved file means the cluster count below comes from the binary model, so
        // use and access times must survive the round trip for the filter to keep every cluster.
        ad.loadModel(model);
        int clusters = ad.getBirchFramework().numberOfClusters();

        // drop the clusters not used for an hour: none, as training used them all just now
        Properties filter = new Properties();
        filter.setProperty("chda.command", "filterAllClusters");
        filter.setProperty("chda.command.argument", "se.ixvotia.rtslab.clusterers.birch.OldAgeClusterFilter,3600000");
        ad.reconfigure(filter, log);
        // More than one cluster, so an unchanged count is not met by a trivial model.
        assertTrue(clusters > 1);
        assertEquals(clusters, ad.getBirchFramework().numberOfClusters());
    }
}
