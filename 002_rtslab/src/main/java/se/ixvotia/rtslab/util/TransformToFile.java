/*
 * Reads comma-separated records from standard input and passes each record's fields to a
 * Transformer named by the transformer.class property. The result goes to standard output as a
 * comma-separated line of doubles. Lines beginning with # or %, and empty lines, are copied
 * through unchanged; any line whose transform throws goes to the error file named by -E instead.
 * init must be called before run: it loads the properties from -P, creates the transformer and
 * records the error file.
 */
package se.ixvotia.rtslab.util;

import com.renvevik.log.StreamLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Properties;

import se.ixvotia.rtslab.chda.Transformer;

public class TransformToFile {

    private Properties _props;

    private String _errorFile;

    private Transformer _transformer;

    public void init(String[] commandLineArgs) throws Exception {
        try {
            System.err.println("Obtaining properties: " + Util.getOption('P', commandLineArgs));
            _props = PropertiesUtils.loadProperties(commandLineArgs);
            String transformerClass = _props.getProperty("transformer.class", "");
            // Only a message is printed here. The empty class name then makes Class.forName throw,
            // which leads to the help text below.
            if (transformerClass.equals("")){
                System.out.println("transformer.class not set");
            }
            _transformer = (Transformer) Class.forName(transformerClass).newInstance();
            _transformer.init(_props, new StreamLogger(System.err));
            _errorFile = Util.getOption('E', commandLineArgs);
            if (_errorFile == "") {
                throw new Exception("unexpected parameters");
            }
        } catch (Exception e) {
            printHelp();
            throw e;
        }
    }

    private void printHelp() {
        System.err.println("Reads from stdin and writes to stdout");
        System.err.println("Usage:");
        System.err.println("se.ixvotia.rtslab.util.TranformToFile");
        System.err.println("-P propertyfile");
        System.err.println("-E errorfile");
    }

    public void run() throws Exception {
        // input
        System.err.println("Read data from std in¨");
        BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
        // output
        PrintWriter pw = new PrintWriter(System.out);
        // Opened before reading, so the error file is created or emptied even if no line fails.
        PrintWriter pwErr = new PrintWriter(new FileWriter(new File(_errorFile)));

        String line = br.readLine();

        String[] fieldArray;
        int i = 0;
        while (line != null) {
            i++;
            // Unlike Util.isComment, a line beginning with // is not passed through; it goes to
            // the transformer.
            if (line.startsWith("#") || line.startsWith("%") || line.equals("")) {
                pw.println(line);
            } else {
                fieldArray = line.split("\\,");
                // A failed transform affects only its own line: the raw line goes to the error
                // file and processing continues.
                try {
                    write(_transformer.transform(fieldArray).toDoubleArray(),pw);
                } catch (Exception e) {
                    pwErr.println(line);
                }
            }
            line = br.readLine();
        }
        br.close();
        pw.close();
        pwErr.close();
        // i counts every line read, including passed-through and failed ones.
        System.err.println("Num lines processed:" + i);
    }


    private void write(double[] arr, PrintWriter pw) {
        pw.println(ArrayUtils.arrayToCommaString(arr));
    }

    public static void main(String[] args) throws Exception {
        TransformToFile e = new TransformToFile();
        e.init(args);
        e.run();
    }
}
