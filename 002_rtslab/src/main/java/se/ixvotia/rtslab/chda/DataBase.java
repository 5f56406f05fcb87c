/*
 * Builds alarm insert statements and runs table set-up scripts against a database reached through
 * JDBC. The constructor loads the MySQL driver. getConnection opens a new connection from the
 * configured URL, or logs the failure and returns null. createTables and dropTables each take
 * their own connection, run every line of a script file as one batch and close it. The
 * synchronized methods share the object's lock, so on one instance the two scripts never run at
 * the same time.
 */
package se.ixvotia.rtslab.chda;

import com.renvevik.log.LogConstants;
import com.renvevik.log.LogEntry;
import com.renvevik.log.Logger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public class DataBase implements LogConstants {

    private Properties _config;
    private Logger _log;


    public DataBase(Logger log, Properties config){

	_log = log;
	_config = config;

	// A failure to load the driver is only logged, so construction never throws.
	try{
	    Class.forName("com.mysql.jdbc.Driver").newInstance();
	}
	catch(Exception e){
	    _log.log(new LogEntry(_log, "", "Database: " + e.getMessage(), e, ERROR));
	}
    }
    
    /**
     * Returns the statement text without running it. The VALUES list names no columns, so it must
     * follow the chda table's column order: NULL, the insert time, then the ten alert fields.
     * Every alert value is written as a quoted string literal, numbers included.
     */
    public String insertAlarm(Alert alarm){
	String sql = "INSERT INTO chda " +
	    "VALUES (" + 
	    "NULL, " +
	    "CURRENT_TIMESTAMP(), " +
	    "'" + sqlValue(alarm.getStartTime()) + "', " +
	    "'" + sqlValue(alarm.getEndTime()) + "', " +
	    "'" + sqlValue(alarm.getProtocol()) + "', " +
	    "'" + sqlValue(alarm.getSourceIP()) + "', " +
	    "'" + sqlValue(alarm.getSourcePort()) + "', " +
	    "'" + sqlValue(alarm.getDestinationIP()) + "', " +
	    "'" + sqlValue(alarm.getDestinationPort()) + "', " +
	    "'" + sqlValue(alarm.getAlertBelief()) + "', " +
	    "'" + sqlValue(alarm.getMessage()) + "', " +
	    "'" + sqlValue(alarm.getData()) + "'" +
	    ")";
	return sql;
    }

    /**
     * Escapes a value so that it can be placed inside a quoted SQL string literal.
     */
    private static String sqlValue(Object value){
	// String.valueOf turns a null value into the text null; for example it's C:\tmp becomes it''s
	// C:\\tmp.
	return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }
    


    public synchronized void createTables() {

	_log.log(new LogEntry(_log, "", "Database: Creating tables", "", INFO));
	    
	Connection con = getConnection();
	if (con == null) return; // getConnection has logged why
	try{
	    Statement stat = con.createStatement();	    
	    // Each line of the file at chda.agent.outAlarmDB.createTables.path becomes one statement,
	    // so a statement cannot span lines.
	    BufferedReader in = new BufferedReader(new FileReader(_config.getProperty("chda.agent.outAlarmDB.createTables.path")));
	    
	    con.setAutoCommit(false);
	    while(true){
		String query = in.readLine();
		if(query == null) break;
		stat.addBatch(query);
	    }
	    // The statements run in file order; a BatchUpdateException from a failing statement is
	    // logged apart from other SQL errors.
	    stat.executeBatch();
	    stat.close();
	    con.close();

	    _log.log(new LogEntry(_log, "", "Database: Tables created", "", INFO));
	    
	} catch (IOException io1){
	    _log.log(new LogEntry(_log, "", "IOException in Database: " + io1.getMessage(), io1, ERROR));
	} catch (BatchUpdateException e1){
	    _log.log(new LogEntry(_log, "", "BatchUpdateException in Database: " + e1.getMessage(), e1, ERROR));
	} catch (SQLException e2){ 
	    _log.log(new LogEntry(_log, "", "SQLException in Database: " + e2.getMessage(), e2, ERROR));
	} 
    }

    public synchronized void dropTables() {

	_log.log(new LogEntry(_log, "", "Database: Dropping tables", "", INFO));
	    
	Connection con = getConnection();
	if (con == null) return; // getConnection has logged why
	try{
	    Statement stat = con.createStatement();	    
	    // Same one-statement-per-line scheme as createTables, read from the dropTables path.
	    BufferedReader in = new BufferedReader(new FileReader(_config.getProperty("chda.agent.outAlarmDB.dropTables.path")));
	    
	    con.setAutoCommit(false);
	    while(true){
		String query = in.readLine();
		if(query == null) break;
		stat.addBatch(query);
	    }
	    stat.executeBatch();
	    stat.close();
	    con.close();
	    
	    _log.log(new LogEntry(_log, "", "Database: Tables dropped", "", INFO));

	} catch (IOException io1){
	    _log.log(new LogEntry(_log, "", "IOException in Database: " + io1.getMessage(), io1, ERROR));
	} catch (BatchUpdateException e1){
	    _log.log(new LogEntry(_log, "", "BatchUpdateException in Database: " + e1.getMessage(), e1, ERROR));
	} catch (SQLException e2){ 
	    _log.log(new LogEntry(_log, "", "SQLException in Database: " + e2.getMessage(), e2, ERROR));
	} 
    }
     

    /**
     * Opens a fresh connection on each call, which the caller then owns and must close; returns
     * null after logging if the connection cannot be made.
     */
    public synchronized Connection getConnection() {
	String url = "";
	Connection con = null;
	
	try{
	    url = _config.getProperty("chda.agent.outAlarmDB.url");
	    _log.log(new LogEntry(_log, "", "Get connection: " + url, "", INFO));
	    con = DriverManager.getConnection(url);
	} 
	catch(SQLException sql){
	    _log.log(new LogEntry(_log, "", "SQLException in Database: " + sql.getMessage(), sql, ERROR));
	}
	
	return con;
    }
    
    
    /**
     * Same as the no-argument form, but with an explicit URL that is not logged.
     */
    public synchronized Connection getConnection(String url) {
	Connection con = null;
	
	try{
	    con = DriverManager.getConnection(url);
	} 
	catch(SQLException sql){
	    _log.log(new LogEntry(_log, "", "SQLException in Database: " + sql.getMessage(), sql, ERROR));
	}	
	return con;
    }
}
