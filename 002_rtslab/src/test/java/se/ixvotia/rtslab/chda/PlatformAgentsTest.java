/*
 * Starts the detection agent on an agent platform with the init-taca configuration and drives it
 * as other agents would. Each test sets its properties as system properties before creating the
 * platform. It then redirects standard output or input, to capture messages or to feed console
 * commands. Finally it polls the captured output or files until the expected text appears. setUp
 * trains the model each platform loads. tearDown restores the streams, shuts the system down and
 * clears the properties, so one test does not leak into the next.
 */
package se.ixvotia.rtslab.chda;

import com.renvevik.safeguard.AgentSystemFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

import org.meldeno.agent.AgentSystem;
import org.meldeno.agent.service.directory.AgentDescription;
import org.meldeno.agent.service.directory.AgentDirectoryService;

/**
 * The detection agent on a platform with the alarm-correlating agent and the command console.
 */
public class PlatformAgentsTest extends TestCase {

    private File _dir;
    private File _model;
    /**
     * The property pairs set for the current test, kept so tearDown clears exactly these.
     */
    private String[] _props;
    /**
     * The standard streams as they were when the test instance was built, so tearDown can put them
     * back after a test swaps them.
     */
    private PrintStream _out = System.out;
    private InputStream _in = System.in;

    protected void setUp() throws Exception {
        _dir = AgentTestSupport.tempDir();
        _model = AgentTestSupport.trainModel(_dir, "model.txt");
    }

    protected void tearDown() throws Exception {
        System.setOut(_out);
        System.setIn(_in);
        new AgentSystemFactory().createAgentSystem().shutdown();
        AgentTestSupport.clearProperties(_props);
    }

    /** Starts a platform for the agent on init-taca.cfg with the given overrides. */
    private AgentSystem platform(String[] overrides) throws Exception {
        String[] common = new String[] {
            "chda.agent.config", "../conf/init-taca.cfg",
            "anomalydetector.modelfilein", _model.getPath(),
            "anomalydetector.modelfileout", new File(_dir, "model2.txt").getPath(),
            "whiteListEngine.modelfileout", "NONE",
            "birchfm.offline.statsFile", new File(_dir, "stats.txt").getPath(),
            "chda.agent.unsentAlarmsFile", new File(_dir, "unsent.txt").getPath() };
        // The common pairs come first and the overrides follow; they are set as system properties
        // before the system is created.
        _props = AgentTestSupport.join(common, overrides);
        AgentTestSupport.setProperties(_props);
        return new AgentSystemFactory().createAgentSystem();
    }

    /**
     * Polls the captured output every 100 ms, up to 300 times (about 30 seconds), until text
     * appears the given number of times; returns false on timeout so the caller's assertTrue fails
     * instead of hanging.
     */
    private static boolean waitFor(ByteArrayOutputStream out, String text, int times)
        throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            // The buffer is turned into a string and split again on each round, so text printed
            // since the last round is seen.
            if (AgentTestSupport.count(Arrays.asList(out.toString().split("\n")), text) >= times)
                return true;
            Thread.sleep(100);
        }
        return false;
    }

    public void testAlarmsAndHeartbeatsReachTaca() throws Exception {
        AgentSystem system = platform(new String[] { "chda.agent.dataerror.quit", "true" });
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer at once, so waitFor sees messages while
        // the agents run.
        System.setOut(new PrintStream(out, true));
        // The correlating agent is started before the detection agent, so it is running when the
        // first alarms and heartbeats are sent.
        system.startAgent("se.ixvotia.rtslab.chda.DummyTaca");
        system.startAgent("se.ixvotia.rtslab.chda.ClusteringHDAAgent");

        assertTrue(waitFor(out, "source=10.0.5.9:", 2));
        assertTrue(waitFor(out, "GenericAlarmMessage", 3));
        assertTrue(waitFor(out, "HeartBeatMessage nick=CHDA1 service=CHDA", 1));
        String last = "source=192.168.203.77:31000 destination=10.0.0.1:9999";
        assertTrue(waitFor(out, last, 1));
        // waitFor only shows at least one line with the final alarm; this count requires that it
        // was printed exactly once.
        assertEquals(1, AgentTestSupport.count(Arrays.asList(out.toString().split("\n")), last));
    }

    public void testCommandsFromMsgAgent() throws Exception {
        File wl1 = new File(_dir, "wl1.txt");
        File wl2 = new File(_dir, "wl2.txt");
        File birch = new File(_dir, "birch.txt");
        String rule = "se.ixvotia.rtslab.chda.TimeBasedSourceDestSCSignature,"
            + "2004-02-10 00:00:00.000000,2004-02-10 23:59:59.999999,*,10.0.5.9,*,*,*,0,6";
        AgentSystem system = platform(new String[] { "chda.agent.tacaAvailable", "false" });
        system.startAgent("se.ixvotia.rtslab.chda.ClusteringHDAAgent");

        AgentDirectoryService ds = system.getServiceRoot().getAgentDirectoryService();
        AgentDescription template = ds.createAgentDescription();
        template.set("NICK", "CHDA1");
        // Waits up to about 30 seconds for an agent with nick CHDA1 to show up in the directory,
        // so the commands sent next have a receiver.
        for (int i = 0; i < 300 && ds.search(template).length == 0; i++) {
            Thread.sleep(100);
        }
        // Each command line is followed by its argument line. The whitelist is saved, reloaded and
        // saved again to a second file, so wl2 holds what the load read back. stop gets an empty
        // argument line before quit.
        String commands = "addWhiteListRule\n" + rule + "\n"
            + "saveWhiteListModel\n" + wl1 + "\n"
            + "loadWhiteListModel\n" + wl1 + "\n"
            + "saveWhiteListModel\n" + wl2 + "\n"
            + "saveBirchModel\n" + birch + "\n"
            + "stop\n\nquit\n";
        // Must be set before MsgAgent starts, since the commands are fed to it through standard
        // input.
        System.setIn(new ByteArrayInputStream(commands.getBytes()));
        system.startAgent("se.ixvotia.rtslab.msgagent.MsgAgent");
        // Blocks until every agent has ended, so the files checked below are complete.
        system.waitForAllAgents();

        List saved = AgentTestSupport.readLines(wl2);
        assertTrue(saved.contains(rule));
        // Besides the added rule, the saved list holds a source rule this test never added, so a
        // save keeps rules the model had before.
        assertTrue(saved.contains("se.ixvotia.rtslab.chda.SourceSignature,192.168.203.7,22"));
        assertTrue(birch.length() > 0);
        assertTrue(new File(_dir, "model2.txt").length() > 0);
        assertTrue(new File(_dir, "stats.txt").length() > 0);
    }

    public void testTrainingFromMissingFileKeepsDetecting() throws Exception {
        File live = new File(_dir, "live.txt");
        File alarms = new File(_dir, "alarms.txt");
        File birch = new File(_dir, "birch.txt");
        // Creates an empty live file, so the agent starts with no records to read.
        new FileOutputStream(live).close();
        AgentSystem system = platform(new String[] {
            "chda.agent.tacaAvailable", "false", "chda.agent.reportTo", "FILE",
            "chda.agent.outAlarmFile", alarms.getPath(),
            "datasource.firstdatafile", live.getPath() });
        system.startAgent("se.ixvotia.rtslab.chda.ClusteringHDAAgent");
        String commands = "trainFromFile\n" + new File(_dir, "nosuch.txt") + "\n"
            + "saveBirchModel\n" + birch + "\nquit\n";
        System.setIn(new ByteArrayInputStream(commands.getBytes()));
        system.startAgent("se.ixvotia.rtslab.msgagent.MsgAgent");
        // The Birch model file appearing shows that the commands after the failed trainFromFile
        // were still handled.
        for (int i = 0; i < 300 && !birch.exists(); i++) {
            Thread.sleep(100);
        }
        // The sessions, with three far records, reach the agent after the failed command.
        FileOutputStream out = new FileOutputStream(live);
        // Overwrites the empty file the agent reads, so the records arrive while it is already
        // running.
        Files.copy(new File("../conf/sessions-detect.txt").toPath(), out);
        out.close();
        // Polls up to about 30 seconds for at least three alarm lines.
        for (int i = 0; i < 300 && AgentTestSupport.readLines(alarms).size() < 3; i++) {
            Thread.sleep(100);
        }
        assertTrue(AgentTestSupport.readLines(alarms).size() >= 3);
    }
}
