package se.ixvotia.rtslab.chda;

import java.io.File;
import java.util.List;

import junit.framework.TestCase;

public class WhiteListFilterTest extends TestCase {

    public void testFiltersTheLinesNoRuleMatches() throws Exception {
        File dir = AgentTestSupport.tempDir();
        File out = new File(dir, "out.txt");
        WhiteListSignatureDetector.main(new String[] {
            "../conf/whitelist.txt", new File(dir, "wl.log").getPath(),
            "../conf/sessions-detect.txt", out.getPath() });
        List in = AgentTestSupport.readLines(new File("../conf/sessions-detect.txt"));
        List left = AgentTestSupport.readLines(out);
        assertEquals(in.size() - 1, left.size());
        assertEquals(0, AgentTestSupport.count(left, ",192.168.203.7,22,"));
    }
}
