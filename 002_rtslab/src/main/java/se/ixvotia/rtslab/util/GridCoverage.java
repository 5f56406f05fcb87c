package se.ixvotia.rtslab.util;

import com.renvevik.log.LogConstants;
import com.renvevik.log.LogEntry;
import com.renvevik.log.Logger;

import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import se.ixvotia.rtslab.chda.Module;
import se.ixvotia.rtslab.chda.Transformer;

import weka.core.Instance;

/**
 * GridCoverage is a class that can place an instance in a grid-cell
 * in a delta-sized hyper-plane, only remembering the grid cells covered.
 *
 */
public class GridCoverage implements Module, LogConstants {
	Transformer _transformer;
	
	private String _transformerClass;

	private Properties _cfg;

	double[] middle;

	HashMap map;

	public GridCoverage() {
	}

	/**
	 * A main method.
	 */
	public static void main(String[] args) throws Exception {
		double[] weights = { 0.5, 0.5, 0.5 };
		double[] inst1 = { 1, 1, 1 };
		double[] inst2 = { 1, 0, 0.5 };
		double[] inst3 = { 0, 0, 1.5 };

		GridCoverage gc = new GridCoverage();
		// With thresholds 0.5, {1,1,1} prints 7, {1,0,0.5} prints 5 (since 0.5 is not below 0.5),
		// and {0,0,1.5} prints 1.
		System.out.println(gc.computeKey(inst1, weights));
		System.out.println(gc.computeKey(inst2, weights));

		System.out.println(gc.computeKey(inst3, weights));

	}

	public void init(Properties cfg, Logger log) throws Exception {
		_cfg = cfg;
		_transformerClass = _cfg.getProperty("transformer.class",
				"se.ixvotia.rtslab.chda.DefaultTransformer");

		// The transformer class is read from config and falls back to DefaultTransformer.
		_transformer = (Transformer) Class.forName(_transformerClass)
				.newInstance();
		_transformer.init(cfg, log);

		double[] max = _transformer.getMaxValues();
		_transformer.getMinValues();
		double[] weights = _transformer.getWeights();

		middle = new double[max.length];
		for (int i = 0; i < middle.length; i++) {
			// The threshold for each dimension is half its weight, e.g. a weight of 0.5 gives
			// 0.25.
			middle[i] = weights[i] / 2;
		}

		map = new HashMap();

	}

	/**
	 * add currently works like a filter, not adding instance to any buffer that
	 * will next be sent to next module in the chain of modules.
	 */
	public void add(Instance inst) throws Exception {
		 long hp = computeKey(inst.toDoubleArray(), middle);
		 Long key = new Long(hp);
		 // The map is used as a set, so only the number of distinct cells is kept.
		 map.put(key, null);
	}
	
	/**
	 * One bit per dimension with the first dimension in the highest bit; a bit is 1 when the value
	 * is at or above its threshold. Only middle.length values of in are read, and beyond 64
	 * dimensions the earliest bits shift out.
	 */
	public long computeKey(double[] in, double[] middle) throws Exception {
		long key = 0;
		for (int i = 0; i < middle.length; i++) {
			key = (key << 1) + (in[i] < middle[i] ? 0 : 1);
		}

		return key;
	}

	/**
	 * stop method dummy, as no buffer in this module.
	 */
	public void stop() throws Exception {
		// Do nothing
	}


	/**
	 * reconfigure method dummy, as nothing to reconfigure in this module.
	 */
	public void reconfigure(Properties cfg, Logger log) throws Exception {
		// Do nothing
	}

	/**
	 * start method dummy, as no buffer in this module.
	 */
	public void start() throws Exception {
		// Do nothing
	}

	/**
	 * logStatistics method
	 */
	public void logStatistics(Logger log) throws Exception {
			}

	/* (non-Javadoc)
	 * @see se.ixvotia.rtslab.chda.Module#collectStats()
	 */
	public void collectStats(Vector sNames, Vector sValues) {
		sNames.add("GridMapSize");
		// The number of distinct grid cells covered so far.
		sValues.add(new Integer(map.size()));
				
		sNames.add("GridMiddleElements");
		sValues.add(ArrayUtils.arrayToCommaString(middle));

	}

	/**
	 * Name of module.
	 * 
	 * @return name
	 */
	public String getName() {
		return "GridCoverage";
	}

	public void logProgress(Logger _log,long periodStartTime, long periodEndTime) {
		
		try {
			String text = "Progress:\t" + getName() + "\t" + periodEndTime + "\t" +
				(periodEndTime-periodStartTime) + "\t" + map.size() + 
				"\t(Time (ms), periodLength, mapSize, middleElements)";
		_log.log(new LogEntry(_log,"",text,"",INFO));
		} catch (Exception e){
			System.out.println("ERROR in SingleFileDataSource.logProgress() "+e.getMessage());			
			e.printStackTrace(System.out);
		}
		
	}

}
