package se.ixvotia.rtslab.chda;

import com.renvevik.log.LogConstants;
import com.renvevik.log.LogEntry;
import com.renvevik.log.Logger;
import com.renvevik.log.StreamLogger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.Vector;

/**
 * Data source that runs an external command and returns its standard output line by line.
 */
public class CMDDataSource implements DataSource, LogConstants, se.ixvotia.rtslab.chda.Module {


    Logger     _log;
    long       _sleepPeriod;
    long       _maxWait;
    BufferedReader _in;

    private String _command;
    private Process _p;
    private boolean _destroyProcessOnEnd;

    /**
     * datasource.command is required and must not be empty. The sleep period and maximum wait are
     * in ms, and a non-numeric value throws NumberFormatException. By default stop() destroys the
     * process.
     */
    public void init(Properties cfg, Logger log) throws Exception{

	_command = cfg.getProperty("datasource.command","");
	if (_command.equals("")) {
	    throw new Exception("datasource.command not specified");
	}

	_sleepPeriod = Integer.parseInt(cfg.getProperty("datasource.sleepperiod", "100"));
	_maxWait = Integer.parseInt(cfg.getProperty("datasource.maxsleep", "60000"));

	_destroyProcessOnEnd = Boolean.valueOf(cfg.getProperty("datasource.destroyProcessOnEnd", "true")).booleanValue();

	_log = log;	
    }


    public void start() throws Exception{

	// The command is split on whitespace without a shell, so quotes, pipes and redirections are
	// not interpreted. Its error output goes to this program's, so it never fills a pipe.
	_p = new ProcessBuilder(_command.trim().split("\\s+")).redirectError(ProcessBuilder.Redirect.INHERIT).start();
	_in = new BufferedReader(new InputStreamReader(_p.getInputStream()));
    }


    /**
     * Only valid after start(). When datasource.destroyProcessOnEnd is false, the process is left
     * running after its output is closed.
     */
    public void stop() throws Exception{
	_in.close();	
 	if ( _destroyProcessOnEnd ){
	    _p.destroy();
	}
    }

    /** 
     * Returns the next line of the command's output that is neither empty
     * nor a comment (starting with '#' or '%'). Waits while no line is
     * available and gives up when the maximum waiting time is exceeded.
     */
    public String getData() throws IOException, DataSourceTimeOutException {
	// A null line means no output is available yet. Once the command has exited, no line is ready
	// any more, so the loop ends in the time-out.
	String line = readReadyLine();
	int numWaits;
	   
	_log.log(new LogEntry(_log, "", "SingleFileDataSource.getData() beginning", 
			      "", DEBUG));  

	numWaits = 0;
	do{	
	    if(line == null){
		try 
		    {
			Thread.sleep(_sleepPeriod);
		    } 
		catch (InterruptedException e) 
		    {
		    }
		numWaits++;
		// With the defaults of 100 and 60000 ms, the 601st empty read throws, because 601*100 >
		// 60000. That is roughly 60 s of sleeping.
		if ((numWaits*_sleepPeriod) > _maxWait) {
		    throw new DataSourceTimeOutException("Waiting for Data Source time out: Giving Up!");
		}
		line = readReadyLine();
		continue;
	    }
	    else if(line.startsWith("#") || line.startsWith("%") || line.equals("")) {
		line = readReadyLine();
		continue;
	    }

	    // OK, we have what we came for
	    return line;
	} while(true);
    }

    /** The next line if the command's output has one ready, else null: a silent command never blocks. */
    private String readReadyLine() throws IOException {
	return _in.ready() ? _in.readLine() : null;
    }

    public void collectStats(Vector stats, Vector statistics){
	//Nothing yet
    }

    public void logProgress(Logger log, long oldTime, long currentTime){
	//Nothing yet
    }

    public String getName() {
	return "CMDDataSource";
    }

    public void reconfigure(Properties cfg, Logger log) throws Exception {
    }

    public void logStatistics(Logger log) throws Exception {
    }

    public static void main(String[] args) throws Exception {
	
	Properties cfg;
	DataSource dataSource;
	String dataSourceClassName;

	cfg = new Properties();

	// Properties necessary to setup data source
	cfg.load(new FileInputStream("dataSourceTest.cfg"));
       	dataSourceClassName = cfg.getProperty("datasource.class",
					      "se.ixvotia.rtslab.chda.SingleFileDataSource");
	dataSource = (DataSource) Class.forName(dataSourceClassName).newInstance();
	
	((se.ixvotia.rtslab.chda.Module)dataSource).init(cfg, new StreamLogger(System.out));
	((se.ixvotia.rtslab.chda.Module)dataSource).start();
    }

}
