package se.ixvotia.rtslab.chda;

/**
 * Classes implementing this interface can be a DataSource
 * used by the se.ixvotia.rtslab.chda.DataSourceThread class
 */
public interface DataSource {
    /**
     * Returns a data record represented as a String
     */
    public String getData() throws Exception;
}
