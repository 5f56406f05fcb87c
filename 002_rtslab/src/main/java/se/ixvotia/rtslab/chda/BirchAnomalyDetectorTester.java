/*
 * Runs an offline anomaly-detection experiment built on a BIRCH cluster tree, with every setting
 * read from a properties file. The constructor loads the properties, creates the configured
 * Transformer by reflection, builds the detector and settles the input, output and model files,
 * plus a prefix that names the output files. test() then optionally loads a saved model and trains
 * on the normal-labelled lines of a training file. It optionally saves the model and scores each
 * testing line by its closest cluster, writing result and alarm files. Finally it collects
 * settings and measurements into two parallel vectors, names and values, for the console and a
 * stats file.
 */
package se.ixvotia.rtslab.chda;

import com.renvevik.log.StreamLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import se.ixvotia.rtslab.clusterers.birch.BirchFramework;
import se.ixvotia.rtslab.clusterers.birch.CFLeaf;
import se.ixvotia.rtslab.util.ArrayUtils;
import se.ixvotia.rtslab.util.PropertiesUtils;
import se.ixvotia.rtslab.util.StatsUtils;
import se.ixvotia.rtslab.util.Util;

import weka.core.Instance;

public class BirchAnomalyDetectorTester {

    /* Objects */
    Properties                     _props;
    /**
     * Turns one comma-split text line into a Weka Instance and, when the data carries labels,
     * reports the label and whether it counts as normal.
     */
    Transformer                    _transformer;
    /**
     * Owns the BIRCH framework that training adds instances to and that testing queries for
     * closest clusters and normality beliefs.
     */
    BirchAnomalyDetector           _bfa;
    BirchFramework                 _bf2;

    /* Options */
    boolean                        _outputClusterFile;
    boolean                        _outputResultFile;
    boolean                        _outputStatsFile;

    /* Data file properties */
    File                           _trainingFile;
    File                           _testingFile;
    File                           _alarmFile;

    /* Algorithm properties */
    String                         _maxNumClusters;
    /**
     * Read from the framework after its init, and used only to build the output prefix.
     */
    double                         _e1;
    double                         _e2;

    /* Other properties */
    String                         _prefix;
    /**
     * Milliseconds, taken as a difference of System.currentTimeMillis values.
     */
    private double                 _trainingTime         = 0.0;
    private int                    _numTrainingInstances = 0;
    private double                 _testingTime          = 0.0;
    private int                    _numTestingInstances  = 0;
    private boolean                _appendStats;
    /**
     * Parallel to _statNames: the value at index k belongs to the name at index k, so every add to
     * one must be matched by an add to the other.
     */
    private Vector<Object>         _stats                = new Vector<Object>();
    private Vector<String>         _statNames            = new Vector<String>();
    private Date                   _now;
    private File                   _statsFile;
    private File                   _outDir;
    private boolean                _arffTrainingFile;
    private boolean                _arffTestingFile;

    /* Stat properties */
    private File                   _modelFileOut;
    private File                   _modelFileIn;
    private String                 _branchingFactor;
    private int                    _notClassified;
    private EvaluationStats        _evaluationStats;

    /* Constructor */
    public BirchAnomalyDetectorTester() throws Exception {

    }

    /**
     * Echoes argv[1] before loading, so fewer than two arguments fail with an index exception. The
     * constructor must finish before test(), because test() relies on the files, the prefix and
     * the detector set here.
     */
    public BirchAnomalyDetectorTester(String[] argv) throws Exception {

        // Load properties from file
        System.out.println(new StringBuffer("Obtaining properties: ").append(argv[1]).toString());
        _props = PropertiesUtils.loadProperties(argv);

        // Load a transformer
        String transformerClassName = _props.getProperty("transformer.class", "");
        // An empty class name is only reported; Class.forName then throws for it on the next line.
        if (transformerClassName.equals(""))
            System.out.println("transformer.class not set");
        Class transformerClass = Class.forName(transformerClassName);
        // The named class needs an accessible no-argument constructor and must implement
        // Transformer, or the cast fails.
        _transformer = (Transformer) transformerClass.newInstance();
        _transformer.init(_props, new StreamLogger(System.out));

        // Create algorithm
        _bfa = new BirchAnomalyDetector();
        _bfa.init(_props, new StreamLogger(System.out));

        // Output directory
        String outDirString = _props.getProperty("birchfm.offline.outDir", System.getProperty("user.dir", ""));
        if (outDirString.equals(""))
            throw new Exception("No outDir specified and no user.dir system property set");
        _outDir = new File(outDirString);
        // isDirectory is also false when the path does not exist, so a missing directory ends the
        // run here too.
        if (!_outDir.isDirectory())
            throw new Exception(_outDir + " should be a directory but is a file");

        // Configure output saves
        _outputClusterFile = new Boolean(_props.getProperty("birchfm.offline.outputClusterFile", "true")).booleanValue();
        _outputResultFile = new Boolean(_props.getProperty("birchfm.offline.outputResultFile", "true")).booleanValue();
        _outputStatsFile = new Boolean(_props.getProperty("birchfm.offline.outputStatsFile", "true")).booleanValue();
        // The default is the agent's.
        _statsFile = new File(_outDir, _props.getProperty("birchfm.offline.statsFile", "results.txt"));
        _appendStats = new Boolean(_props.getProperty("birchfm.offline.outputStats.append", "true")).booleanValue();

        // Configure training and testing files
        String trainingFile = _props.getProperty("birchfm.offline.trainingFile", "");
        String testingFile = _props.getProperty("birchfm.offline.testingFile", "");
        if (!trainingFile.equals(""))
            _trainingFile = new File(trainingFile);
        if (!testingFile.equals(""))
            _testingFile = new File(testingFile);

        // Configure alarm file
        String alarmFile = _props.getProperty("birchfm.offline.alarmFile", "");
        if (!alarmFile.equals(""))
            _alarmFile = new File(alarmFile);

        // Experiment parameters
        _maxNumClusters = _props.getProperty("birchfm.static.maxNumClusters", "");
        // Kept as text because it is only checked for presence and copied into the prefix.
        if (_maxNumClusters.equals(""))
            throw new Exception("birchfm.static.maxNumClusters need to be specified");

        String modelFileIn = _props.getProperty("anomalydetector.modelfilein", "");

        String modelFileOut = _props.getProperty("anomalydetector.modelfileout", "");
        if (!modelFileIn.equals(""))
            _modelFileIn = new File(modelFileIn);
        if (!modelFileOut.equals(""))
            _modelFileOut = new File(modelFileOut);

        // Testing needs either training data or a pretrained model
        if ((_trainingFile == null) && (_modelFileIn == null))
            throw new Exception("No modelFileIn set and no training file. Unable to test without training or pretrained model.");

        String prefixFile = "";

        // Calculate prefixFile
        if (_trainingFile != null)
            prefixFile = Util.removeFileExtension(_trainingFile.getName());
        else
            prefixFile = Util.removeFileExtension(_modelFileIn.getName());

        // Read after _bfa.init so the values reflect the configured framework.
        _e1 = _bfa.getBirchFramework().getE1();
        _e2 = _bfa.getBirchFramework().getE2();

        _branchingFactor = _props.getProperty("birchfm.static.branchingFactor", "");

        // Calculate prefix
        // <date>x<time>x<file>x<maxNumClusters>x<e1>x<e2>x<branchingFactor>
        _now = new java.util.Date();

        // Colons in the time are swapped for dashes so the prefix is usable in file names, for
        // example 14:05:30 becomes 14-05-30.
        _prefix = new StringBuffer(String.valueOf(Util.getDate(_now))).append("x").append(Util.getTime(_now).replace(':', '-')).append("x").append(
                prefixFile).append("x").append(_maxNumClusters).append("x").append(_e1).append("x").append(_e2).append("x").append(
                _branchingFactor).toString();

        // Check if training and test files are arff
        if ((_trainingFile != null) && (_trainingFile.getName().endsWith(".arff")))
            _arffTrainingFile = true;
        else
            _arffTrainingFile = false;
        // The suffix test is case-sensitive, so "data.ARFF" is read as plain comma-separated
        // lines.
        if ((_testingFile != null) && (_testingFile.getName().endsWith(".arff")))
            _arffTestingFile = true;
        else
            _arffTestingFile = false;

        _evaluationStats = new EvaluationStats();
    }

    public void init() throws Exception {

    }

    /**
     * Sequence: load model, train, save model, log settings, dump clusters, test, then collect and
     * write statistics. When a model is loaded and a training file is also given, training adds
     * instances on top of the loaded model.
     */
    public void test() throws Exception {

        System.out.println(new StringBuffer("Start experiment: ").append(_prefix).toString());

        if (_modelFileIn != null)
            loadModel();

        if (_trainingFile != null) {

            System.out.println(new StringBuffer("Training from: ").append(_trainingFile).toString());
            // A loaded model is in test mode.
            _bfa.setTrainingMode(true);
            // The reader is closed only on the normal path; an exception during training leaves it
            // open.
            BufferedReader in_training = new BufferedReader(new FileReader(_trainingFile));
            String line_training = in_training.readLine();

            if (_arffTrainingFile) {
                // A file with no "@data" line makes readLine return null, and trim then throws a
                // NullPointerException.
                while (!line_training.trim().startsWith("@data"))
                    line_training = in_training.readLine();
                line_training = in_training.readLine();
            }

            // Train
            double start_training = System.currentTimeMillis();

            // Counts physical lines, comments and blanks included, starting at 1. With three data
            // lines the loop ends with the count at 4, which is the number printed afterwards.
            int trainingLineCount = 1;
            while (line_training != null) {

                // Lines starting with % and blank lines are skipped but still advance the line
                // count.
                if (!line_training.trim().startsWith("%") && !line_training.trim().equals("")) {

                    // Display load information
                    if (trainingLineCount % 10000 == 0)
                        System.out.print(".");
                    if (trainingLineCount % 100000 == 0)
                        System.out.println(trainingLineCount);

                    // Transform string to Weka instance
                    String[] d = line_training.split("\\,");

                    boolean isNormal;
                    // Has label
                    if (_transformer.isLabelPresent()) {
                        // Labelled data contributes only lines the transformer calls normal; with
                        // no labels every line is treated as normal.
                        isNormal = _transformer.isNormalLabel(_transformer.getLabel(d));
                    } else
                        isNormal = true;

                    // Only add normal training examples
                    if (isNormal) {
                        // Counts only instances actually added, not lines read, which matters for
                        // the per-instance time.
                        _numTrainingInstances++;
                        Instance i = _transformer.transform(d);
                        _bfa.getBirchFramework().addInstance(i);
                    }
                }

                line_training = in_training.readLine();

                trainingLineCount++;
            }

            double end_training = System.currentTimeMillis();
            // Covers reading, transforming and adding, but not opening the file or skipping the
            // ARFF header.
            _trainingTime = end_training - start_training;
            in_training.close();

            System.out.println(trainingLineCount);
        }

        // Save model
        if (_modelFileOut != null)
            saveModel();

        // Switched off even when no training happened, so scoring below always runs outside
        // training mode.
        _bfa.setTrainingMode(false);
        // Settings go in first; testing, training and framework statistics are appended after
        // testing, so both vectors keep that order.
        collectSettings(_statNames, _stats);

        _bfa.getBirchFramework().collectSettings(_statNames, _stats);

        StatsUtils.printStatsMultipleLine(System.out, _statNames, _stats);

        // Output cluster file
        PrintWriter out_result = null;
        if (_outputClusterFile) {
            // Written as a MATLAB .m file: the settings, then the framework's dump of the tree.
            PrintWriter out_clusters = new PrintWriter(new FileWriter(new File(_outDir, _prefix + "_clusters.m")));

            StatsUtils.printStatsMultipleLine(out_clusters, _statNames, _stats);
            out_clusters.println(_bfa.getBirchFramework().dumpTreeMatLab());
            out_clusters.close();
        }

        if (_testingFile != null) {
            // Test
            if (_outputResultFile) {
                // The header line starts with % so it reads as a MATLAB comment; each row then
                // holds cluster number, anomaly belief, true 0/1 value and the instance vector.
                out_result = new PrintWriter(new FileWriter(new File(_outDir, _prefix + "_result.m")));

                StatsUtils.printStatsMultipleLine(out_result, _statNames, _stats);
                out_result.println("%closestClusterNum\tAnomaly_belief\tCorrectAnomalyBelief\tInstance");
            }
            // The testing time includes opening the file and skipping any ARFF header.
            double start = System.currentTimeMillis();
            BufferedReader in = new BufferedReader(new FileReader(_testingFile));
            String line = in.readLine();

            if (_arffTestingFile) {
                while (!line.trim().startsWith("@data"))
                    line = in.readLine();
                line = in.readLine();
            }

            PrintWriter outAlarm = null;
            String label;

            // FileWriter without the append flag, so an existing alarm file is replaced.
            if (_alarmFile != null)
                outAlarm = new PrintWriter(new FileWriter(_alarmFile));

            // Test
            int testingLineCount = 1;
            while (line != null) {

                if (!line.trim().startsWith("%") && !line.trim().equals("")) {

                    if (testingLineCount % 10000 == 0)
                        System.out.print(".");
                    if (testingLineCount % 100000 == 0)
                        System.out.println(testingLineCount);

                    // Counted for every data line, labelled or not; this count also numbers the
                    // alarm lines from 1.
                    _numTestingInstances++;

                    String[] d = line.split("\\,");
                    Instance i = _transformer.transform(d);

                    boolean isNormal;

                    int closestClusterNum = -1;

                    // Every instance is scored against its nearest leaf cluster, and the anomaly
                    // belief is one minus the normality belief, so a normality of 0.8 gives 0.2.
                    CFLeaf closestCluster = _bfa.getBirchFramework().getClosestCluster(i);
                    closestClusterNum = closestCluster.getClusterNum();
                    double anomalyBelief = 1.0 - _bfa.getBirchFramework().getNormalityBelief(i, closestCluster);

                    // Has label
                    label = "NOLABEL";
                    if (_transformer.isLabelPresent()) {
                        label = _transformer.getLabel(d);
                        isNormal = _transformer.isNormalLabel(label);
                    } else
                        isNormal = true;

                    // Add label info to stats
                    _evaluationStats.updateStats(anomalyBelief, label, isNormal);

                    // Output result line
                    if (_outputResultFile)
                        out_result.println(new StringBuffer().append(closestClusterNum).append(" \t").append(anomalyBelief).append(" \t").append(
                                getCorrectAnomalyBelief(isNormal)).append(" \t")
                                .append(ArrayUtils.arrayToStringMatLab(i.toDoubleArray())).toString());
                    // Output to alarm file
                    if (_alarmFile != null) {
                        // Original line followed by score, instance number and window indices
                        outAlarm.println(new StringBuffer(String.valueOf(line)).append(",").append(anomalyBelief).append(",").append(
                                _numTestingInstances).append(",").append(Math.ceil(_numTestingInstances / 10.0)).append(",").append(
                                Math.ceil(_numTestingInstances / 20.0)).append(",").append(Math.ceil(_numTestingInstances / 40.0)).append(",")
                                .append(Math.ceil(_numTestingInstances / 60.0)).append(",").append(Math.ceil(_numTestingInstances / 80.0)).append(
                                        ",").append(Math.ceil(_numTestingInstances / 100.0)).append(",").append(
                                        Math.ceil(_numTestingInstances / 120.0)).append(",").append(Math.ceil(_numTestingInstances / 140.0))
                                .append(",").append(Math.ceil(_numTestingInstances / 160.0)).append(",").append(
                                        Math.ceil(_numTestingInstances / 180.0)).append(",").append(
                                        Math.ceil(_numTestingInstances / 200.0)).append(",").append(Math.ceil(_numTestingInstances / 300.0))
                                .append(",").append(Math.ceil(_numTestingInstances / 400.0)).append(",").append(
                                        Math.ceil(_numTestingInstances / 500.0)).append(",").append(
                                        Math.ceil(_numTestingInstances / 300.0)).toString());

                    }
                }

                line = in.readLine();
                testingLineCount++;
            }
            in.close();

            double end = System.currentTimeMillis();
            // The reader is closed before the end time is taken, so closing is included in the
            // testing time.
            _testingTime = end - start;

            System.out.println(testingLineCount);
            if (_alarmFile != null)
                outAlarm.close();
        }

        // Testing statistics come before training statistics, so the column order differs from the
        // order of execution.
        collectTestingStats(_statNames, _stats);
        collectTrainingStats(_statNames, _stats);

        _bfa.getBirchFramework().collectStats(_statNames, _stats);

        // print this at the end for convenience ...
        StatsUtils.printStatsMultipleLine(System.out, _statNames, _stats);

        // out_result is null whenever there was no testing file, even with result output turned
        // on, hence the second check.
        if (_outputResultFile && out_result != null)
            out_result.close();

        // end
        System.out.println(new StringBuffer("End experiment: ").append(_prefix).toString());

        if (_outputStatsFile) {
            // A names line is written on every run, so in append mode the file alternates a header
            // line and a values line for each experiment.
            PrintWriter out_stats = new PrintWriter(new FileWriter(_statsFile, _appendStats));
            StatsUtils.printNamesSingleLine(out_stats, _statNames);
            StatsUtils.printStatsSingleLine(out_stats, _stats);
            out_stats.close();
        }

    }

    /**
     * Writes the framework state as it stands after training, before test mode is set.
     */
    private void saveModel() throws Exception {
        System.out.println(new StringBuffer("Saving model file ").append(_modelFileOut).toString());
        _bfa.saveModel(_modelFileOut);
    }

    /**
     * Runs before training, so the training file can extend the loaded model.
     */
    private void loadModel() throws Exception {
        System.out.println(new StringBuffer("Loading model file ").append(_modelFileIn).toString());
        _bfa.loadModel(_modelFileIn);
    }

    /**
     * An empty string stands in for each unset file so the name and value vectors stay aligned.
     */
    private void collectSettings(Vector statNames, Vector stats) {

        statNames.add("Date");
        stats.add(Util.getDate(_now));
        statNames.add("Time");
        stats.add(Util.getTime(_now));
        statNames.add("TrainingFile");
        if (_trainingFile != null)
            stats.add(_trainingFile.getName());
        else
            stats.add("");
        statNames.add("TestingFile");
        if (_testingFile != null)
            stats.add(_testingFile.getName());
        else
            stats.add("");
        statNames.add("ModelFileIn");
        if (_modelFileIn != null)
            stats.add(_modelFileIn.getName());
        else
            stats.add("");
        statNames.add("ModelFileOut");
        if (_modelFileOut != null)
            stats.add(_modelFileOut.getName());
        else
            stats.add("");

    }

    private void collectTrainingStats(Vector statNames, Vector stats) {

        statNames.add("#TrainingInstances");
        stats.add(new Integer(_numTrainingInstances));
        statNames.add("TrainingTime");
        stats.add(new Double(_trainingTime));
        statNames.add("TimePerTrainingInstance");
        // The division is in double, so with no training instances it gives NaN or Infinity rather
        // than throwing.
        stats.add(new Double(_trainingTime / _numTrainingInstances));
    }

    private void collectTestingStats(Vector statNames, Vector stats) {

        statNames.add("#TestingInstances");
        stats.add(new Integer(_numTestingInstances));
        statNames.add("TestingTime");
        stats.add(new Double(_testingTime));
        statNames.add("TimePerTestingInstance");
        // The same double division as for training: no testing instances gives NaN instead of an
        // exception.
        stats.add(new Double(_testingTime / _numTestingInstances));

        // Appends the label-based figures gathered by updateStats during testing.
        _evaluationStats.collectStats(statNames, stats);
    }

    /**
     * Encodes the ground truth on the same scale as the anomaly belief: 1 for an anomalous line, 0
     * for a normal one.
     */
    private int getCorrectAnomalyBelief(boolean isNormal) {

        if (isNormal)
            return 0;
        else
            return 1;

    }

    /**
     * argv goes straight to the properties loader, and the constructor echoes argv[1].
     */
    public static void main(String[] argv) throws Exception {
        System.out.println("Init test");
        new BirchAnomalyDetectorTester();
        BirchAnomalyDetectorTester tester = new BirchAnomalyDetectorTester(argv);
        tester.test();
    }

}
