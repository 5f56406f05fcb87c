/*
 * Builds a Birch clusterer from conf/chda.cfg and creates a CF leaf from a weight-1 instance
 * holding 1.0, 2.0 and 3.0. It writes the leaf to t.tmp with Java serialization, reads it back,
 * and prints it before and after.
 */
package se.ixvotia.rtslab;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Properties;

import se.ixvotia.rtslab.clusterers.birch.BirchCFFactory;
import se.ixvotia.rtslab.clusterers.birch.BirchCFLeaf;
import se.ixvotia.rtslab.clusterers.birch.BirchFramework;
import se.ixvotia.rtslab.clusterers.birch.CF;
import se.ixvotia.rtslab.clusterers.birch.CFLeaf;

import weka.core.Instance;

public class SerializableTest {

  private static double[] data = new double[] {1.0, 2.0, 3.0};

  public static void main(String[] args) throws Exception {
    System.out.println("Start");
    Properties file_props = new Properties();
    FileInputStream in = new FileInputStream("conf/chda.cfg");
    file_props.load(in);
    in.close();
    BirchCFFactory cff = new BirchCFFactory();
    BirchFramework bf = new BirchFramework(cff);
    bf.initClusterer(file_props);
    Instance i = new Instance(1, data);
    System.out.println(i);
    CF cf = cff.createCFLeaf(i);
    System.out.println(cf);
    
    FileOutputStream fos = new FileOutputStream("t.tmp");
    ObjectOutputStream oos = new ObjectOutputStream(fos);
    // Writing needs the leaf and every object it references to be Serializable; otherwise
    // writeObject throws NotSerializableException.
    oos.writeObject(cf);
    oos.close();

    FileInputStream fis = new FileInputStream("t.tmp");
    ObjectInputStream ois = new ObjectInputStream(fis);
    CF cf2 = (CF)ois.readObject();
    // The two casts check that the object read back is still a CFLeaf and a BirchCFLeaf; a
    // ClassCastException ends main.
    CFLeaf cf4 = (CFLeaf)cf2;
    BirchCFLeaf cf3 = (BirchCFLeaf)cf2;
    ois.close();
    System.out.println(cf2);
  }

}
