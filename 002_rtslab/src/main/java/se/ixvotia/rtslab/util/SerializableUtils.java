/*
 * Writes and reads a double array as a length-prefixed sequence on object streams, with -1
 * standing for null. read must see exactly what write produced, at the same stream position.
 */
package se.ixvotia.rtslab.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializableUtils {

    public static void write(ObjectOutputStream out, double[] arr) throws IOException {
        if (arr == null) {
            // -1 marks null, so an empty array, written as length 0, reads back as empty rather
            // than null.
            out.writeInt(-1);
        } else {
            out.writeInt(arr.length);
            for (int i = 0; i < arr.length; i++) {
                out.writeDouble(arr[i]);
            }
        }
    }

    public static double[] read(ObjectInputStream in) throws IOException {
        double[] arr;
        // Any negative length other than -1 makes the array allocation throw.
        int l = in.readInt();
        if (l == -1) {
            arr = null;
        } else {
            arr = new double[l];
            for (int i = 0; i < l; i++) {
                arr[i] = in.readDouble();
            }
        }
        return arr;
    }
}
