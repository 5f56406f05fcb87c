/*
 * Tests alarm reporting into a database and the row loading of util.IntoDB. setUp starts a
 * PrivateMariaDB and trains a model into a temporary directory, and tearDown stops the server, so
 * each test starts on a fresh database. detect runs the agent in ARCA mode against that server.
 * rows counts matching rows with a prepared COUNT query. One test also checks that a rejected
 * login is printed and that every alarm then lands in the unsent alarms file.
 */
package se.ixvotia.rtslab.chda;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import junit.framework.TestCase;

import se.ixvotia.rtslab.PrivateMariaDB;
import se.ixvotia.rtslab.util.IntoDB;

/**
 * Alarms to the database (chda.agent.reportTo=ARCA) and util.IntoDB's rows, on a private
 * MariaDB server.
 */
public class DataBaseAlarmsTest extends TestCase {

    private PrivateMariaDB _db;
    private File _dir;
    private File _model;

    protected void setUp() throws Exception {
        _db = new PrivateMariaDB();
        _dir = AgentTestSupport.tempDir();
        _model = AgentTestSupport.trainModel(_dir, "model.txt");
    }

    protected void tearDown() throws Exception {
        _db.stop();
    }

    /** Runs the agent on the detection sample, with more properties; returns what it printed. */
    private String detect(String password, String dropOnStart, String... more) throws Exception {
        // The extra pairs come first and are set first, so if one repeats a fixed key, the fixed
        // value set later wins.
        return AgentTestSupport.runAgentOutput(AgentTestSupport.join(more, new String[] {
            "anomalydetector.trainingmode", "false",
            "anomalydetector.modelfilein", _model.getPath(),
            "anomalydetector.modelfileout", "NONE",
            "datasource.firstdatafile", "../conf/sessions-detect.txt",
            "chda.agent.reportTo", "ARCA",
            "chda.agent.outAlarmDB.url", _db.url("chda", password),
            "chda.agent.outAlarmDB.dropOnStart", dropOnStart,
            "birchfm.offline.statsFile", new File(_dir, "stats.txt").getPath(),
            "chda.agent.unsentAlarmsFile", new File(_dir, "unsent.txt").getPath() }));
    }

    /** The rows of the table matching the condition, its ? given by the values. */
    private int rows(String table, String where, Object... values) throws Exception {
        Connection c = DriverManager.getConnection(_db.url("chda", "chda"));
        // Table and condition are pasted into the SQL text; only the values are bound as
        // parameters.
        PreparedStatement s = c.prepareStatement("SELECT COUNT(*) FROM " + table + " " + where);
        for (int i = 0; i < values.length; i++) {
            s.setObject(i + 1, values[i]);
        }
        ResultSet rs = s.executeQuery();
        // COUNT(*) always returns exactly one row, so a single next() is enough.
        rs.next();
        int n = rs.getInt(1);
        c.close();
        return n;
    }

    public void testAlarmsInsertedAndDroppedOnStart() throws Exception {
        detect("chda", "false");
        String detected = AgentTestSupport.stat(new File(_dir, "stats.txt"), "#AlarmsDetected");
        // Every detected alarm must be one row of the table chda.
        assertEquals(Integer.parseInt(detected), rows("chda", ""));
        assertEquals(2, rows("chda", "WHERE srcip = ? AND protocol = ? AND belief = ?", "10.0.5.9", "tcp", 1));
        // starttime is matched as a string carrying microseconds, so the stored value must keep
        // the fractional seconds.
        assertEquals(1, rows("chda", "WHERE dstport = ? AND starttime = ?", 31337, "2004-02-10 03:14:12.345678"));

        detect("chda", "true");
        // The count after the second run equals one run's alarms rather than twice that, so
        // dropOnStart=true emptied the table before inserting again.
        assertEquals(Integer.parseInt(detected), rows("chda", ""));
    }

    public void testIntoDBLoadsEachDataLine() throws Exception {
        InputStream stdin = System.in;
        // Three input lines: two data lines and one comment line starting with #.
        System.setIn(new ByteArrayInputStream("a,b,c\n# a comment\nd,e\n".getBytes()));
        try {
            new IntoDB().run(new String[] { "3", _db.url("chda", "chda"), "intodb" });
        } finally {
            System.setIn(stdin);
        }
        // Two rows show that the comment line was skipped.
        assertEquals(2, rows("intodb", ""));
        // The line "d,e" has only two fields; its third column is stored as the empty string.
        assertEquals(1, rows("intodb", "WHERE data0 = ? AND data2 = ?", "d", ""));
    }

    public void testWrongPasswordRefusalIsLogged() throws Exception {
        // a buffer of one alarm: each alarm that cannot be sent goes to the unsent alarms file
        assertTrue(detect("wrong", "true", "chda.alertbuffer.size", "1")
                   .indexOf("Access denied for user 'chda'") >= 0);
        // One unsent line per detected alarm: no alarm reached the database, and none was lost.
        assertEquals(AgentTestSupport.stat(new File(_dir, "stats.txt"), "#AlarmsDetected"),
                     String.valueOf(AgentTestSupport.readLines(new File(_dir, "unsent.txt")).size()));
    }
}
