/*
 * Checks whitelist signatures: main filters a session file through a rule file, and a single
 * signature matches a record's fields exactly unless its pattern ends with *.
 */
package se.ixvotia.rtslab.chda;

import java.io.File;
import java.util.List;

import junit.framework.TestCase;

public class WhiteListFilterTest extends TestCase {

    public void testFiltersTheLinesNoRuleMatches() throws Exception {
        File dir = AgentTestSupport.tempDir();
        File out = new File(dir, "out.txt");
        // Paths are passed as the rule file, a log file, the input sessions and the output file.
        WhiteListSignatureDetector.main(new String[] {
            "../conf/whitelist.txt", new File(dir, "wl.log").getPath(),
            "../conf/sessions-detect.txt", out.getPath() });
        List in = AgentTestSupport.readLines(new File("../conf/sessions-detect.txt"));
        List left = AgentTestSupport.readLines(out);
        // Exactly one input line is dropped, and no kept line has the whitelisted source address
        // and port.
        assertEquals(in.size() - 1, left.size());
        assertEquals(0, AgentTestSupport.count(left, ",192.168.203.7,22,"));
    }

    public void testRulesMatchExactlyUnlessWildcarded() throws Exception {
        String[] record = "2004-02-10 03:00:00.0,2004-02-10 03:00:01.0,tcp,192.168.203.70,2200,10.0.0.10,8080,1,1,0".split(",");
        String source = "se.ixvotia.rtslab.chda.SourceSignature,";
        String dest = "se.ixvotia.rtslab.chda.DestinationSignature,";
        assertFalse(Signature.getInstance(source + "192.168.203.7,22").match(record));
        assertFalse(Signature.getInstance(source + "192.168.203.70,22").match(record));
        assertTrue(Signature.getInstance(source + "192.168.203.7*,22*").match(record));
        assertFalse(Signature.getInstance(dest + "10.0.0.1,8080").match(record));
        assertTrue(Signature.getInstance(dest + "10.0.0.10,8080").match(record));
    }
}
