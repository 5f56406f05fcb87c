/*
 * JUnit 3 tests for two helpers that need no remote hosts: getFileNr, which picks the highest file
 * number from listing text, and selectLine, which picks the index of the smallest pending line.
 * The sample lines are comma-separated records starting with increasing timestamps, so l1 sorts
 * before l2 and l2 before l3.
 */
package se.ixvotia.rtslab.chda;

import junit.framework.TestCase;

public class RemoteHostsDataSourceTest extends TestCase {
    private static String l1="11:49:00.204220,11:49:00.222811,1,203.0.113.66,33319,203.0.113.11,80,1069,1239,0";
    private static String l2="11:49:00.252801,11:49:00.266816,1,203.0.113.66,33320,203.0.113.11,80,1165,15052,0";
    private static String l3="11:49:00.302964,11:49:00.477766,1,203.0.113.66,33321,203.0.113.11,80,706,866,0";


	public RemoteHostsDataSourceTest(String name) {
		super(name);
	}

	protected void setUp() throws Exception {
		super.setUp();
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}


	public void testGetNr() {
        RemoteHostsDataSource ds=new RemoteHostsDataSource();
        // Mixed spaces and tabs and a repeated .0 entry check that tokenizing handles both and
        // that the maximum, 3, wins.
        String line="session.dat.0 session.dat.1     session.dat.2\tsession.dat.3  session.dat.0";
        int nr=ds.getFileNr("session.dat",line);
        assertEquals(3,nr);
	}

    public void testSelectLines() {
        RemoteHostsDataSource ds=new RemoteHostsDataSource();
        String[] a0=new String[0];
        assertEquals(-1,ds.selectLine(a0));
        String[] a1=new String[1];
        assertEquals(-1,ds.selectLine(a1));
        String[] a1a=new String[1];
        a1a[0]=l1;
        assertEquals(0,ds.selectLine(a1a));
        String[] a2a=new String[2];
        assertEquals(-1,ds.selectLine(a2a));
        String[] a2b=new String[2];
        a2b[0]=l1;
        assertEquals(0,ds.selectLine(a2b));
        String[] a2c=new String[2];
        a2c[1]=l1;
        assertEquals(1,ds.selectLine(a2c));
        String[] a3a=new String[3];
        a3a[2]=l1;
        assertEquals(2,ds.selectLine(a3a));
        String[] a3b=new String[3];
        a3b[1]=l1;
        assertEquals(1,ds.selectLine(a3b));
        String[] a3c=new String[3];
        a3c[0]=l3;a3c[1]=l2;a3c[2]=l1;
        assertEquals(2,ds.selectLine(a3c));
        String[] a3d=new String[3];
        // l2 and l3 first differ at .25 versus .30, so the slot holding l2 wins even though it
        // comes later.
        a3d[0]=l3;a3d[2]=l2;
        assertEquals(2,ds.selectLine(a3d));
    }

	public static void main(String[] args) {
	}

}
