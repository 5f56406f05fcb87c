/*
 * Adapts a BirchGridClusterer to the anomaly-detector and module interfaces. init builds the
 * clusterer from properties, and afterwards training, detection, mode switching, sensitivity and
 * statistics all delegate to it. Models are saved and loaded as text through the clusterer's write
 * and read, and reconfigure can trigger either one through a command property.
 */
package se.ixvotia.rtslab.chda;

import com.renvevik.log.LogConstants;
import com.renvevik.log.LogEntry;
import com.renvevik.log.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.Vector;

import se.ixvotia.rtslab.clusterers.birch.BirchCFFactory;
import se.ixvotia.rtslab.clusterers.birchgrid.BirchGridClusterer;
import se.ixvotia.rtslab.util.StatsUtils;

import weka.core.Instance;
import weka.core.Instances;

public class BirchGridAnomalyDetector implements AnomalyDetector, Module,
		LogConstants {

	/**
	 * Set in init; used here only for the model load and save messages.
	 */
	private Logger _log;
	private BirchGridClusterer m_clusterer;

	private boolean _DEBUG = false;

	public void setTrainingMode(boolean trainingMode) throws Exception {
		if (trainingMode) {
			m_clusterer.setTrainingMode();
		} else {
			m_clusterer.setTestMode();
		}
	}

	public boolean isTrainingMode() {
		return m_clusterer.isTrainingMode();
	}

	/**
	 * Maps sensitivity linearly onto e1, where 0 gives 2 and 1 gives 0, with e2 always one above
	 * e1. For example, 0.75 gives e1 0.5 and e2 1.5.
	 */
	public void setSensitivity(double sensitivity) throws Exception {
		double e1 = 2.0 * (1.0 - sensitivity); // Purely linear
		// function
		// between 0 and 2 for now
		double e2 = e1 + 1.0;
		m_clusterer.setE1(e1);
		m_clusterer.setE2(e2);
	}

	/**
	 * Inverts setSensitivity from e1 alone, so e2 has no effect on the result; e1 0.5 gives back
	 * 0.75.
	 */
	public double getSensitivity() throws Exception {
		return 1 - m_clusterer.getE1() / 2.0; // Purely linear function
		// between 0 and 2 for now
	}

	/**
	 * Train anomaly detector using a set of instances
	 */
	public void train(Instances instances) throws Exception {
		m_clusterer.buildClusterer(instances);
	}

	/**
	 * Train anomaly detector using one instance
	 */
	public void train(Instance instance) throws Exception {
		// Adds a single instance incrementally, unlike the batch build above.
		m_clusterer.addInstance(instance);
	}

	/**
	 * Test instance
	 */
	public ADResult detect(Instance instance) throws Exception {
		return m_clusterer.getBFResult(instance);
	}

	/**
	 * Load instance of anomaly detection model from file
	 * 
	 */
	public void loadModel(File f) throws Exception {
		_log.log(new LogEntry(_log, "",
				"Loading anomalyModel from file " + f.toString(), "", INFO));
		// Only names ending in .txt are read; any other name fails with an exception before the
		// file is opened.
		if (isTextFile(f)) {
			BufferedReader reader = new BufferedReader(new FileReader(f));
			// The reader is closed even when reading the model throws.
			try { m_clusterer.read(reader); } finally { reader.close(); }
		} else {
			throw new Exception("Binary models not implemented");
		}
	}

	/**
	 * Save model to file
	 */
	public void saveModel(File f) throws Exception {
		_log.log(new LogEntry(_log, "", "Saving Birch model to file "
				+ f.toString() + "...", "", INFO));
		long startTime = System.currentTimeMillis();
		// Uses the same .txt rule as loading, so only models saved under a .txt name can be loaded
		// back.
		if (isTextFile(f)) {
			PrintWriter writer = new PrintWriter(new BufferedWriter(
					new FileWriter(f)));
			m_clusterer.write(writer);
			writer.flush();
			writer.close();
			long endTime = System.currentTimeMillis();
			_log.log(new LogEntry(_log, "", "Saving Birch model finsihed in "
					+ (endTime - startTime) + " ms", "", INFO));
		} else {
			throw new Exception("Binary models not implemented");
		}
	}

	/**
	 * Check if file is a text file or binary file
	 * 
	 * @param f
	 * @return true if text file, else (binary) false
	 */
	private boolean isTextFile(File f) {
		if (f.getName().endsWith(".txt")) {
			return true;
		}
		return false;
	}

	/**
	 * Get human readable cluster strings from clusterer
	 */
	private String getClusterStrings() {
		return m_clusterer.getClusterStrings();
	}

	/**
	 * Get the underlying Birch grid clusterer
	 * 
	 * @return BirchGridClusterer
	 */
	public BirchGridClusterer getBirchFramework() {
		return m_clusterer;
	}

	/*
	 * Module functions
	 * 
	 * ================
	 */
	public void init(Properties props, Logger log) throws Exception {
		// Must run before any other method, because every delegate uses the clusterer created
		// here; the logger is stored only after the clusterer initialises.
		m_clusterer = new BirchGridClusterer(new BirchCFFactory());
		m_clusterer.init(props, log);
		_log = log;
	}

	public void start() throws Exception {

	}

	public void reconfigure(Properties props, Logger log) throws Exception {
		// Clusterer settings are updated first, so a model saved by the command below already
		// reflects them.
		m_clusterer.reconfigure(props, log);
		if (props.containsKey("chda.command")) {
			String cmd = props.getProperty("chda.command").trim();
			// When chda.command is present, chda.command.argument must also be set, because it is
			// trimmed without a null check; unknown commands are ignored after the
			// reconfiguration.
			String arg = props.getProperty("chda.command.argument").trim();
			if (cmd.equalsIgnoreCase("saveBirchModel")) {
				saveModel(new File(arg));
			} else if (cmd.equalsIgnoreCase("loadBirchModel")) {
				loadModel(new File(arg));
			}
		}
	}

	public void stop() throws Exception {

	}

	@Override
	public void logStatistics(Logger log) throws Exception {
		Vector statNames = new Vector();
		Vector stats = new Vector();
		m_clusterer.collectStats(statNames, stats);
		StatsUtils.printStatsMultipleLine(log, statNames, stats);
		if (_DEBUG) {
			System.out.println(m_clusterer.getClusterStrings());

		}
	}

	@Override
	public void collectStats(Vector statNames, Vector stats) throws Exception {
		m_clusterer.collectStats(statNames, stats);

	}

	@Override
	public void logProgress(Logger log, long nrProcessed, long queueSize) {
		m_clusterer.logProgress(log, nrProcessed, queueSize);
	}

	@Override
	public String getName() {
		return "BirchAnomalyDetector";
	}
}
