/*
 * Runs one offline anomaly-detection experiment driven by a properties file. The constructor reads
 * the settings and builds a transformer and a BIRCH-based detector. test() then optionally loads a
 * model, trains on the normal lines of a CSV or ARFF file, optionally saves the model, and scores
 * each line of a testing file. Each scored instance is bucketed green, yellow or red by its
 * anomaly belief and, when labels exist, counted per label in ClassStats. Names and values are
 * appended in step to two parallel vectors, which are printed to the console and written into
 * MATLAB-style cluster and result files and a single-line stats file, all named with one shared
 * prefix.
 */
package se.ixvotia.rtslab.chda;

import com.renvevik.log.StreamLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import se.ixvotia.rtslab.clusterers.birch.BirchFramework;
import se.ixvotia.rtslab.clusterers.birch.CFLeaf;
import se.ixvotia.rtslab.util.ArrayUtils;
import se.ixvotia.rtslab.util.PropertiesUtils;
import se.ixvotia.rtslab.util.StatsUtils;
import se.ixvotia.rtslab.util.Util;

import weka.core.Instance;

public class BirchAnomalyDetectorTesterOld {
	Properties _props;
	/**
	 * Turns a comma-split input line into a weka Instance and reports whether a label is present
	 * and whether it is normal; its concrete class comes from the transformer.class property.
	 */
	Transformer _transformer;
	/**
	 * Wraps the BIRCH framework that is trained, scored against, and saved or loaded as a model.
	 */
	BirchAnomalyDetector _bfa;
	BirchFramework _bf2;
	boolean _outputClusterFile;
	boolean _outputResultFile;
	boolean _outputStatsFile;

	File _trainingFile;
	File _testingFile;
	File _alarmFile;
	/**
	 * Kept as the raw property string; it is only checked for being non-empty and then written
	 * into the prefix.
	 */
	String _maxNumClusters;
	/**
	 * Thresholds read from the framework after the detector's init; here they are used only to
	 * build the experiment prefix.
	 */
	double _e1;
	double _e2;

	/**
	 * Shared stem of all generated file names and of the start and end console lines; it is built
	 * once in the constructor, so every file from one run carries the same timestamp.
	 */
	String _prefix;

	// Statistics

	// Timing
	private double _trainingTime = 0;
	/**
	 * Counts only lines actually added to the model, that is, lines labelled normal, or every line
	 * when the transformer has no label.
	 */
	private int _numTrainingInstances = 0;
	private double _testingTime = 0;
	/**
	 * Counts every non-comment, non-blank testing line, labelled or not.
	 */
	private int _numTestingInstances = 0;

	// Quality
	private int _numRed = 0;
	/**
	 * Green, yellow and red count beliefs at or below 0, strictly between 0 and 1, and at or above
	 * 1. TP/TN/FN/FP split green and red by label, and REST is raised together with yellow, so the
	 * two always match.
	 */
	private int _numYellow = 0;
	private int _numGreen = 0;
	private int _numTP = 0;
	private int _numTN = 0;
	private int _numFN = 0;
	private int _numFP = 0;
	private int _numREST = 0;

	private boolean _appendStats;
	/**
	 * Parallel lists: the value at index i in _stats belongs to the name at index i in _statNames,
	 * so names and values must always be added in pairs and in the same order.
	 */
	private Vector _stats = new Vector();
	private Vector _statNames = new Vector();
	/**
	 * Taken once so that the prefix and the Date and Time settings agree.
	 */
	private Date _now;
	private File _statsFile;

	private File _outDir;

	private boolean _arffTrainingFile;
	private boolean _arffTestingFile;
	private File _modelFileOut;
	private File _modelFileIn;
	private String _branchingFactor;
	private int _notClassified;
	/**
	 * Maps each label string seen during testing to its ClassStats; filled lazily by
	 * updateClassificationStats.
	 */
	private HashMap map = new HashMap();

	public BirchAnomalyDetectorTesterOld() throws Exception {

	}

	/**
	 * Reads every setting from the properties given by argv and fails early unless the transformer
	 * class can be loaded, the output directory is a directory, birchfm.static.maxNumClusters is
	 * set, and there is either a training file or an input model.
	 */
	public BirchAnomalyDetectorTesterOld(String[] argv) throws Exception {
		System.out.println("Obtaining properties: " + argv[1]);
		_props = PropertiesUtils.loadProperties(argv);
		String transformerClassName = _props.getProperty("transformer.class",
				"");
		if (transformerClassName.equals("")) {
			System.out.println("transformer.class not set");
		}
		// The transformer needs an accessible no-argument constructor, because it is created
		// reflectively.
		Class transformerClass = Class.forName(transformerClassName);
		_transformer = (Transformer) transformerClass.newInstance();
		_transformer.init(_props, new StreamLogger(System.out));

		// The detector is initialised before e1 and e2 are read below, because those values come
		// from its framework.
		_bfa = new BirchAnomalyDetector();
		_bfa.init(_props, new StreamLogger(System.out));

		// Defaults to the working directory. The stats file and the generated .m files go here,
		// but the alarm file and the model files are used as given.
		String outDirString = _props.getProperty("birchfm.offline.outDir",
				System.getProperty("user.dir", ""));
		if (outDirString.equals("")) {
			throw new Exception(
					"No outDir specified and no user.dir system property set");
		}
		_outDir = new File(outDirString);
		if (!_outDir.isDirectory()) {
			throw new Exception
					(_outDir + " should be a directory but is a file");
		}

		_outputClusterFile = Boolean.valueOf(_props.getProperty(
				"birchfm.offline.outputClusterFile", "true")).booleanValue();
		_outputResultFile = Boolean.valueOf(_props.getProperty(
				"birchfm.offline.outputResultFile", "true")).booleanValue();
		_outputStatsFile = Boolean.valueOf(_props.getProperty(
				"birchfm.offline.outputStatsFile", "true")).booleanValue();
		// The default is the agent's.
		_statsFile = new File(_outDir, _props
				.getProperty("birchfm.offline.statsFile", "results.txt"));
		// With append set to true, each run adds a header line and a value line to the existing
		// stats file instead of replacing it.
		_appendStats = Boolean.valueOf(
				_props.getProperty("birchfm.offline.outputStats.append", "true"))
				.booleanValue();

		String trainingFile = _props.getProperty("birchfm.offline.trainingFile",
				"");
		String testingFile = _props
				.getProperty("birchfm.offline.testingFile", "");
		if (!trainingFile.equals("")) {
			_trainingFile = new File(trainingFile);
		}
		if (!testingFile.equals("")) {
			_testingFile = new File(testingFile);
		}
		String alarmFile = _props
				.getProperty("birchfm.offline.alarmFile", "");
		if (!alarmFile.equals("")) {
			_alarmFile = new File(alarmFile);
		}

		_maxNumClusters = _props.getProperty("birchfm.static.maxNumClusters",
				"");
		if (_maxNumClusters.equals("")) {
			throw new Exception
					("birchfm.static.maxNumClusters need to be specified");
		}

		String modelFileIn = _props.getProperty(
				"anomalydetector.modelfilein", "");
		String modelFileOut = _props.getProperty(
				"anomalydetector.modelfileout", "");
		if (!modelFileIn.equals("")) {
			_modelFileIn = new File(modelFileIn);
		}
		if (!modelFileOut.equals("")) {
			_modelFileOut = new File(modelFileOut);
		}

		// Testing needs either a fresh training pass or a pretrained model; a testing file alone
		// is not enough.
		if ((_trainingFile == null) && (_modelFileIn == null)) {
			throw new Exception("No modelFileIn set and no training file. " +
					"Unable to test without training or pretrained model.");
		}

		String prefixFile = "";
		if (_trainingFile != null) {
			prefixFile = Util.removeFileExtension(_trainingFile.getName());
		} else {
			prefixFile = Util.removeFileExtension(_modelFileIn.getName());
		}
		_e1 = _bfa.getBirchFramework().getE1();
		_e2 = _bfa.getBirchFramework().getE2();
		_branchingFactor = _props.getProperty("birchfm.static.branchingFactor",
				"");

		_now = new Date();
		// Fields are joined with x in this order: date, time with colons turned into dashes, data
		// name, max clusters, e1, e2 and branching factor. For example, 50 clusters, e1 0.5, e2
		// 1.5 and branching factor 10 end the prefix with x50x0.5x1.5x10.
		_prefix = new StringBuffer().append(Util.getDate(_now)).append("x")
				.append(Util.getTime(_now).replace(':', '-')).append("x")
				.append(prefixFile).append("x")
				.append(_maxNumClusters)
				.append("x").append(_e1).append("x")
				.append(_e2).append("x").append(_branchingFactor).toString();

		if ((_trainingFile != null) && _trainingFile.getName().endsWith(".arff")) {
			_arffTrainingFile = true;
		} else {
			_arffTrainingFile = false;
		}
		if ((_testingFile != null) && _testingFile.getName().endsWith(".arff")) {
			_arffTestingFile = true;
		} else {
			_arffTestingFile = false;
		}
	}

	public void init() throws Exception {

	}

	/**
	 * Runs the experiment in a fixed order: load model, train, save model, switch to test mode,
	 * record settings, dump clusters, score the testing file, then collect and write stats.
	 * Settings are collected before scoring so the cluster and result files can start with them.
	 */
	public void test() throws Exception {
		System.out.println("Start experiment: " + _prefix);
		if (_modelFileIn != null) {
			loadModel();
		}

		if (_trainingFile != null) {

			System.out.println("Training from: " + _trainingFile);
			// A loaded model is in test mode.
			_bfa.setTrainingMode(true);

			BufferedReader in_training = new BufferedReader(new FileReader
					(_trainingFile));
			String line_training = in_training.readLine();
			if (_arffTrainingFile) {
				// Skips the ARFF header; the line after @data is the first data line.
				while (!line_training.trim().startsWith("@data")) {
					line_training = in_training.readLine();
				}
				line_training = in_training.readLine();
			}

			double start_training = System.currentTimeMillis();
			// Counts every line read after the header, including comments and blanks, and starts
			// at 1, so the final printed value is one more than the number of lines read.
			int trainingLineCount = 1;
			while (line_training != null) {
				if (!line_training.trim().startsWith("%") &&
						!line_training.trim().equals("")) {
					if (trainingLineCount % 10000 == 0) {
						System.out.print(".");
					}
					if (trainingLineCount % 100000 == 0) {
						System.out.println(trainingLineCount);
					}
					String[] fields = line_training.split("\\,");

					// Only instances labelled normal are learned; without labels, every line is
					// treated as normal.
					boolean isNormal = false;
					if (_transformer.isLabelPresent()) {
						isNormal = _transformer
								.isNormalLabel(_transformer.getLabel(fields));
					} else {
						isNormal = true;
					}
					if (isNormal) {
						_numTrainingInstances++;
						Instance instance = _transformer.transform(fields);
						// Instances go straight into the framework rather than through the
						// detector, which was put into training mode above.
						_bfa.getBirchFramework().addInstance(instance);
					}
				}
				trainingLineCount++;
				line_training = in_training.readLine();
			}
			double end_training = System.currentTimeMillis();
			_trainingTime = end_training - start_training;

			in_training.close();
			System.out.println(trainingLineCount);
		}

		if (_modelFileOut != null) {
			saveModel();
		}
		// Test mode is set even when nothing was trained, so a loaded model is scored as it is.
		_bfa.setTrainingMode(false);

		// Settings are collected once and reused as the header of the console output, the cluster
		// file and the result file; the later stats are appended to the same vectors.
		collectSettings(_statNames, _stats);
		_bfa.getBirchFramework().collectSettings(_statNames, _stats);
		StatsUtils.printStatsMultipleLine(System.out, _statNames, _stats);

		PrintWriter out_result = null;

		if (_outputClusterFile) {
			PrintWriter out_clusters = new PrintWriter(new FileWriter(new File(
					_outDir, _prefix + "_clusters.m")));
			StatsUtils.printStatsMultipleLine(out_clusters, _statNames, _stats);
			// The .m file gets the settings followed by the framework's MATLAB dump of the tree.
			out_clusters.println(_bfa.getBirchFramework().dumpTreeMatLab());
			out_clusters.close();
		}

		if (_testingFile != null) {
			if (_outputResultFile) {
				out_result = new PrintWriter(new FileWriter(new File(_outDir,
						_prefix + "_result.m")));
				StatsUtils.printStatsMultipleLine(out_result, _statNames, _stats);
				out_result
						.println("%closestClusterNum\tAnomaly_belief\t" +
								"CorrectAnomalyBelief\tInstance");
			}
			// Timing starts before the file is opened and the header is skipped, and it ends after
			// the loop, so it includes reading and all output writing.
			double start = System.currentTimeMillis();
			BufferedReader in = new BufferedReader(new FileReader(_testingFile));
			String line = in.readLine();
			if (_arffTestingFile) {
				while (!line.trim().startsWith("@data")) {
					line = in.readLine();
				}
				line = in.readLine();
			}
			PrintWriter outAlarm = null;
			if (_alarmFile != null) {
				outAlarm = new PrintWriter(new FileWriter(_alarmFile));
			}
			int testingLineCount = 1;
			while (line != null) {
				if (!line.trim().startsWith("%") &&
						!line.trim().equals("")) {
					if (testingLineCount % 10000 == 0) {
						System.out.print(".");
					}
					if (testingLineCount % 100000 == 0) {
						System.out.println(testingLineCount);
					}
					_numTestingInstances++;
					String[] fields = line.split("\\,");
					boolean isNormal;
					Instance instance = _transformer.transform(fields);

					int closestClusterNum = -1;
					// Belief comes from the nearest leaf cluster: anomaly belief is one minus the
					// normality belief against that cluster, so a normality of 0.3 gives 0.7.
					CFLeaf closestCluster = _bfa.getBirchFramework()
							.getClosestCluster(instance);
					closestClusterNum = closestCluster.getClusterNum();
					double anomalyBelief = 1 - _bfa.getBirchFramework()
							.getNormalityBelief(instance, closestCluster);

					// First calculate stats based on label if present
					if (_transformer.isLabelPresent()) {
						String label = _transformer.getLabel(fields);
						isNormal = _transformer.isNormalLabel(label);
						updateClassificationStats(anomalyBelief, label, isNormal);
					} else {
						// Without a label, every instance counts as normal, so greens become TN
						// and reds become FP.
						isNormal = true;
					}
					// Calculate stats based on anomaly belief
					updateQualityStats(anomalyBelief, isNormal);

					if (_outputResultFile) {
						// Writes one row per instance separated by space and tab: cluster number,
						// anomaly belief, expected belief (0 for normal, 1 for anomalous), and the
						// instance values in MATLAB array form.
						out_result.println(new StringBuffer().append(closestClusterNum)
								.append(" \t").append(anomalyBelief).append
										(" \t" +
												"").append(getCorrectAnomalyBelief
										(isNormal))
								.append(" \t").append
										(ArrayUtils.arrayToStringMatLab
												(instance.toDoubleArray())).
								toString());
					}

					if (_alarmFile != null) {
						// Echoes the raw input line with the belief, the running instance count,
						// and that count divided by a series of divisors and rounded up. For
						// example, the 25th instance gets 3 for 10, 2 for 20, and 1 for every
						// divisor from 40 up.
						outAlarm.println(new StringBuffer().append(line).append(",")
								.append(anomalyBelief).append(",").
								append(_numTestingInstances).append(",")
								.append(Math.ceil(_numTestingInstances / 10.0))
								.append(",").append(Math.ceil
								(_numTestingInstances / 20.0)).append
								(",").append(Math.ceil(_numTestingInstances / 40.0)).append(",")
								.append(Math.ceil(_numTestingInstances / 60.0)).append(",")
								.append(Math.ceil(_numTestingInstances / 80.0)).append(",")
								.append(Math.ceil(_numTestingInstances / 100.0)).append(",")
								.append(Math.ceil(_numTestingInstances / 120.0)).append(",")
								.append(Math.ceil(_numTestingInstances / 140.0)).append(",")
								.append(Math.ceil(_numTestingInstances / 160.0)).append(",")
								.append(Math.ceil(_numTestingInstances / 180.0)).append(",")
								.append(Math.ceil(_numTestingInstances / 200.0)).append(",")
								.append(Math.ceil(_numTestingInstances / 300.0)).append(",")
								.append(Math.ceil(_numTestingInstances / 400.0)).append(",")
								.append(Math.ceil(_numTestingInstances / 500.0)).append(",")
								.append(Math.ceil(_numTestingInstances / 300.0)).toString());
					}
				}
				testingLineCount++;
				line = in.readLine();
			}
			in.close();
			double end = System.currentTimeMillis();
			_testingTime = end - start;
			System.out.println(testingLineCount);
			if (_alarmFile != null) {
				outAlarm.close();
			}
		}

		// Testing stats come before training and framework stats, then one block per label in
		// HashMap iteration order, which is not fixed. This order also sets the column order in
		// the stats file.
		collectTestingStats(_statNames, _stats);
		collectTrainingStats(_statNames, _stats);
		_bfa.getBirchFramework().collectStats(_statNames, _stats);
		Iterator keys = map.keySet().iterator();
		System.out.println("0");
		while (keys.hasNext()) {
			System.out.println("1");
			String key = (String) keys.next();
			ClassStats classStats = (ClassStats) map.get(key);
			classStats.collectStats(_statNames, _stats);
		}
		StatsUtils.printStatsMultipleLine(System.out, _statNames, _stats);

		// The result file is only opened when a testing file is given
		if (_outputResultFile && out_result != null) {
			out_result.close();
		}

		System.out.println("End experiment: " + _prefix);

		if (_outputStatsFile) {
			// Names and values are written as one line each, so the header line is repeated on
			// every appended run.
			PrintWriter out_stats = new PrintWriter(new FileWriter
					(_statsFile, _appendStats));
			StatsUtils.printNamesSingleLine(out_stats, _statNames);
			StatsUtils.printStatsSingleLine(out_stats, _stats);
			out_stats.close();
		}
	}

	/**
	 * Counts one outcome for the instance's label. A belief at or below 0 is a normal verdict and
	 * one at or above 1 is an anomaly verdict; the outcome is true when the verdict matches
	 * isNormal and false otherwise, and any belief in between counts as unclassified. For example,
	 * an anomalous label with belief 1.0 is true, with 0.0 false, and with 0.5 unclassified.
	 */
	private void updateClassificationStats
			(double anomalyBelief, String label, boolean isNormal) {
		ClassStats stats;
		// A ClassStats is created the first time a label is seen and reused afterwards.
		if (map.containsKey(label)) {
			stats = (ClassStats) map.get(label);
		} else {
			stats = new ClassStats(label);
			map.put(label, stats);
		}
		if (isNormal) {
			// No anomaly
			if (anomalyBelief <= 0) {
				// No misclassification
				stats.increaseTrueClassification();
			} else if (anomalyBelief >= 1) {
				// False alarm
				stats.increaseFalseClassification();
			} else {
				stats.increaseNoClassification();
			}
		} else { // Anomaly
			if (anomalyBelief <= 0) { // Should have detected anomaly, FN
				stats.increaseFalseClassification();
			} else if (anomalyBelief >= 1) { // Anomaly detected, TP
				stats.increaseTrueClassification();
			} else {
				stats.increaseNoClassification();
			}
		}

	}

	private void saveModel() throws Exception {
		System.out.println("Saving model file " + _modelFileOut);
		_bfa.saveModel(_modelFileOut);
	}

	/**
	 * Called before training, so a training file then extends the loaded model.
	 */
	private void loadModel() throws Exception {
		System.out.println("Loading model file " + _modelFileIn);
		_bfa.loadModel(_modelFileIn);
	}

	/**
	 * Records where the data came from; absent files are written as empty strings, so the column
	 * count stays the same from run to run.
	 */
	private void collectSettings(Vector statNames, Vector stats) {
		statNames.add("Date");
		stats.add(Util.getDate(_now));
		statNames.add("Time");
		stats.add(Util.getTime(_now));
		statNames.add("TrainingFile");
		if (_trainingFile != null) {
			stats.add(_trainingFile.getName());
		} else {
			stats.add("");
		}
		statNames.add("TestingFile");
		if (_testingFile != null) {
			stats.add(_testingFile.getName());
		} else {
			stats.add("");
		}
		statNames.add("ModelFileIn");
		if (_modelFileIn != null) {
			stats.add(_modelFileIn.getName());
		} else {
			stats.add("");
		}
		statNames.add("ModelFileOut");
		if (_modelFileOut != null) {
			stats.add(_modelFileOut.getName());
		} else {
			stats.add("");
		}
	}

	private void collectTrainingStats(Vector statNames, Vector stats) {
		statNames.add("#TrainingInstances");
		stats.add(new Integer(_numTrainingInstances));
		statNames.add("TrainingTime");
		stats.add(new Double(_trainingTime));
		statNames.add("TimePerTrainingInstance");
		// Milliseconds per instance. With no training instances, this double division gives NaN
		// when no training ran (0/0) or Infinity when training ran, rather than throwing.
		stats.add(new Double((_trainingTime) / _numTrainingInstances));
	}

	private void collectTestingStats(Vector statNames, Vector stats) {
		statNames.add("#TestingInstances");
		stats.add(new Integer(_numTestingInstances));
		statNames.add("TestingTime");
		stats.add(new Double(_testingTime));
		statNames.add("TimePerTestingInstance");
		// Gives NaN when there was no testing file, because both the time and the count stay 0.
		stats.add(new Double((_testingTime) / _numTestingInstances));
		statNames.add("#Green");
		stats.add(new Integer(_numGreen));
		statNames.add("#Yellow");
		stats.add(new Integer(_numYellow));
		statNames.add("#Red");
		stats.add(new Integer(_numRed));
		statNames.add("#TP");
		stats.add(new Integer(_numTP));
		statNames.add("#TN");
		stats.add(new Integer(_numTN));
		statNames.add("#FN");
		stats.add(new Integer(_numFN));
		statNames.add("#FP");
		stats.add(new Integer(_numFP));
		statNames.add("#REST");
		stats.add(new Integer(_numREST));
	}

	/**
	 * Expected belief from the label, 0 for normal and 1 for anomalous, written next to the
	 * computed belief in the result file.
	 */
	private int getCorrectAnomalyBelief(boolean isNormal) {
		if (isNormal) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * Uses the same thresholds as updateClassificationStats but updates the global counters.
	 * Beliefs strictly between 0 and 1 add nothing to TP, TN, FN or FP; for example, 0.4 only
	 * raises yellow and REST.
	 */
	private void updateQualityStats(double anomalyBelief, boolean isNormal) {
		// Clear cases first

		if (anomalyBelief <= 0) { // No anomaly
			_numGreen++;
			if (isNormal) { // Labelled normal and no anomaly
				_numTN++;
			} else { // Anomaly labelled but no anomaly
				_numFN++;
			}
		} else if (anomalyBelief >= 1) { // Anomaly
			_numRed++;
			if (isNormal) { // Labelled normal but anomaly
				_numFP++;
			} else { // Anomaly labelled and anomaly
				_numTP++;
			}
		} else { // Cases when one may assume that there was anomaly or not...
			_numYellow++;
			_numREST++;
		}

	}

	public static void main(String[] argv) throws Exception {
		System.out.println("Init test");
		BirchAnomalyDetectorTesterOld tester = new BirchAnomalyDetectorTesterOld();
		tester = new BirchAnomalyDetectorTesterOld(argv);
		tester.test();
	}

}
