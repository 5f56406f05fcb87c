/*
 * Tests Syslog configured through properties to write a rolling log file, and the handling of its
 * loggers. The first test seeds a temp directory with a base log, two older period files and an
 * unrelated file. It then logs one info entry and one error entry, and checks that the base
 * content moved into today's period file, that the level filters out the info entry and that only
 * two period files remain. The other tests cover a logger that removes itself while an entry is
 * being dispatched, a formatter with null header and footer, and a bare file name resolved in the
 * working directory. tearDown reconfigures Syslog with configure(1) after each test.
 */
package com.renvevik.log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import junit.framework.TestCase;

/**
 * Syslog's rolling log file (syslog.rolloverlogfile), daily, keeping two files; its loggers.
 */
public class RolloverLogTest extends TestCase {

    /**
     * Reads the file back line by line and ends each line with '\n', so checks such as
     * startsWith("old entry\n") do not depend on the file's own line endings.
     */
    private static String read(File f) throws IOException {
        StringBuffer b = new StringBuffer();
        BufferedReader in = new BufferedReader(new FileReader(f));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            b.append(line).append('\n');
        }
        in.close();
        return b.toString();
    }

    /**
     * Overwrites f with text in the platform default charset.
     */
    private static void write(File f, String text) throws IOException {
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
    }

    /**
     * stderr is off, so entries go only to the rolling file. Level 3 keeps the error entry and
     * drops the info entry, as the first test asserts. maxfiles 2 limits how many period files are
     * kept. The quoted 'day' in the date format is a literal, so every entry carries "day "
     * followed by the yyyyMMdd date.
     */
    private static void configure(String file) {
        Properties p = new Properties();
        p.setProperty("syslog.stderr", "false");
        p.setProperty("syslog.rolloverlogfile", file);
        p.setProperty("syslog.rollover", "true");
        p.setProperty("syslog.period", "1");
        p.setProperty("syslog.loglevel", "3");
        p.setProperty("syslog.maxfiles", "2");
        p.setProperty("syslog.showthread", "false");
        p.setProperty("syslog.dateformat", "'day' yyyyMMdd");
        Syslog.configure(p);
    }

    /**
     * Calls configure(1) after every test, so the next test does not start from this test's
     * rolling-file settings.
     */
    protected void tearDown() {
        Syslog.configure(1);
    }

    public void testPeriodFileLevelFormatAndHistory() throws Exception {
        // Deleting the unique temp file and creating a directory at its path gives each run an
        // empty directory of its own.
        File dir = File.createTempFile("logs", "");
        dir.delete();
        dir.mkdirs();
        // Seeds a base log with content, two older period files named prefix + yyyyMMdd + "00" +
        // ".log", and a file that shares the prefix but does not follow that pattern.
        write(new File(dir, "app.log"), "old entry\n");
        write(new File(dir, "app2000010100.log"), "x\n");
        write(new File(dir, "app2000010200.log"), "y\n");
        write(new File(dir, "app-notes.txt"), "not a log\n");

        configure(new File(dir, "app.log").getPath());
        Syslog.info(this, "an info entry");
        Syslog.error(this, "an error entry");

        Date now = new Date();
        // The expected period file name is the prefix, today's yyyyMMdd plus a literal "00", then
        // ".log". This is the same shape as the seeded app2000010100.log.
        File period = new File(dir, "app" + new SimpleDateFormat("yyyyMMdd'00'").format(now) + ".log");
        String text = read(period);
        // The old base-file content heads the period file, and the base file is gone, so the base
        // file was carried into today's period file.
        assertTrue(text, text.startsWith("old entry\n"));
        assertTrue(text, text.indexOf("day " + new SimpleDateFormat("yyyyMMdd").format(now)) >= 0);
        assertTrue(text, text.indexOf("an error entry") >= 0);
        assertTrue(text, text.indexOf("an info entry") < 0);
        assertFalse(new File(dir, "app.log").exists());
        // With maxfiles 2 and three period files present, the oldest seeded one is removed and the
        // newer one kept. The .txt file with the same prefix is not touched.
        assertFalse(new File(dir, "app2000010100.log").exists());
        assertTrue(new File(dir, "app2000010200.log").exists());
        assertTrue(new File(dir, "app-notes.txt").exists());
    }

    /** Counts the entries it gets; removes itself from Syslog when remove is set. */
    private static class CountingLogger extends StreamLogger {
        int _entries;
        boolean _remove;

        /**
         * The entry is counted before the removal. The test below requires that a logger removing
         * itself during dispatch does not stop the loggers after it from getting the entry.
         */
        public void log(LogEntry entry) {
            _entries++;
            if (_remove) Syslog.removeLogger(this);
        }
    }

    /**
     * The first logger removes itself on its first entry. The second and third must still each
     * receive that same entry exactly once.
     */
    public void testLoggersChangedWhileLogging() {
        Properties p = new Properties();
        p.setProperty("syslog.stderr", "false");
        Syslog.configure(p);
        CountingLogger first = new CountingLogger();
        first._remove = true;
        CountingLogger second = new CountingLogger();
        CountingLogger third = new CountingLogger();
        Syslog.addLogger(first);
        Syslog.addLogger(second);
        Syslog.addLogger(third);
        Syslog.error(this, "an error entry");
        assertEquals(1, second._entries);
        assertEquals(1, third._entries);
    }

    public void testFormatterWithoutHeaderOrFooter() {
        StreamLogger logger = new StreamLogger();
        // With auto-flush off, the assertion is made only after close.
        logger.setAutoFlush(false);
        // Returning null for both header and footer must not stop the entry from being written or
        // the stream from closing.
        logger.setFormatter(new BasicLogFormatter() {
            public String getLogHeader() { return null; }
            public String getLogFooter() { return null; }
        });
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        logger.setStream(out);
        logger.log(new LogEntry(this, "DEFAULT_CHANNEL", "an entry", null, LogConstants.ERROR));
        logger.close();
        assertTrue(out.toString(), out.toString().indexOf("an entry") >= 0);
    }

    public void testBareFileNameInWorkingDirectory() throws Exception {
        // The nanoTime suffix gives each run a file name of its own in the working directory.
        String name = "rollover-test-" + System.nanoTime();
        configure(name + ".log");
        Syslog.error(this, "an error entry");
        // A relative path, resolved against the working directory just like the bare name given to
        // Syslog.
        File period = new File(name + new SimpleDateFormat("yyyyMMdd'00'").format(new Date()) + ".log");
        try {
            assertTrue(read(period).indexOf("an error entry") >= 0);
        } finally {
            // Syslog is switched away from the file before the delete, and both steps run even
            // when the assertion fails.
            Syslog.configure(1);
            period.delete();
        }
    }
}
