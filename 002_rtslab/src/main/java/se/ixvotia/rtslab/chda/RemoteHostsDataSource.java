/*
 * Merges log lines from several remote files into one stream, where each file is read by running
 * tail over ssh. init parses the per-source properties and sets up one whitelist filter per
 * source. start waits for each first file to exist and then launches its tail process. getData
 * repeatedly picks the case-insensitively smallest pending line across sources and drops lines
 * that the source's filter whitelists. When a tail reaches its end, updateAvailableLine either
 * moves that source to the next numbered file or reconnects at the next unread line after an
 * exponentially growing skip count; all per-source arrays share one source index.
 */
package se.ixvotia.rtslab.chda;

import com.renvevik.log.LogConstants;
import com.renvevik.log.LogEntry;
import com.renvevik.log.Logger;
import com.renvevik.log.StreamLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import se.ixvotia.rtslab.util.ArrayUtils;
import se.ixvotia.rtslab.util.StatsUtils;

public class RemoteHostsDataSource implements    DataSource,
                                                 LogConstants,
                                                 Module {

    // fields
    Logger             _log;
    /**
     * Poll delay in ms, used both while start waits for a first file and between empty rounds in
     * getData.
     */
    long               _sleepPeriod;
    /**
     * Upper bound in ms on accumulated waiting. start compares numSleep*_sleepPeriod and getData
     * compares _numberOfWaits*_sleepPeriod against it before throwing DataSourceTimeOutException.
     */
    long               _maxWait;
    /**
     * When true, a source's old reader is closed and its process destroyed before a new tail is
     * started, and the short-lived ls processes are destroyed after use.
     */
    private boolean    _destroyProcessOnEnd;
    int                _numSources;
    BufferedReader[]           _in;
    String[]           _hosts;
    String[]           _users;
    String[]           _tailCommand;
    String[]           _dirs;
    String[]           _fileNames;
    /**
     * Number suffix of the file each source is reading. Files are named base.N and advance by one.
     */
    int[]              _currentFileNRs;
    /**
     * Per source, the highest file number the source may move on to; -1 means no limit, as checked
     * in updateAvailableLine.
     */
    private int[]      _lastFileNRs;
    /**
     * One pending line per source, or null when the slot must be refilled. getData selects only
     * among the non-null entries.
     */
    String[]           _availableLines;
    /**
     * Line number tail starts at on the next reconnect: one past the last line consumed, counting
     * skipped comment and blank lines too.
     */
    int[]              _nextLineNRs;
    /**
     * Consecutive end-of-data hits per source, capped at _maxUnavailable and used as the backoff
     * exponent.
     */
    int[]              _numUnavailable;
    int                _maxUnavailable;
    private double     _expBackoffBase;
    /**
     * Remaining refill attempts for which a source is passed over without reading. It is set to
     * _expBackoffBase raised to _numUnavailable.
     */
    int[]              _numLeftToSkip;
    private Process[]           _processes;
    private String[]   _sshCommand;
    private String[]   _filterFiles;
    private WhiteListSignatureDetector[] _filters;
    long               _totalSleepTime=0;
    long               _totalWaitProcessTime=0;
    boolean            DEBUG_ON=false;

    private long _progressReportInterval;
    private long _numLinesReturned;
    int _numberOfWaits=0;
    String lastFileNRsInitialSetting;
    String firstFileInitialSetting;

    // methods

    public void init(Properties prop, Logger log) throws Exception {
        // With the defaults of 100 ms per poll and 60000 ms maximum, a wait times out after 601
        // sleeps, since 601*100 > 60000.
        _sleepPeriod=Integer.parseInt(prop.getProperty("datasource.sleepperiod", "100"));
        _maxWait=Integer.parseInt(prop.getProperty("datasource.maxsleep", "60000"));
        _destroyProcessOnEnd=Boolean.valueOf(prop.getProperty("datasource.destroyProcessOnEnd","true")).booleanValue();
        _log=log;
        _hosts = ArrayUtils.parseStringArray(prop.getProperty("datasource.hosts", "{}"));
        _users = ArrayUtils.parseStringArray(prop.getProperty("datasource.users", "{}"));
        _dirs= ArrayUtils.parseStringArray(prop.getProperty("datasource.dirs", "{}"));
        firstFileInitialSetting=prop.getProperty("datasource.firstFiles", "{}");
        lastFileNRsInitialSetting=prop.getProperty("datasource.lastFileNrs", "{}");
        String[] firstFiles=ArrayUtils.parseStringArray(firstFileInitialSetting);
        _lastFileNRs=ArrayUtils.parseIntegerArray(lastFileNRsInitialSetting);
        String[] filterFiles=ArrayUtils.parseStringArray(prop.getProperty("datasource.filterFiles", "{}"));
        if ((_hosts.length==0) ||
            (_dirs.length==0) ||
            (firstFiles.length==0) ||
            (_users.length==0)) {
            throw new Exception(
                "hosts, dirs, users or firstFiles properties undefined, check your cfg file");
        }
        // Every list, including lastFileNrs and filterFiles, must have exactly one entry per host,
        // because every per-source array is indexed by the same source number.
        if ((_hosts.length!=_dirs.length) ||
            (_hosts.length!=firstFiles.length) ||
            (_hosts.length!=_users.length) ||
            (_hosts.length!=_lastFileNRs.length) ||
            (_hosts.length!=filterFiles.length)) {
            throw new Exception(
                "Lengths of arrays in properties does not match, check your cfg file");
        }

        _numSources=_hosts.length;
        _tailCommand=new String[_numSources];
        _fileNames = new String[_numSources];
        _currentFileNRs=new int[_numSources];
        _processes=new Process[_numSources];
        _in=new BufferedReader[_numSources];
        _sshCommand=new String[_numSources];
        _nextLineNRs=new int[_numSources];
        _filters=new WhiteListSignatureDetector[_numSources];
        _numUnavailable=new int[_numSources];
        _maxUnavailable=Integer.parseInt(prop.getProperty("datasource.maxunavailable", "3"));
        // The base is parsed as an int and stored as a double for use with Math.pow.
        _expBackoffBase=Integer.parseInt(prop.getProperty("datasource.expbackofbase", "10"));
        _numLeftToSkip=new int[_numSources];

        for (int i=0;i<_numSources;i++) {
            // A first file is split at its last dot into base name and number, so session.dat.7
            // gives base session.dat and number 7. A name with no dot makes lastIndexOf return -1,
            // and substring then throws.
            int dotIndex=firstFiles[i].lastIndexOf(".");
            _fileNames[i]=firstFiles[i].substring(0,dotIndex);
            _nextLineNRs[i]=1;
            _tailCommand[i]="tail";
            _sshCommand[i]="ssh";
            _numUnavailable[i]=0;
            _numLeftToSkip[i]=0;
            String fileNRText=firstFiles[i].substring(dotIndex+1,firstFiles[i].length());
            // The newest-file lookup returns -1 on any failure, and that value then becomes the
            // current file number.
            if (fileNRText.startsWith("*")) {
                // Set fileNR to the most recent file available
                _currentFileNRs[i]=findMostCurrentFileNr(
                    _users[i],_hosts[i],_dirs[i],_fileNames[i]);
            } else {
                _currentFileNRs[i]=Integer.parseInt(fileNRText);
            }
            // Each source gets its own detector instance, configured from the same properties but
            // loaded with its own model file.
            _filters[i]=new WhiteListSignatureDetector();
            _filters[i].init(prop,_log);
            _filters[i].setName("RHDataSourceFilter"+i);
            _filters[i].loadModel(new File(filterFiles[i]));
        }
        _availableLines=new String[_numSources];
        _progressReportInterval=Long.parseLong(prop.getProperty("chda.agent.progressreportinterval","10000"));
    }

    public void start() throws Exception {
        _log.log(new LogEntry(
            _log,"","RemoteHostsDataSource.start(): Trying to connect the "+_numSources+" datasources: "+
            ArrayUtils.arrayToString(_currentFileNRs),"",INFO));
        // Sources are checked one after another, and each gets its own wait budget because
        // numSleep restarts at zero. The first source to exceed _maxWait aborts start before any
        // tail is launched.
        for (int i=0;i<_numSources;i++) {
            boolean available=fileAvailable(_users[i],_hosts[i],_dirs[i],_fileNames[i],_currentFileNRs[i]);
            int numSleep=0;
            while (!available) {
                if (_numberOfWaits%10==0) {
                    _log.log(
                        new LogEntry(_log,"","DProgress:\t"+getName()+"\t"+System.currentTimeMillis()+"\t"+
                            "noPeriod"+"\t"+"\t"+_numLinesReturned+"\t"+
                            ArrayUtils.arrayToString(_currentFileNRs)+"\t"+
                            numSleep+"\t"+(numSleep*_sleepPeriod)+"\t"+
                            ArrayUtils.arrayToString(_numUnavailable)+"\t"+
                            ArrayUtils.arrayToString(_numLeftToSkip)+
                            "\t(Time (ms), period, #linesReturned, currentFileNrs, #waits, totalSleep, #Unavailable, #LeftToSkip)",
                            "",INFO));
                }
                try {
                    Thread.sleep(_sleepPeriod);
                } catch (InterruptedException ignore) {
                }
                numSleep++;
                if ((numSleep*_sleepPeriod)>_maxWait) {
                    long totalTime=numSleep*_sleepPeriod;
                    throw new DataSourceTimeOutException(
                        "Waiting for Data Source time out: Giving Up!");
                }
                available=fileAvailable(_users[i],_hosts[i],_dirs[i],_fileNames[i],_currentFileNRs[i]);
            }
        }
        for (int i=0;i<_numSources;i++) {
            connect(_sshCommand[i],_users[i],_hosts[i],_tailCommand[i],_dirs[i],_fileNames[i],
                    _currentFileNRs[i],_nextLineNRs[i],i);
        }
        _log.log(new LogEntry(_log,"","All "+_numSources+" datasources connected","",INFO));
    }

    public void reconfigure(Properties prop, Logger log) throws Exception {
    }

    public void stop() throws Exception {
        _log.log(new LogEntry(_log,"","RemoteHostsDataSource.stop() called","",INFO));
        logStatistics(_log);
        // Readers are closed and processes destroyed only when _destroyProcessOnEnd is set;
        // otherwise the tail processes are left running.
        if (_destroyProcessOnEnd) {
            for (int i=0; i<_numSources;i++) {
                if (_in[i]!=null) {
                    _in[i].close();
                }
                if (_processes[i]!=null) {
                    // try to free up some more resources
                    _processes[i].destroy();
                }
            }
            _log.log(new LogEntry(_log,"","RemoteHostsDataSource.stop(): processes destroyed","",INFO));
        }
    }

    public synchronized void logStatistics(Logger l) throws Exception {
        Vector<String> names=new Vector<String>();
        Vector<Object> values=new Vector<Object>();
        collectStats(names,values);
        StatsUtils.printStatsMultipleLine(l,names,values);
    }

    /**
     * Appends parallel name/value pairs: the two initial file settings, the total sleep time, and
     * one entry per source with its directory, base name, and current and last file number.
     */
    public void collectStats (
        Vector names,
        Vector values) {
        names.add("firstFilesInitialSetting");
        values.add(firstFileInitialSetting);
        names.add("lastFileNRsInitialSetting");
        values.add(lastFileNRsInitialSetting);
        names.add("RemoteHostsDataSourceTotalSleeptime");
        values.add(new Long(_totalSleepTime));
        for (int i=0; i<_fileNames.length;i++) {
            names.add("DataSource1");
            values.add(_dirs[i]+" "
                +_fileNames[i]+
                " "+_currentFileNRs[i]+", lastFileNr: "
                +_lastFileNRs[i]);
        }
        names.add("RemoteHostsDataSourceTotalSleeptime");
        values.add(new Long(_totalSleepTime));
    }

    public String getData() throws
        Exception,
        java.io.IOException,
        DataSourceTimeOutException {
        // loop until we find a line that is allowed
        int selected=-1;
        String result=null;
        // Each pass refills empty slots and waits until at least one source has a line. It then
        // returns that line, or, if the line is whitelisted, discards it and repeats.
        while (result==null) {
            // fill empty slots
            for (int i=0;i<_numSources;i++) {
                if (_availableLines[i]==null) {
                   updateAvailableLine(i);
                }
            }
            debugLog(ArrayUtils.arrayToString(_availableLines),"");
            // Because the smallest line wins, sources whose lines begin with equal-width
            // timestamps, as in the test data, are merged in time order.
            while ((selected=selectLine(_availableLines))==-1) {
                // no new line at all, wait a bit and try again
                // reset all unavailable-counters
                for (int i=0;i<_numSources;i++) {
                    // Resetting the exponents means the next end-of-data on a source restarts its
                    // skip at the base value, e.g. 10 rather than 1000. Skip counts already
                    // pending are not reset.
                    _numUnavailable[i]=0;
                }
                if (_numberOfWaits%100==0) {
                    _log.log(
                        new LogEntry(_log,"","DProgress:\t"+getName()+"\t"+System.currentTimeMillis()+"\t"+
                            "noPeriod"+"\t"+"\t"+_numLinesReturned+"\t"+
                            ArrayUtils.arrayToString(_currentFileNRs)+"\t"+
                            _numberOfWaits+"\t"+_totalSleepTime+"\t"+
                            ArrayUtils.arrayToString(_numUnavailable)+"\t"+
                            ArrayUtils.arrayToString(_numLeftToSkip)+
                            "\t(Time (ms), period, #linesReturned, currentFileNrs, #waits, totalSleep, #Unavailable, #LeftToSkip)",
                            "",DEBUG));
                }

                // wait for a while before trying to get next line
                try {
                    long begin=System.currentTimeMillis();
                    Thread.sleep(_sleepPeriod);
                    long end=System.currentTimeMillis();
                    _totalSleepTime+=(end-begin);
                    debugLog("Total sleeptime: "+_totalSleepTime,"");
                } catch (InterruptedException ignore) {
                    debugLog("InterruptedException","");
                }
                _numberOfWaits++;
                // _numberOfWaits counts the empty waits since a line last arrived, across calls.
                if ((_numberOfWaits*_sleepPeriod)>_maxWait) {
                    _numberOfWaits=0;
                    throw new DataSourceTimeOutException(
                        "Waiting for Data Source time out: Giving Up!");
                }
                // Refill before selecting again. A source still in backoff only decrements its
                // skip count here, so each empty round shortens its backoff by one.
                for (int i=0;i<_numSources;i++) {
                    if (_availableLines[i]==null) {
                       updateAvailableLine(i);
                    }
                }
                debugLog(ArrayUtils.arrayToString(_availableLines),"");
            }
            _numberOfWaits=0;
            // use filter to drop white listed lines
            if (filter(selected,_availableLines[selected])) {
                // Line is a WHITELIST line, thus detector returns 0. "Selected" line
                // dropped, go on and select another line
                _availableLines[selected]=null;
            } else {
                // Line is not white listed, that is detector returns > 0
                result=_availableLines[selected];
            }
        }
        // Clearing the slot makes the next call read a fresh line from this source.
        _availableLines[selected]=null;
        debugLog("Result: "+result,"");
        _numLinesReturned++;
        return result;
    }

    // reads the next usable line of the given source into _availableLines,
    // moving on to the next file or backing off when no data is available
    private void updateAvailableLine(int lineNR) throws Exception {
        // While a skip count remains, the call only decrements it and leaves the slot null. For
        // example, with base 10 and one miss, ten refill attempts pass before this source is read
        // again.
        if (_numLeftToSkip[lineNR]>0) {
            _numLeftToSkip[lineNR]--;
        } else {
            String line=_in[lineNR].readLine();
            if (line==null) {
                // At end of output, the source moves on only if the next file exists and either
                // the current number is below the last allowed one or no limit is set (-1).
                if ((nextFileAvailable(lineNR)) &&
                    ((_currentFileNRs[lineNR]<_lastFileNRs[lineNR]) ||
                        (_lastFileNRs[lineNR]==-1))) {
                    // The current file is tailed again from the next unread line first, so lines
                    // appended before the rotation are still delivered.
                    connectFile(lineNR);
                    // check again that the intended line is really available before continuing
                    String trialLine=_in[lineNR].readLine();
                    if (trialLine==null) {
                        connectNextFile(lineNR);
                        _log.log(
                            new LogEntry(_log,"","DProgress:\t"+getName()+"\t"+System.currentTimeMillis()+"\t"+
                                "noPeriod"+"\t"+_hosts[lineNR]+"\t"+_fileNames[lineNR]+"."+_currentFileNRs[lineNR],
                                "",INFO));
                        updateAvailableLine(lineNR);
                    } else {
                        _nextLineNRs[lineNR]++;
                        // Lines starting with # or % and empty lines are counted in _nextLineNRs
                        // but skipped by recursively reading the next line.
                        if (trialLine.startsWith("#") ||
                            trialLine.startsWith("%") ||
                            trialLine.equals("")) {
                            updateAvailableLine(lineNR);
                        } else {
                            _availableLines[lineNR]=trialLine;
                        }
                    }
                } else {
                    _availableLines[lineNR]=null;
                    // back off exponentially before reading this source again
                    _numUnavailable[lineNR]++;
                    if (_numUnavailable[lineNR]>_maxUnavailable) {
                        _numUnavailable[lineNR]=_maxUnavailable;
                    }
                    // With base 10 and max 3, successive misses give skip counts of 10, 100, 1000
                    // and then 1000 again.
                    _numLeftToSkip[lineNR]=(int)Math.pow(_expBackoffBase,_numUnavailable[lineNR]);
                    // Tail is restarted from _nextLineNRs, so once the skip ends, reading resumes
                    // with any lines appended in the meantime.
                    connectFile(lineNR);
                }
            } else {
                // a new line has been read
                _nextLineNRs[lineNR]++;
                // A successful read clears the miss count, so the next backoff starts again from
                // the lowest exponent.
                _numUnavailable[lineNR]=0;
                if (line.startsWith("#") ||
                    line.startsWith("%") ||
                    line.equals("")) {
                    updateAvailableLine(lineNR);
                } else {
                    _availableLines[lineNR]=line;
                }
            }
        }
    }

    /**
     * Returns true when the line should be dropped. The line is split on commas and scored by this
     * source's detector, and a score of 0 or below means whitelisted. If detect throws, the error
     * is logged and the line is kept.
     */
    private boolean filter(int lineNR,String line) {
        try {
            // note: make sure that delimiter in string.split() is the same as the delimiter
            // in filter.
            String[] temp=line.split("\\,");
            // WhiteList detector returns 0.0 for white listed lines
            if (_filters[lineNR].detect(temp)<=0.0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            _log.log(new LogEntry(_log,"",e.getMessage(),e,ERROR));
            return false;
        }
    }


    private void connectNextFile(int lineNR) throws Exception {
        int oldNR=_currentFileNRs[lineNR];
        _currentFileNRs[lineNR]++;
        _nextLineNRs[lineNR]=1;
        connectFile(lineNR);
    }

    /**
     * Restarts the tail for a source at its current file number and next line number. When
     * _destroyProcessOnEnd is set, the old reader and process are disposed of first.
     */
    private void connectFile(int lineNR) throws Exception {
        int fnr=_currentFileNRs[lineNR];
        if (_destroyProcessOnEnd) {
            if (_in[lineNR]!=null) {
                _in[lineNR].close();
            }
            if (_processes[lineNR]!=null) {
                // try to free up some more resources
                _processes[lineNR].destroy();
            }
        }
        connect(_sshCommand[lineNR],_users[lineNR],_hosts[lineNR],_tailCommand[lineNR],
            _dirs[lineNR],_fileNames[lineNR],
            _currentFileNRs[lineNR],_nextLineNRs[lineNR],lineNR);
    }

    private void connect(
        String sshCommand,
        String user,
        String host,
        String tailCommand,
        String dir,
        String fileName,
        int fileNR,
        int startLineNR,
        int lineNR)
        throws
        Exception {
        String filename=fileName+"."+fileNR;
        // The directory is joined directly to the base name, so it needs a trailing separator. For
        // example, user u, host h, dir /logs/, base session.dat, file 4 and start 6 give ssh -l u
        // h tail +6l /logs/session.dat.4. Runtime.exec splits this string on whitespace, so no
        // part may contain spaces.
        String command=sshCommand+" -l "+user+" "+host+" "+tailCommand+" "+
            "+"+startLineNR+"l "+dir+fileName+"."+fileNR;
        _log.log(new LogEntry(_log,"","DataSource.connect() command: "+command,"",DEBUG));
        _log.log(new LogEntry(_log,"","Current file nrs"+ArrayUtils.arrayToString(_currentFileNRs)+
            " available lines"+ArrayUtils.arrayToString(_availableLines),"",DEBUG));
        Runtime rt=Runtime.getRuntime();
        if (rt==null) {
            throw new Exception("Unable to get runtime");
        }
        if (command==null) {
            throw new Exception("No command set");
        }
        // The new process and reader replace the slot's previous ones; only connectFile disposes
        // of the old ones beforehand.
        _processes[lineNR]=rt.exec(command);
        _in[lineNR]=
            new BufferedReader(new InputStreamReader(_processes[lineNR].getInputStream()));
        if (_in[lineNR]==null) {
            throw new Exception("Unable to connect reader to tail process");
        }
        _log.log(new LogEntry(_log,"","DataSource command: "+command+" returned","",DEBUG));
    }

    private boolean nextFileAvailable(int lineNR) {
        return fileAvailable(_users[lineNR],_hosts[lineNR],_dirs[lineNR],
            _fileNames[lineNR],_currentFileNRs[lineNR]+1);
    }

    /**
     * Runs ls on the exact remote file and decides from the first line of output. Every 50 ms it
     * checks stdout before stderr, until either has a line.
     */
    private boolean fileAvailable
        (String user,
         String host,
         String dir,
         String fileName,
         int fileNR) {
        String command="ssh -l "+user+" "+host+" "+"ls"+" "+dir+fileName+"."+fileNR;
        try {
            _log.log(new LogEntry(_log,"","DataSource command: "+command,"",DEBUG));
            long startTime=System.currentTimeMillis();
            Process p=Runtime.getRuntime().exec(command);
            InputStream is=p.getInputStream();
            InputStream es=p.getErrorStream();
            BufferedReader br  = new BufferedReader(new InputStreamReader(is));
            BufferedReader ber = new BufferedReader(new InputStreamReader(es));
            String line=null;
            int numSleep=0;
            while (line==null) {
                if (br.ready()) {
                    line=br.readLine();
                } else if (ber.ready()) {
                    line=("STDERR: "+ber.readLine());
                } else {
                    Thread.sleep(50); // wait for 50 msec
                    numSleep++;
                }
            }
            long endTime=System.currentTimeMillis();
            // Time spent waiting for ls accumulates in _totalWaitProcessTime.
            _totalWaitProcessTime+=(endTime-startTime);
            br.close();
            ber.close();
            if (_destroyProcessOnEnd) {
                p.destroy();
            }
            boolean result;
            // Any stderr line, an empty line or a No such file message counts as absent.
            // Exceptions are logged and also give false.
            if ((line==null) || (line.equals("")) || line.startsWith("STDERR") ||
                (line.indexOf("No such file")!=-1)) {
                result=false;
                _log.log(new LogEntry(_log,"","File is not available. STDERR: "+line,"",DEBUG));
            } else {
                result=true;
            }
            _log.log(new LogEntry(_log,"","DataSource command: "+command+" returned, method result = "+result+",numSleep: "+numSleep,"",DEBUG));
            return result;
        } catch (IOException e) {
            _log.log(new LogEntry(_log,"",e.getMessage(),e,ERROR));
        } catch (Exception e) {
            _log.log(new LogEntry(_log,"",e.getMessage(),e,ERROR));
        }
        return false;
    }

    /**
     * Lists every base.* file on the remote host and returns the highest number parsed from the
     * output lines. It returns -1 if nothing parses or if any error occurs.
     */
    private int findMostCurrentFileNr
        (String user,
         String host,
         String dir,
         String fileName) {
        // Runtime.exec uses no local shell, so the * reaches the remote side through ssh and is
        // expanded there.
        String command="ssh -l "+user+" "+host+" "+"ls"+" "+dir+fileName+".*";
        try {
            _log.log(new LogEntry(_log,"","DataSource command: "+command,"",DEBUG));
            Process p=Runtime.getRuntime().exec(command);
            InputStream is=p.getInputStream();
            InputStream es=p.getErrorStream();
            BufferedReader br  = new BufferedReader(new InputStreamReader(is));
            BufferedReader ber = new BufferedReader(new InputStreamReader(es));
            String line=null;
            int numSleep=0;
            while (line==null) {
                // If stderr becomes ready before any stdout line, the lookup fails; the exception
                // is logged and -1 is returned.
                if (br.ready()) {
                    line=br.readLine();
                } else if (ber.ready()) {
                    // ls command failed, no session files available
                    throw new Exception("RemoteHostsDataSource.findMostCurrentFileNr(): "+
                        "error from ls process, probably no session files available");
                } else {
                    Thread.sleep(50); // wait for 50 msec
                    numSleep++;
                }
            }
            int newestFileNr=-1;
            while (line!=null) {
                if (!line.equals("")) {
                    int fileNR=getFileNr(fileName,line);
                    if (fileNR>newestFileNr) {
                        newestFileNr=fileNR;
                    }
                }
                line=br.readLine();
            }
            br.close();
            if (_destroyProcessOnEnd) {
                p.destroy();
            }
            _log.log(new LogEntry(_log,"","DataSource command: "+command+" returned","",DEBUG));
            return newestFileNr;
        } catch (IOException e) {
            _log.log(new LogEntry(_log,"",e.getMessage(),e,ERROR));
        } catch (Exception e) {
            _log.log(new LogEntry(_log,"",e.getMessage(),e,ERROR));
        }
        return -1;
    }

    /**
     * For each whitespace-separated token containing fileName, parses the text after its last
     * occurrence plus one separator character. For example, "session.dat.3" gives 3. A token whose
     * suffix is not an int ends the scan, and the highest number found so far is returned. The
     * result is -1 if nothing matches.
     */
    public int getFileNr
        (String fileName,
         String str) {
        StringTokenizer st=new StringTokenizer(str);
        int index=-1;
        int mostCurrent=-1;
        try {
            while (st.hasMoreTokens()) {
                String token=st.nextToken();
                // Check if token is file name
                if ((index=token.lastIndexOf(fileName))!=-1) {
                    // For a path token such as /logs/session.dat.12, lastIndexOf finds session.dat
                    // at 6, and skipping its 11 characters plus the dot leaves 12.
                    String NRString=token.substring(index+fileName.length()+1);
                    int fileNR=Integer.parseInt(NRString.trim());
                    if (fileNR>mostCurrent) {
                        mostCurrent=fileNR;
                    }
                }
            }
        } catch (Exception e) {
            _log.log(new LogEntry(_log,"",e.getMessage(),e,ERROR));
        }
        return mostCurrent;
    }

    /**
     * Returns the index of the smallest non-null line by case-insensitive comparison. On ties it
     * keeps the lower index, since only a strictly smaller line replaces the choice. It returns -1
     * for an empty or all-null array.
     */
    public int selectLine(String[] lines) {
        int result=-1;
        for (int i=0; i<lines.length;i++) {
            if (lines[i]!=null) {
                if (result==-1) {
                    result=i;
                } else {
                    if (lines[i].compareToIgnoreCase(lines[result])<0) {
                        result=i;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Standalone run: args[0] names a properties file and args[1] the output file. The data source
     * class comes from datasource.class and defaults to this class.
     */
    public static void main(String[] args) throws Exception {
        Properties prop=new Properties();
        FileInputStream fi=new FileInputStream(args[0]);
        prop.load(fi);
        String dataSourceClassName=prop.getProperty("datasource.class","se.ixvotia.rtslab.chda.RemoteHostsDataSource");
        DataSource ds=(DataSource)Class.forName(dataSourceClassName).newInstance();
        Logger log=new StreamLogger(System.out);
        ((Module)ds).init(prop,log);
        ((Module)ds).start();
        PrintWriter out=new PrintWriter(new BufferedWriter(new FileWriter(args[1])));
        // Ends when the source times out; the lines read so far are written.
        try {
            while (true) {
                out.println(ds.getData());
            }
        } catch (DataSourceTimeOutException e) {
            // The end of the data: the run is done.
        } finally {
            out.close();
        }
    }

    /**
     * Logs at DEBUG only while DEBUG_ON is true; otherwise the call does nothing.
     */
    public void debugLog(
        String message,
        Object extra) {
        if (DEBUG_ON) {
            _log.log(new LogEntry(_log,"",message,extra,DEBUG));
        }
    }

    /**
     * Logs one tab-separated progress line with the period length, lines returned, and each
     * source's file number and backoff state, then lets each source's filter log its own progress.
     */
    public void logProgress(
        Logger l,
        long lastReportTime,
        long currentReportTime) {
        _log.log(new LogEntry(_log,"","DProgress:\t"+getName()+"\t"+currentReportTime+"\t"+
            (currentReportTime-lastReportTime)+"\t"+_numLinesReturned+"\t"+
            ArrayUtils.arrayToString(_currentFileNRs)+"\t"+
            ArrayUtils.arrayToString(_numUnavailable)+"\t"+
            ArrayUtils.arrayToString(_numLeftToSkip)+
            "\t(Time (ms), periodLength, numProcessed, currentFileNRs, #unavailable,#leftToSkip)",
            "",INFO));
        for (int i=0; i<_filters.length;i++) {
            _filters[i].logProgress(_log,lastReportTime,currentReportTime);
        }
    }

    public String getName() {
        return "RemoteHostDataSource";
    }
}
