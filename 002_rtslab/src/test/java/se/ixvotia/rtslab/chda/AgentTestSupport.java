package se.ixvotia.rtslab.chda;

import com.renvevik.safeguard.AgentSystemFactory;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import junit.framework.AssertionFailedError;

/**
 * Test helper: runs the agent's main with system properties, reads what it wrote.
 */
public class AgentTestSupport {

    /**
     * Sets the properties (name, value pairs) as system properties while main runs; fails if
     * the agent has not ended within a minute.
     */
    public static void runAgent(String[] props) throws Exception {
        setProperties(props);
        try {
            Thread main = new Thread() {
                public void run() {
                    ClusteringHDAAgent.main(new String[0]);
                }
            };
            main.start();
            main.join(60000);
            if (main.isAlive()) {
                new AgentSystemFactory().createAgentSystem().shutdown();
                main.join();
                throw new AssertionFailedError("the agent did not end by itself");
            }
        } finally {
            clearProperties(props);
        }
    }

    /** Runs the agent as runAgent does; returns what it printed. */
    public static String runAgentOutput(String[] props) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            runAgent(props);
        } finally {
            System.setOut(stdout);
        }
        return out.toString();
    }

    /** The name, value pairs of a followed by those of b. */
    public static String[] join(String[] a, String[] b) {
        String[] r = new String[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /** Trains the agent on the shipped settings and sample; returns the model file dir/name. */
    public static File trainModel(File dir, String name) throws Exception {
        File model = new File(dir, name);
        runAgent(new String[] {
            "anomalydetector.modelfileout", model.getPath(),
            "birchfm.offline.outputStatsFile", "false",
            "chda.agent.outAlarmFile", new File(dir, "alarms.txt").getPath(),
            "chda.agent.unsentAlarmsFile", new File(dir, "unsent.txt").getPath() });
        return model;
    }

    public static void setProperties(String[] props) {
        System.setProperty("safeguard.config", "../conf/test/platform.ini");
        for (int i = 0; i < props.length; i += 2) {
            System.setProperty(props[i], props[i + 1]);
        }
    }

    public static void clearProperties(String[] props) {
        System.clearProperty("safeguard.config");
        for (int i = 0; i < props.length; i += 2) {
            System.clearProperty(props[i]);
        }
    }

    public static File tempDir() throws IOException {
        File dir = File.createTempFile("chda", "");
        dir.delete();
        dir.mkdirs();
        return dir;
    }

    public static List readLines(File f) throws IOException {
        List lines = new ArrayList();
        BufferedReader in = new BufferedReader(new FileReader(f));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            lines.add(line);
        }
        in.close();
        return lines;
    }

    /** The value of a column of the last statistics line of a stats file. */
    public static String stat(File statsFile, String name) throws IOException {
        List lines = readLines(statsFile);
        String[] names = ((String) lines.get(lines.size() - 2)).substring(1).split("\t");
        String[] values = ((String) lines.get(lines.size() - 1)).split("\t");
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) return values[i];
        }
        throw new IllegalArgumentException(name);
    }

    /** A copy of a settings file in dir, without the lines that contain the key. */
    public static File settingsWithout(String file, String key, File dir) throws IOException {
        File copy = new File(dir, new File(file).getName());
        PrintWriter out = new PrintWriter(new FileWriter(copy));
        List lines = readLines(new File(file));
        for (int i = 0; i < lines.size(); i++) {
            if (((String) lines.get(i)).indexOf(key) < 0) out.println(lines.get(i));
        }
        out.close();
        return copy;
    }

    /** The number of lines of a file containing text. */
    public static int count(List lines, String text) {
        int n = 0;
        for (int i = 0; i < lines.size(); i++) {
            if (((String) lines.get(i)).indexOf(text) >= 0) n++;
        }
        return n;
    }
}
