/*
 * Thrown when a data source gives up waiting for a record.
 */
package se.ixvotia.rtslab.chda;

public class DataSourceTimeOutException extends Exception {
    public DataSourceTimeOutException(String s) {
	super(s);
    }
}
