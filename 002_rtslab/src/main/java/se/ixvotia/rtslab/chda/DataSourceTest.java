/*
 * Checks that the configured data source yields a known record. The test reads
 * ../conf/test/dataSourceTest.cfg relative to the working directory, creates the class named by
 * datasource.class, initialises and starts it, and reads records until one has the expected
 * record's length.
 */
package se.ixvotia.rtslab.chda;

import com.renvevik.log.StreamLogger;

import java.util.Properties;

import junit.framework.TestCase;

import se.ixvotia.rtslab.util.PropertiesUtils;

public class DataSourceTest extends TestCase {
    public DataSourceTest(String name) {
		super(name);
    }
    
    protected void setUp() throws Exception {
    	super.setUp();
    }

    protected void tearDown() throws Exception {
    	super.tearDown();
    }
    
    public void testGetData() throws Exception {
		String dataLine = null;
		Properties cfg;
		String dataSourceClassName;
		String[] argv = new String[2];

		argv[0]="-P";
		argv[1] ="../conf/test/dataSourceTest.cfg";
		cfg = PropertiesUtils.loadProperties(argv); 

		dataSourceClassName = cfg.getProperty("datasource.class",
		"se.ixvotia.rtslab.chda.SingleFileDataSource");
	
		// The class needs a no-argument constructor and must implement both DataSource and Module,
		// or the casts fail.
		DataSource dataSource = (DataSource) Class.forName(dataSourceClassName).newInstance();

		((se.ixvotia.rtslab.chda.Module)dataSource).init(cfg, new StreamLogger(System.out));
		((se.ixvotia.rtslab.chda.Module)dataSource).start();

		String expected = "11:49:00.204220,11:49:00.222811,1,203.0.113.66,33319,203.0.113.11,80,1069,1239,0";

		// Skip records until one has the length of the expected record
		while(true){
			dataLine = dataSource.getData();
			if(dataLine.length() == expected.length()){
				break;
			}
		}
		System.out.println(expected);
		System.out.println(dataLine);
		assertEquals("Actual data does not match expected", expected, dataLine);
    }

	/**
	 * Runs the test directly, without a JUnit runner.
	 */
	public static void main(String[] args) throws Exception {
	    DataSourceTest test = new DataSourceTest("DataSourceTest");
	    test.testGetData();
	}


}
