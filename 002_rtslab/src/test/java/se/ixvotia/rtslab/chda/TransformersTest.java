/*
 * Feeds each transformer one record in its own format and checks the scaled values, attribute
 * count, feature names and label it produces. The session test sends one record through three
 * transformers with the same selector. Its first flag is false, leaving 11 attributes. The other
 * tests cover the KDD record format and plain numeric input with and without a label.
 */
package se.ixvotia.rtslab.chda;

import com.renvevik.log.Logger;
import com.renvevik.log.StreamLogger;

import java.io.ByteArrayOutputStream;
import java.util.Properties;

import junit.framework.TestCase;

import weka.core.Instance;

/**
 * Each transformer on a record of its format.
 */
public class TransformersTest extends TestCase {

    /**
     * A session record whose last field, attack, is its label and must not count as normal.
     */
    private static final String SESSION =
        "2004-02-10 03:14:12.345678,2004-02-10 03:15:02.345678,1,10.0.5.9,4444,192.168.202.2,80,950000,120,1,attack";

    /**
     * Log output goes to an in-memory buffer that no test reads.
     */
    private final Logger _log = new StreamLogger(new ByteArrayOutputStream());

    /**
     * Turns alternating key and value strings into Properties; an odd-length array throws on the
     * last key.
     */
    private Properties settings(String[] props) {
        Properties p = new Properties();
        for (int i = 0; i < props.length; i += 2) p.setProperty(props[i], props[i + 1]);
        return p;
    }

    /**
     * Only the first flag is false, which leaves the time out of the instances.
     */
    private static final String DROP_TIME =
        "{false,true,true,true,true,true,true,true,true,true,true,true}";

    public void testSessionTransformersScaleAndNameSelectedFeatures() throws Exception {
        Transformer[] ts = new Transformer[] {
            new Transformer1(), new TransformerSC2(), new TransformerSC3() };
        // TransformerSC3, at index 2, reads its own format file; the other two share the plain
        // session format.
        for (int i = 0; i < ts.length; i++) {
            ((Module) ts[i]).init(settings(new String[] {
                "transformer.dataformatFile", i == 2 ? "../conf/sc3DataSetDef.arff" : "../conf/dataSetDef.arff",
                "transformer.serverPortFiles", "{../conf/server_ports.txt}",
                "transformer.selector", DROP_TIME,
                "transformer.normalLabel", "normal" }), _log);
            String[] record = SESSION.split(",");
            Instance inst = ts[i].transform(record);
            assertEquals(11, inst.numAttributes());
            // The two timestamps are 50 s apart, so 50000 ms over 60000 gives about 0.833.
            assertEquals(50000.0 / 60000, inst.value(0), 1e-9); // length, time dropped
            // The 950000 source bytes of the record come out as 0.95.
            assertEquals(0.95, inst.value(8), 1e-9);            // source bytes
            assertEquals("length", ts[i].getPositionName(0));
            assertEquals("srcbytes", ts[i].getPositionName(8));
            assertFalse(ts[i].isNormalLabel(ts[i].getLabel(record)));
        }
        // TransformerSC3 maps server port 80 to its id 4 of 5
        assertEquals(0.8, ts[2].transform(SESSION.split(",")).value(7), 1e-9);
    }

    public void testKddTransformer() throws Exception {
        KDDTransformer t = new KDDTransformer();
        t.init(settings(new String[] { "transformer.dataformatFile", "../conf/kddDataSetDef.arff" }), _log);
        String record = "30000,udp,http,SF,500000,0,0,0,0,0,0,1,0,0,0,0,0,0,0,0,0,0,"
            + "511,1,0,0,0,0,1,0,0,255,1,1,0,0,0,0,0,0,0,normal.";
        Instance inst = t.transform(record.split(","));
        assertEquals(41, inst.numAttributes());
        // 30000 in field 0 and 500000 in field 4 both come out as 0.5.
        assertEquals(0.5, inst.value(0), 1e-9);
        assertEquals(0.5, inst.value(4), 1e-9);
        assertTrue(t.isNormalLabel(t.getLabel(record.split(","))));
        try {
            // A three-field record is too short, so transform must throw.
            t.transform("1,udp,http".split(","));
            fail();
        } catch (Exception e) {
        }
    }

    public void testPlainNumberTransformers() throws Exception {
        Transformer2Dlabel t2 = new Transformer2Dlabel();
        t2.init(new Properties(), _log);
        // Two numeric fields become two attributes; the trailing label adds none.
        Instance xy = t2.transform("0.25,3,attack".split(","));
        assertEquals(2, xy.numAttributes());
        assertEquals(3.0, xy.value(1), 0);
        DefaultTransformer d = new DefaultTransformer();
        d.init(new Properties(), _log);
        // The third value, -1.5, comes out unchanged.
        assertEquals(-1.5, d.transform("1,2,-1.5".split(",")).value(2), 0);
    }
}
