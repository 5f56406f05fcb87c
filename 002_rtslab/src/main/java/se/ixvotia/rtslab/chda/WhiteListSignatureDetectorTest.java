package se.ixvotia.rtslab.chda;

import java.io.File;
import java.util.ArrayList;

import junit.framework.TestCase;

public class WhiteListSignatureDetectorTest extends TestCase {
  public WhiteListSignatureDetectorTest(String name) {
    super(name);
  }

  public void testInstanciateSignature() throws Exception {
    String[] singatures = new String[12];
    singatures[0] = "se.ixvotia.rtslab.chda.SourceSignature,203.0.113.66,*";
    singatures[1] = "se.ixvotia.rtslab.chda.SourceSignature,*,*";
    singatures[2] = "se.ixvotia.rtslab.chda.SourceSignature,203.0.113.66,33319";
    singatures[3] = "se.ixvotia.rtslab.chda.DestinationSignature,*,*";
    singatures[4] = "se.ixvotia.rtslab.chda.DestinationSignature,203.0.113.11,80";
    singatures[5] =
        "se.ixvotia.rtslab.chda.DestinationSignature,203.0.113.11,*";
    singatures[6] =
        "se.ixvotia.rtslab.chda.DestinationSignature,203.0.113.*,80";
    singatures[7] =
        "se.ixvotia.rtslab.chda.DestinationSignature,203.0.113.11,8*";
    singatures[8] =
        "se.ixvotia.rtslab.chda.SourceSignature,203.0.*,33319";
    singatures[9] =
        "se.ixvotia.rtslab.chda.SourceSignature,203.0.113.66,333*";
    singatures[10] = "se.ixvotia.rtslab.chda.SourceSignature,203.0.113.65,*";
    singatures[11] = "se.ixvotia.rtslab.chda.DestinationSignature,203.0.113.66,3";

    WhiteListSignatureDetector ws = new WhiteListSignatureDetector();
    for (int i = 0; i < singatures.length; i++) {
      Signature s = ws.instanciateSignature(singatures[i]);
      ws.addSignature(s);
    }

    // The path is relative, so it resolves against the working directory the test runs from, and
    // the file it names is overwritten.
    ws.saveModel(new File("../conf/whiteListModel.txt"));

    // Reloading replaces the signature list with what was parsed back from the file, so the checks
    // below test each signature's saved text form as well as its matching.
    ws.loadModel(new File("../conf/whiteListModel.txt"));
    String data =
        "11:49:00.204220,11:49:00.222811,1,203.0.113.66,33319,203.0.113.11,80,1069,1239,0";
    String[] d = data.split("\\,");

    ArrayList sigs = ws.getSignatures();
    for (int i = 0; i < sigs.size(); i++) {
      Signature s = (Signature) sigs.get(i);
      boolean value = s.match(d);
      // The split at 10 relies on the file keeping the order in which signatures were added, since
      // both saving and loading go through the list in sequence.
      if (i < 10) {
        assertEquals(true, value);
      } else {
        assertEquals(false, value);
      }
    }
  }

  public static void main(String args[]) {
  }
}
