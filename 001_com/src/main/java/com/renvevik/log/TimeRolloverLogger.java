/*
 * Writes log entries to a file whose name carries a stamp of the current hour, day, week, month or
 * year, switching to a new file once that period has passed. Old stamped files can be deleted
 * beyond a set count. Each entry is passed to an inner FileLogger, which is reopened on each
 * switch and given this logger's filter and formatter. setFile works out the stamped name, renames
 * a plain file into it when needed, and stores in the shared Calendar the instant of the next
 * switch, which log checks against the clock.
 */
package com.renvevik.log;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

/**
 * File rollover based on time. Delegates the actual writing to a
 * <tt>FileLogger</tt>.
 */
public class TimeRolloverLogger extends BasicLogger {
    private boolean _append = true;
    private File _file;
    private String _fileName;
    /**
     * Folder that is listed for history files when old ones are pruned.
     */
    private File _folder;
    /**
     * Start of the current file's period, parsed back from its stamp by setFile.
     */
    private long _fileCreation; // milli second
    private Writer _out;
    private boolean _autoFlush = false;
    private boolean _rollover;
    private int _rolloverPeriod; // Calendar field, HOUR_OF_DAY..YEAR
    /**
     * 0 keeps every file, and pruning only happens while rollover is on.
     */
    private int _maxHistoryFiles; // max number history files kept
    private FileLogger _fl;
    /**
     * Holds the instant of the next rollover, which is the start of the current file's period plus
     * one period.
     */
    private Calendar _cal;

    public TimeRolloverLogger() {
    }

    public TimeRolloverLogger(File f) {
        this(f, true, false, true, 1, 0);
    }

    public TimeRolloverLogger(String fileName) {
        this(fileName, true, false, true, 1, 0);
    }

    private String formatTime(long time) {
        Date d = new Date(time);
        DateFormat dt = getDateFormat(_rolloverPeriod);
        return dt.format(d);
    }

    /**
     * Every pattern gives ten characters, with quoted literal digits filling the parts the period
     * does not vary. A monthly stamp, for example, reads as year, month, day 01, hour 00. Weekly
     * uses the daily pattern, so a weekly file is stamped with the day it was named, not with a
     * week boundary.
     */
    private DateFormat getDateFormat(int period) {
        DateFormat dt;

        switch (period) {
        case Calendar.YEAR:
            dt = new SimpleDateFormat("yyyy'010100'");
            break;
        case Calendar.MONTH:
            dt = new SimpleDateFormat("yyyyMM'0100'");
            break;
        case Calendar.WEEK_OF_YEAR:
            dt = new SimpleDateFormat("yyyyMMdd'00'");
            break;
        case Calendar.DAY_OF_YEAR:
            dt = new SimpleDateFormat("yyyyMMdd'00'");
            break;
        case Calendar.HOUR_OF_DAY:
            dt = new SimpleDateFormat("yyyyMMddHH");
            break;
        default:
            dt = new SimpleDateFormat("yyyyMMddHH");
        }
        return dt;
    }

    public TimeRolloverLogger(File f, boolean append, boolean autoFlush,
            boolean rollover, int period, int maxFiles) {
        _cal = Calendar.getInstance();
        _fileName = f.getAbsolutePath();
        // The path must contain ".log", and everything from its last occurrence on is cut off.
        // What is left is the base that stamps are appended to.
        _fileName = _fileName.substring(0, _fileName.lastIndexOf(".log")); // remove
        // the
        // extension.
        _folder = f.getAbsoluteFile().getParentFile();

        setRollover(rollover); // order is important
        setPeriod(period);
        setNumMaxFiles(maxFiles);
        setFile(f);
        setAppend(append);
        setAutoFlush(autoFlush);
        // The inner logger opens whatever file setFile chose, using the flags set just above.
        _fl = new FileLogger(_file, _append, _autoFlush);
    }

    public TimeRolloverLogger(String fileName, boolean append,
            boolean autoFlush, boolean rollover, int period, int maxFiles) {
        this(new File(fileName), append, autoFlush, rollover, period, maxFiles);
    }

    public void log(LogEntry entry) {
        // check rollover
        if (_rollover) {
            long time = System.currentTimeMillis();
            Date d = _cal.getTime();

            // The clock has reached the stored next-rollover instant, so the current file is
            // closed and the name for the new period is taken.
            if (time >= d.getTime()) {
                _fl.close();
                // The base path has no extension, so setFile renames it only if such a file
                // exists; otherwise it just picks the stamped name for the current period.
                setFile(new File(_fileName));
                _fl = new FileLogger(_file, _append, _autoFlush);
            }

            // check folder history
            if (_maxHistoryFiles != 0) { // 0 means keep all logs
                // History files are those in _folder whose names start with the part of the base
                // name after the last separator. The current file also counts.
                NameFilter filter = new NameFilter(_fileName.substring(_fileName
                        .lastIndexOf(File.separatorChar) + 1));
                File[] files = _folder.listFiles(filter);

                // listFiles gives null when the folder cannot be listed, and then nothing is
                // deleted.
                if (files != null && _maxHistoryFiles < files.length) {
                    int delFiles = files.length - _maxHistoryFiles;
                    NameComparator comp = new NameComparator();
                    // The names share the base and end in a fixed-width stamp, so name order is
                    // time order and the oldest file comes first. With a limit of 3 and 5 files,
                    // delFiles is 2 and files[1] then files[0] are deleted.
                    Arrays.sort(files, comp);

                    while (delFiles > 0) {
                        files[delFiles - 1].delete();
                        delFiles--;
                    }

                }
            }
        }

        // The inner logger filters and formats as this one is set to.
        _fl.setFilter(getFilter());
        _fl.setFormatter(getFormatter());
        _fl.log(entry);
    }

    public void close() {
        _fl.close();
    }

    public void setFile(File f) {
        try {
            synchronized (this) {
                File file;

                // Name of the log file for the current period
                file = new File(_fileName + formatTime(System.currentTimeMillis()) + ".log");

                // The plain file is renamed into the stamped name only when no stamped file exists
                // yet; otherwise the stamped file is used and f is left as it is.
                if (!file.exists() && f.exists()) {

                    // If the rename fails, the catch below only prints, and _file and the next
                    // rollover time keep their old values.
                    if (f.renameTo(file)) f = file; else {
                        // Rename failed...
                        throw new IOException("Rename log file failed");
                    }
                } else {
                    f = file;
                }

                _file = f;

                // Calc _fileCreation
                String date = file.getAbsolutePath();
                // Strips the base and the four characters of ".log", leaving the ten-digit stamp.
                date = date.substring(_fileName.length(), date.length() - 4); // yyyyMMddHH

                // Because every period's stamp has the same layout, the hourly pattern parses any
                // of them and gives the start of that period.
                DateFormat dt = getDateFormat(0);
                Date d = dt.parse(date);
                _fileCreation = d.getTime();

                // Setup for next rollover
                _cal.setTime(d);
                // A daily file stamped with hour 00 parses to midnight of its day, so the next
                // rollover falls at the following midnight.
                _cal.add(_rolloverPeriod, 1);
            }
        } catch (IOException ioe) {
            System.err.println("Log to file failed: " + ioe);
            ioe.printStackTrace();
        } catch (ParseException pe) {
            System.err.println("Log to file failed: " + pe);
            pe.printStackTrace();
        }
    }

    public File getFile() {
        return _file;
    }

    public void setAppend(boolean append) {
        _append = append;
    }

    public boolean getAppend() {
        return _append;
    }

    public void setAutoFlush(boolean flush) {
        _autoFlush = flush;
    }

    public boolean getAutoFlush() {
        return _autoFlush;
    }

    public void setRollover(boolean rollover) {
        _rollover = rollover;
    }

    public boolean getRollover() {
        return _rollover;
    }

    /**
     * @param period 0 hourly, 1 daily, 2 weekly, 3 monthly, 4 yearly
     */
    public void setPeriod(int period) {
        // Values outside 0 to 4 leave the period as it was.
        switch (period) {
        case 0:
            _rolloverPeriod = Calendar.HOUR_OF_DAY;
            break;
        case 1:
            _rolloverPeriod = Calendar.DAY_OF_YEAR;
            break;
        case 2:
            _rolloverPeriod = Calendar.WEEK_OF_YEAR;
            break;
        case 3:
            _rolloverPeriod = Calendar.MONTH;
            break;
        case 4:
            _rolloverPeriod = Calendar.YEAR;
            break;
        }
    }

    public int getPeriod() {
        return _rolloverPeriod;
    }

    public void setNumMaxFiles(int maxFiles) {
        _maxHistoryFiles = maxFiles;
    }

    public int getNumMaxFiles() {
        return _maxHistoryFiles;
    }

    /**
     * Matches by base name only, so stamped files from any period are counted together.
     */
    static class NameFilter implements FilenameFilter {
        private String _name;

        public NameFilter(String name) {
            _name = name;
        }

        public boolean accept(File dir, String fileName) {
            // The base name followed by a period's stamp, as setFile names the files.
            if (fileName.startsWith(_name) && fileName.substring(_name.length()).matches("\\d{10}\\.log")) {
                return true;
            }

            return false;
        }
    }

    /**
     * Orders files by name alone and ignores the folder; log uses it to put the oldest stamps
     * first.
     */
    static class NameComparator implements Comparator {

        public NameComparator() {
            super();
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.util.Comparator#compare(java.lang.Object,
         *      java.lang.Object)
         */
        public int compare(Object object1, Object object2) {
            return compare((File) object1, (File) object2);
        }

        public int compare(File file1, File file2) {
            String file1Name = file1.getName();
            String file2Name = file2.getName();

            return file1Name.compareTo(file2Name);
        }

        public boolean equals() {
            return false;
        }

    }
}
