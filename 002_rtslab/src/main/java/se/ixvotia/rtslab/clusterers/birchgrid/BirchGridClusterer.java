/*
 * Incremental clustering over a tree of BGNode objects: in training mode instances are fed one at
 * a time into the tree, and in test mode each instance gets its closest cluster and a normality
 * belief between 0 and 1. The objects data, settings and statistics hold the threshold, mode
 * flags, tuning values and counters, and are handed to every node through init, so nodes and this
 * class share them. init must run before addInstance, and training mode must be on. When an update
 * throws BirchGridRebuildConditionException, the threshold is raised by one step, every leaf
 * cluster is reinserted into a fresh tree, and the instance is retried. write and read store the
 * state as text lines in a fixed order, and reconfigure applies property changes and commands
 * while the clusterer is running.
 */
package se.ixvotia.rtslab.clusterers.birchgrid;

import com.renvevik.log.LogConstants;
import com.renvevik.log.LogEntry;
import com.renvevik.log.Logger;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import se.ixvotia.rtslab.chda.Module;
import se.ixvotia.rtslab.clusterers.birch.BConstants;
import se.ixvotia.rtslab.clusterers.birch.BFResult;
import se.ixvotia.rtslab.clusterers.birch.BirchCF;
import se.ixvotia.rtslab.clusterers.birch.CF;
import se.ixvotia.rtslab.clusterers.birch.CFData;
import se.ixvotia.rtslab.clusterers.birch.CFFactory;
import se.ixvotia.rtslab.clusterers.birch.CFLeaf;
import se.ixvotia.rtslab.clusterers.birch.ClusterFilter;
import se.ixvotia.rtslab.clusterers.birch.ClustererModeException;

import weka.clusterers.AbstractClusterer;
import weka.core.Instance;
import weka.core.Instances;
import weka.core.OptionHandler;

/**
 * This class implements the Birch clustering algorithm
 */

public class BirchGridClusterer extends AbstractClusterer implements Module,
		BConstants, OptionHandler, CFData, LogConstants {

	//==========START CONSTANTS======

	public static String VERSION = "v040525";

	//==========START MEMBERS======
	/**
	 * Tree representation of the cluster feature
	 */

	protected BGNode m_CFTree = null;

	/**
	 * Holds the current threshold, the training-mode and reset flags, e1/e2, and the zero and
	 * weights vectors used to seed each root leaf. read replaces this object before it builds the
	 * new tree.
	 */
	protected BGData data = new BGData();
	protected BGSettings settings = new BGSettings();

	/**
	 * Creates the CF leaves for the tree. read replaces it with a new instance of the class named
	 * in the stream, then links it back to this object through setCFData.
	 */
	protected CFFactory m_cff = null; //set by constructor or read

	/**
	 * Counters passed to every node through init. collectStats and logProgress report them, and
	 * init, rebuildTree and filterAllClusters reset or add to some of them.
	 */
	protected BGStatistics statistics = new BGStatistics();

	private Logger m_logger;

	/**
	 * Stores only the factory. Settings stay at their defaults until init is called, and
	 * addInstance refuses to work until init has set data.m_resetDone.
	 */
	public BirchGridClusterer(CFFactory cff) {
		m_cff = cff;
	}

	/**
	 * Not implemented.
	 *
	 * @param data
	 *            the Instances to be used for training
	 * @exception Exception
	 *                always
	 */
	public void buildClusterer(Instances data) throws Exception {
		// Batch building is not supported, so training must go through addInstance one instance at
		// a time.
		throw new Exception("Method not implemented");
	}

	/**
	 * Not implemented.
	 *
	 * @param instance
	 *            the instance to be assigned to a cluster
	 * @exception Exception
	 *                always
	 */
	public int clusterInstance(Instance instance) throws Exception {
		throw new Exception("Method not implemented");
	}

	/**
	 * Add an Instance to the clusterer.
	 *
	 * @param instance
	 *            the instance to be added
	 * @exception Exception
	 *                if instance could not be added successfully
	 */
	public void addInstance(Instance instance) throws Exception {
		// Each pass that ends in a rebuild has already raised the threshold by one step, so the
		// retry uses a coarser tree. For example, with threshold 0 and step 0.001, one failed pass
		// leaves the threshold at 0.001 before the second attempt.
		boolean success = false;

		//retry until the instance is added without a rebuild in between
		while (!success) {
			success = addInstance2(instance);
		}
	}

	/**
	 * Adds the instance once; returns false if the tree had to be rebuilt instead.
	 */
	public boolean addInstance2(Instance instance) throws Exception {
		if (settings.m_debug) {
			System.out.println("BirchGridClusterer.addInstance2: "
					+ instance + ": "+statistics.m_numberOfClusters+": ");
		}
		boolean success = false;
		// Both mode checks run before any tree exists, so a clusterer that is not ready throws
		// without creating a root.
		if (!data.m_trainingMode) {
			throw new ClustererModeException("You need to set training mode");
		}
		if (!data.m_resetDone) {
			throw new Exception(
					"You need to initilize the clusterer before using it");

		}
		try {

			// The root is created on first use as an empty leaf, seeded with data.zero,
			// data.weights and the middle values computeMiddleValues derives from them.
			// rebuildTree and read seed their new roots the same way.
			if (m_CFTree == null) {
				m_CFTree = new BGNodeLeaf();
				m_CFTree
						.init(data.zero, m_CFTree.computeMiddleValues(
								data.zero, data.weights), data.weights, null,
								m_cff, data, settings, statistics, null, -1);
			}

			// update returns the root to keep from now on, and it may be a different node than
			// before, so the field must be reassigned each time.
			m_CFTree = m_CFTree.update(instance);
			success = true;
			// The debug dump prints the root and then every leaf in MatLab-style text, followed by
			// the total cluster count.
			if (settings.m_debug){
				StringBuffer text = new StringBuffer();
				m_CFTree.dumpTreeMatLab(text, -1);
				text.append("\n\n");
				Iterator i = m_CFTree.getAllLeafs().values().iterator();
				while(i.hasNext()){
					BGNodeLeaf leaf = (BGNodeLeaf)i.next();
					leaf.dumpTreeMatLab(text, -1);
				}
				System.out.println(text+"\nNumClusters "+m_CFTree.getAllClusters().size());
			}
			
		} catch (BirchGridRebuildConditionException e) {
			updateThreshold();
			rebuildTree();
		}
		return success;
	}

	/**
	 * updates the threshold to another value
	 */
	private void updateThreshold() throws Exception {
		// init defaults simpleThresholdUpdate to false. Unless the property turns it on, the first
		// rebuild condition ends addInstance with this exception instead of growing the threshold.
		if (settings.m_simpleThresholdUpdate) {
			//no fancy agressive things to speed up birch has been done
			data.m_threshold += settings.m_thresholdStep;

		} else
			throw new Exception("Only simple threshold update implemented");
	}

	/**
	 * Rebuilds the CF tree by reinserting all clusters of the old tree.
	 */
	private void rebuildTree() throws Exception {
        // The iterator is taken from the old tree before the field is replaced, so the old leaves
        // and their clusters can still be read while the new tree is built.
        Iterator allLeafs = m_CFTree.getAllLeafs().values().iterator();
		m_CFTree = null;
		m_CFTree = new BGNodeLeaf();
		m_CFTree.init(data.zero, m_CFTree.computeMiddleValues(data.zero, data.weights), data.weights, null,m_cff,data,settings, statistics, null, -1);

		// The count is cleared because every old cluster goes through update again below.
		statistics.m_numberOfClusters = 0;
		while(allLeafs.hasNext()){
			Object o = allLeafs.next();
			BGNodeLeaf leaf = (BGNodeLeaf)o;
			// Whole cluster features are reinserted, not the original instances. Under the raised
			// threshold, nearby features can therefore end up together in the new tree.
			for(int i=0;i<leaf.m_numCFs;i++){
				m_CFTree =m_CFTree.update(leaf.m_CFs[i]);
			}
		}

		statistics.m_numberRebuilds++;
	}

	/**
	 * Test if instance match.
	 *
	 * @param inst
	 *            the instance to be tested
	 * @return the result holding the closest cluster and the normality belief
	 * @exception Exception
	 *                if instance could not be tested successfully
	 */
	public BFResult getBFResult(Instance inst) throws Exception, ClustererModeException {

		// Results are only given in test mode with an existing tree, and only testLinearMode 0
		// produces one. Modes 1 and 2 and any other value throw.
		if (!data.m_trainingMode) {
			if (m_CFTree == null) {
				throw new Exception(
						"No CF Tree exist Train clusterer before testing.");
			}
			BFResult result = new BFResult();
			if (settings.m_testLinearMode == 0) {
				CFLeaf closestCF = getClosestCluster(inst);
				result.setClosestCF(closestCF);
				// The belief is measured against the cluster that was just found, read back from
				// the result.
				double nb = getNormalityBelief(inst, result.getClosestCF());
				result.setNormalityBelief(nb);
				result.setData(inst.toDoubleArray());
                if (settings.m_debug) {
                    System.out.println(result);
                }
                return result;
			} else if (settings.m_testLinearMode == 1) {
				throw new Exception("Linear mode not implemented");
			} else if (settings.m_testLinearMode == 2) {
				throw new Exception("Linear mode not implemented");
			} else {
				throw new Exception(
						"BirchFramwork: unknown setting of testLinearMode "
								+ settings.m_testLinearMode);
			}

		} else {
			throw new ClustererModeException(
					"Calls to clusterInstance is not allowed in training mode, set test mode for clusterer");
		}
	}

	/**
	 * Calculates the normality belief for instance with respect to a given cluster feature
	 * @param instance Instance in consideration
	 * @param cf Cluster feature in consideration
	 * @return double normality belief for instance with respect to the cluster feature
	 */
	public double getNormalityBelief(Instance instance, CFLeaf cf) {
		return match(cf, instance, data.m_e1, data.m_e2);
	}

	/** Determines the cluster given
	 *
	 * @param cf
	 * @param instance
	 * @param e1
	 * @param e2
	 * @return The belif that it is similare to this
	 */
	public double match(CFLeaf cf, Instance instance, double e1, double e2) {
		// The belief is piecewise linear in distance: 1 up to a = r*e1, 0 from b = r*e2 on, and
		// falling linearly in between. Example: r=2, e1=1, e2=3 gives a=2 and b=6, so distance 4
		// gives 1-(4-2)/(6-2)=0.5. With the default e1=e2=1, a equals b and the result is just 1
		// or 0.
		double r, distance, a, b;
		if (cf == null) {
			// With no cluster the distance is Double.MAX_VALUE, which is at least any finite b, so
			// the belief comes out 0.
			distance = Double.MAX_VALUE;
		} else {
			distance = cf.distance(instance);
		}

		// Either the global threshold or the cluster's own radius sets the scale r.
		// thresholdAsRadius is read by setTestingSettings.
		if (settings.m_thresholdAsRadius) {
			r = data.m_threshold;
		} else {
			// A null cluster has no radius; its infinite distance gives belief 0 below.
			r = (cf == null) ? 0 : cf.getRadius();
		}

		a = r * e1;
		b = r * e2;
		if (distance <= a) {
			// The cluster is marked as still useful whenever it gets a belief above 0, in this
			// branch and in the linear one.
			cf.stillConsideredUsefulNormality();
			return 1;
		} else if (distance >= b) {
			return 0;
		} else {
			cf.stillConsideredUsefulNormality();
			return 1 - ((distance - a) / (b - a));
		}
	}

	/**
	 * getClosestCluster
	 *
	 * @param instance
	 *            the instance to be clustered
	 * @return the closest cluster leaf
	 * @exception Exception
	 *                if no tree exists or the search fails
	 */
	public CFLeaf getClosestCluster(Instance instance) throws Exception {

		if (m_CFTree == null) {
			throw new ClustererModeException(
					"No CF Tree exist. Train clusterer before testing.");
		}
		// The search is done by the root node. Its result object supplies the closest leaf
		// cluster.
		CFLeaf foundClusterFeature = m_CFTree.clusterInstance(instance)
				.getClosestCluster();
		return foundClusterFeature;
	}

	/**
	 * Builds one line per cluster entry in every leaf, in leaf-map iteration order. A tree must
	 * exist.
	 */
	public String getClusterStrings() {
        Iterator allLeafs = m_CFTree.getAllLeafs().values().iterator();
		String res = "";
        while(allLeafs.hasNext()){
			BGNodeLeaf leaf = (BGNodeLeaf)allLeafs.next();
			for(int i=0;i<leaf.m_numCFs;i++){
				res+=leaf.m_CFs[i].toString()+"\n";
			}
		}
		return res;
	}

	/**
	 * Writes the Cluster state to stream.
	 *
	 * @param out
	 *            the PrintWriter that wrapps the actual stream.
	 * @exception Exception
	 *                if stream could not be written successfully
	 */
	public void write(PrintWriter out) throws Exception {
		// The header is name|VERSION, which read checks. The lines that follow are data, settings,
		// statistics, the factory class name, the cluster count and then one line per cluster, and
		// read expects them in exactly this order.
		out.println(getName()+ Character.toString('|')+VERSION);
		out.println(data.toStringRepresenation());
		out.println(settings.toStringRepresenation());
		out.println(statistics.toStringRepresenation());
		out.println(m_cff.getClass()
				.getName());
		Vector v = m_CFTree.getAllClusters();
		out.println(v.size());
		Iterator iter = v.iterator();
		CF cf;
		while (iter.hasNext()) {
			cf = (CF) iter.next();
			out.println(cf.toStringRepresenation());
		}

	}

	/**
	 * Reads the stream into Cluster state.
	 *
	 * @param in
	 *            the BufferedReader that wrapps the actual stream.
	 * @exception Exception
	 *                if stream could not be read successfully
	 */
	public void read(BufferedReader in) throws Exception {
		// All old state is dropped before parsing, so a stream that fails part way leaves the
		// clusterer without a tree.
		m_CFTree = null;
		data = new BGData();
		settings = new BGSettings();
		statistics = new BGStatistics();
		String version = in.readLine();
		// Only the header BirchGridClusterer|v040525 is accepted. Any other header throws at the
		// end.
		if (version.equals(getName()+ Character.toString('|')+"v040525")) {

			String dataString = in.readLine();
			data.parseFromString(dataString);
			settings.parseFromString(in.readLine());
			statistics.parseFromString(in.readLine());
			// reset runs on each object right after it is parsed, before the tree is rebuilt from
			// it.
			data.reset();
			settings.reset();
			statistics.reset();
			String cffName = in.readLine();
			// The factory is rebuilt by reflection through Class.newInstance, so the named class
			// needs an accessible no-argument constructor.
			Class  cffClass = Class.forName(cffName);
			m_cff = (CFFactory) cffClass.newInstance();
			m_cff.setCFData(this);

			int numClusters = Integer.parseInt(in.readLine());

            m_CFTree = new BGNodeLeaf();
			m_CFTree.init(data.zero, m_CFTree.computeMiddleValues(
					data.zero, data.weights), data.weights, null,
					m_cff, data, settings, statistics, null, -1);

			// Clusters are inserted again through update rather than restored as a structure, so
			// the tree shape follows from the loaded threshold and settings.
			for (int i = 0; i < numClusters; i++) {
				CFLeaf cf = m_cff.createCFLeaf();
				String cfString = in.readLine();
				cf.parseFromString(cfString);

                m_CFTree = m_CFTree.update(cf);

			}
		}else{
			throw new Exception("BirchFramework: unknown  version");
		}
	}

	/**
	 * Returns the number of clusters.
	 *
	 * @return the number of clusters generated for a training dataset.
	 * @exception Exception
	 *                if number of clusters could not be returned successfully
	 */
	public int numberOfClusters() throws Exception {
		return m_CFTree.getNumClusters();
	}

    /**
     * Sets the logger, drops any tree and loads all settings from props. data.m_resetDone is set
     * only at the end, so if any parse or check throws, addInstance keeps refusing to run.
     */
    public void init(Properties props, Logger log) throws Exception{
		m_logger = log;
		m_CFTree = null;
		data.init(props, log);
        //m_cff is not configued through props
		data.m_trainingMode = Boolean.valueOf(props.getProperty("birchfm.dynamic.trainingmode", "true"));
		settings.m_maxNumClusters = Integer.parseInt(props.getProperty("birchfm.static.maxNumClusters", "100"));
		settings.m_branchingFactor = Integer.parseInt(props.getProperty("birchfm.static.branchingFactor", "20"));
		settings.m_startThreshold = Double.parseDouble(props.getProperty("birchfm.static.startThreshold", "0"));
		settings.m_debug = Boolean.valueOf(props.getProperty("birchfm.static.debug", "false"));

		settings.m_simpleThresholdUpdate = Boolean.valueOf(props.getProperty("birchfm.static.simpleThresholdUpdate", "false"));
		settings.m_thresholdStep = Double.parseDouble(props.getProperty("birchfm.static.thresholdStep", "0.001"));

	    settings.m_absorbConditionChoice = Integer.parseInt(props.getProperty("birchfm.static.absorbConditionChoice", "1"));
        // absorbConditionChoice defaults to 1 but must be 2. The property therefore has to be set
        // to 2 explicitly, or init always throws here.
        if(settings.m_absorbConditionChoice != 2){
            throw new Exception("For now, BirchGridClusterer assumes absorbcondition 2 is used since searchwidth is 2,1*threshold");
        }
		settings.m_distanceChoice = Integer.parseInt(props.getProperty("birchfm.static.distanceChoice", "1"));
		settings.m_nonLeafClosestCFChoice = Integer.parseInt(props.getProperty("birchfm.static.nonLeafClosestCFChoice", "1"));

		settings.m_testLinearMode = Integer.parseInt(props.getProperty("birchfm.dynamic.testLinearMode", "0"));
		settings.m_clustersPerLeaf = Integer.parseInt(props.getProperty("birchfm.dynamic.clustersPerLeaf", "20"));


		// The factory gets this object as its CFData, through which getDistanceChoice,
		// getAbsorbConditionChoice and getStoreDataInClusters expose the settings loaded above.
		m_cff.setCFData(this);

		//member variables states
		statistics.m_numberOfClusters = 0;
		statistics.m_numberSplits = 0;
		statistics.m_numberRebuilds = 0;
		statistics.m_numMergeCalls = 0;
        statistics.m_numAddCalls = 0;
        statistics.m_numDistanceCFCalls = 0;
        statistics.m_numDistanceInstanceCalls = 0;
        statistics.m_numClustersFiltered = 0;
		// Training starts from startThreshold, which is 0 by default. After that the threshold
		// changes only through rebuilds or the setThreshold command.
		data.m_threshold = settings.m_startThreshold;

		setTestingSettings(props);

		data.m_resetDone = true;

    }

	/**
	 * These values might be needed when reconfigured when testing.
	 */
	public void setTestingSettings(Properties props) {
		// With both defaults at 1, match cuts off sharply at r: belief 1 at or within r, 0 beyond
		// it.
		data.m_e1 = Double.parseDouble(props.getProperty("birchfm.dynamic.e1", "1"));
		data.m_e2 = Double.parseDouble(props.getProperty("birchfm.dynamic.e2", "1"));
		settings.m_thresholdAsRadius = Boolean.valueOf(props.getProperty("birchfm.static.thresholdAsRadius","false"));

	}
    
    public void start() throws Exception{
    }

    public void reconfigure(Properties props, Logger log) throws Exception{

		// Each block applies only keys that are present. Any other setting keeps its value.
		if (props.containsKey("birchfm.dynamic.trainingmode")) {
			boolean trainingMode = Boolean.valueOf(props.getProperty("birchfm.dynamic.trainingmode")).booleanValue();

			if (trainingMode) {
				setTrainingMode();
			} else {
				setTestMode();
			}
		}
		if (props.containsKey("birchfm.dynamic.testLinearMode")) {
			settings.m_testLinearMode = Integer.parseInt(props.getProperty("birchfm.dynamic.testLinearMode"));
		}
		if (props.containsKey("birchfm.static.maxNumClusters")) {
			int newValue = Integer.parseInt(props.getProperty("birchfm.static.maxNumClusters"));
			// A smaller value is still applied after the warning; only the setting
			// changes here.
			if (newValue >= settings.m_maxNumClusters) {
				settings.m_maxNumClusters = newValue;
			} else {
				m_logger.log(new LogEntry(m_logger,
											"",
											"Are you certain you wanted to reconfigure max number of clusters decreasing",
											"",
											WARNING));
				settings.m_maxNumClusters = newValue;
			}
		}

		if (props.containsKey("birchfm.static.thresholdStep")) {
			settings.m_thresholdStep = Double.parseDouble(props.getProperty("birchfm.static.thresholdStep"));
		}

		if (props.containsKey("birchfm.dynamic.e1")) {
			data.m_e1 = Double.parseDouble(props.getProperty("birchfm.dynamic.e1"));
		}

		if (props.containsKey("birchfm.dynamic.e2")) {
			data.m_e2 = Double.parseDouble(props.getProperty("birchfm.dynamic.e2"));
		}
		// chda.command runs one maintenance action, and an unrecognized command is ignored.
		// rebuild reinserts all clusters without raising the threshold. setThreshold changes the
		// threshold without rebuilding, so existing clusters are left as they are.
		if (props.containsKey("chda.command")) {
			String cmd = props.getProperty("chda.command").trim();
			String args = props.getProperty("chda.command.argument","").trim();
			if (cmd.equalsIgnoreCase("rebuild")) {
				rebuildTree();
			}else if (cmd.equalsIgnoreCase("filterAllClusters")) {
				filterAllClusters(ClusterFilter.getInstance(args));
			}else if (cmd.equalsIgnoreCase("setAllNumUsed")) {
				setAllNumUsed(Integer.parseInt(args));

			}else if (cmd.equalsIgnoreCase("setAllTimeAccessedNow")) {
				setAllTimeAccessedToNow();
			}else if (cmd.equalsIgnoreCase("setAllTimeAccessedTo")) {
				setAllTimeAccessedTo(Long.parseLong(args));
			}else if (cmd.equalsIgnoreCase("setThreshold")) {
				data.m_threshold = Double.parseDouble(args);
			}

		}
    }
	
	/**
	 * help function for CHDA
	 */
	private void setAllNumUsed(int v)throws Exception{
        // Applies the value to every cluster the root reports. A tree must exist.
        Iterator i = m_CFTree.getAllClusters().iterator();
		while(i.hasNext()){
			CF cf = (CF)i.next();
			cf.setNumUsed(v);
		}
	}	
	/**
	 * help function for CHDA
	 */
	private void setAllTimeAccessedToNow()throws Exception{
		setAllTimeAccessedTo(System.currentTimeMillis());
	}
	/**
	 * help function for CHDA
	 */
	private void setAllTimeAccessedTo(long time)throws Exception{
        Iterator i = m_CFTree.getAllClusters().iterator();
		while(i.hasNext()){
			CF cf = (CF)i.next();
			cf.setTimeAccessed(time);
		}
	}
	/**
	 * help function for CHDA
	 */
	public void filterAllClusters(ClusterFilter filter)throws Exception{
		// Filtered clusters are counted here and added to statistics.m_numClustersFiltered once at
		// the end.
		int numFiltered=0;
        //Use a clone iterator instead.
        Iterator allLeafs = ((HashMap)m_CFTree.getAllLeafs().clone()).values().iterator();
		
		while(allLeafs.hasNext()){
			Object o = allLeafs.next();
			BGNodeLeaf leaf = (BGNodeLeaf)o;

            // Indices are walked from the last to the first, so removing entry i does not move any
            // entry that has not been checked yet, if removeCluster shifts later entries down.
            for(int i=(leaf.m_numCFs-1);i>=0;i--){
                if(filter.filter(this,leaf, i , settings, data, statistics)){
                    leaf.removeCluster(i);
                    numFiltered++;
                }
            }
		}
		statistics.m_numClustersFiltered += numFiltered;
	}

    public void stop() throws Exception{

    }

    public void logStatistics(Logger log) throws Exception{
		

    }
    
    /**
	 * Logging current time, elapsed time, numClusters, threshold and tree statistics.
	 */
    public void logProgress(Logger log, long previousTimestamp, long currentTimestamp){
        // Writes one tab-separated progress line whose column order is spelled out by the legend
        // at its end. The leaf and root-children columns are 0 when there is no tree, and the
        // root-children column is also 0 when the root is a leaf.
        long periodLength = currentTimestamp-previousTimestamp;
		log.log(new LogEntry(log,
								"",
								new StringBuffer("Progress:\t")
									.append(getName())
									.append("\t")
									.append(currentTimestamp)
									.append("\t")
									.append(periodLength)
									.append("\t")
									.append(statistics.m_numberOfClusters)
									.append("\t")
									.append(data.m_threshold)
									.append("\t")
									.append(statistics.m_numberRebuilds)
									.append("\t")
									.append(statistics.m_numClustersFiltered)
                                    .append("\t")
                                    .append(m_CFTree == null ? 0 : m_CFTree.getAllLeafs().size())
                                    .append("\t")
                                    .append(m_CFTree == null || m_CFTree.isLeaf() ? 0 : ((BGNodeInternal)m_CFTree).getChildren().size())
                                    .append("\t")
									.append(statistics.m_numIncreasedLeafSize)
                                    .append("\t")
                                    .append(statistics.m_sumReturnedClosestNodeLeafs)
                                    .append("\t")
                                    .append(statistics.m_findClosestsNodeLeafsCalls)
									.append("\t(Time (ms), periodLength,NumClusters, Threshold, #Rebuilds, #Filtered, #Leafs, #RootChildren, #IncreasedLeafSize, SumReturnedClosestNodeLeafs, #FindClosestsNodeLeafsCalls)")
                                    .toString(),
									"",
									INFO));
	}

    /**
     * Names and values are appended in pairs, so the two vectors stay index-aligned. Callers must
     * pass vectors they expect to grow by one entry per setting.
     */
    public void collectSettings(Vector statNames, Vector stats){

        statNames.add("BF VERSION");
		stats.add(new String(VERSION));

        statNames.add("TrainingMode");
		stats.add(new Boolean (data.m_trainingMode));

        statNames.add("Max#Clusters");
		stats.add(new Integer(settings.m_maxNumClusters));
		
        statNames.add("E1");
		stats.add(new Double(data.m_e1));

        statNames.add("E2");
		stats.add(new Double(data.m_e2));

        statNames.add("BranchingFactor");
		stats.add(new Integer(settings.m_branchingFactor));

        statNames.add("SimpleTresholdUpdate");
		stats.add(new Boolean(settings.m_simpleThresholdUpdate));

        statNames.add("ThresholdStep");
		stats.add(new Double(settings.m_thresholdStep));

        statNames.add("ThresholdAsRadius");
		stats.add(new Boolean(settings.m_thresholdAsRadius));

        statNames.add("RandomizedBatchMode");
		stats.add(new Boolean(settings.m_randomizedBatchMode));

        statNames.add("StoreDataInClusters");
		stats.add(new Boolean(settings.m_storeDataInClusters));

        statNames.add("AbsorbConditionChoice");
		stats.add(new Integer(settings.m_absorbConditionChoice));
        
        statNames.add("DistanceChoice");
		stats.add(new Integer(settings.m_distanceChoice));

        statNames.add("NonLeafClosestCFChoice");
		stats.add(new Integer(settings.m_nonLeafClosestCFChoice));

        statNames.add("TestLinearMode"); 
		stats.add(new Integer(settings.m_testLinearMode));

    }
    
    /**
	 * Collects statistics about the tree and its clusters.
	 */
    public void collectStats(Vector statNames, Vector stats)throws Exception{

        // Appends name/value pairs, index-aligned like collectSettings, with counters first and
        // then histograms and depth figures computed from the current tree.
        statNames.add("Threshold");
		stats.add(new Double(data.m_threshold));

        statNames.add("#Rebuilds");
		stats.add(new Integer(statistics.m_numberRebuilds));

		statNames.add("#Merges");
		stats.add(new Double(statistics.m_numMergeCalls));

		statNames.add("#Splits");
		stats.add(new Double(statistics.m_numberSplits));

		statNames.add("#Adds");
		stats.add(new Double(statistics.m_numAddCalls));

		statNames.add("#Distance(CF)");
		stats.add(new Double(statistics.m_numDistanceCFCalls));

		statNames.add("#Distance(Instance)");
		stats.add(new Double(statistics.m_numDistanceInstanceCalls));

		statNames.add("#Nodes");
		stats.add("NOT_IMPLEMENTED");

		statNames.add("#LeafNodes");
		stats.add(new Double(m_CFTree == null ? 0 : m_CFTree.getAllLeafs().values().size()));

		statNames.add("#Clusters");
		stats.add(new Double(statistics.m_numberOfClusters));

		statNames.add("#ClustersFiltered");
		stats.add(new Double(statistics.m_numClustersFiltered));

		statNames.add("#LinearIsCloser");
		stats.add(new Double(statistics.m_numLinearIsCloser));

		statNames.add("#LinearMisMatches");
		stats.add(new Double(statistics.m_numLinearMisMatch));

		statNames.add("#LinearTotal");
		stats.add(new Double(statistics.m_numLinearTotal));

		int numNotUsed=0;
		int numUsed=0;
		
		double meanRadius=0;
		double numZeroRadius=0;
		double numDataSumZeroRadius=0;
		double meanNumDataPerZeroRadius=0;
		double numDataSum=0;
		double meanNumDataPerCluster=0;

		double numClustersCounted=0;

		// clusterSizes and clustersNumUsed are log2 histograms with 16 buckets. clusterRadiuses
		// has 11 buckets in tenths of the threshold.
		long[] clusterSizes = new long[16];
		long[] clustersNumUsed = new long[16];

		double[] clusterRadiuses = new double[11];

		for(int i=0;i<clusterSizes.length;i++){
			clusterSizes[i] = 0;
			clustersNumUsed[i] = 0;
		}
		if(m_CFTree != null){
			double radiusSum = 0L;
			
            Vector clusters = m_CFTree.getAllClusters();
            numClustersCounted = clusters.size();

          	for(int i=0;i<clusters.size();i++){
        		BirchCF bcf = (BirchCF)clusters.get(i);
				if(bcf.getNumUsed() != 0){
					numUsed++;
				}else{
					numNotUsed++;
				}
				radiusSum += bcf.getRadius();
				
				
				// Each count goes into the highest bucket j with value >= 2^j. numData 5 lands in
				// bucket 2, values of 2^15 or more all land in bucket 15, and values below 1 are
				// counted in no bucket.
				for(int j=clusterSizes.length-1;j>=0;j--){
					if(bcf.getNumData() >= Math.pow(2,j)){
						clusterSizes[j]++;
						break;
					}
				}
				for(int j=clustersNumUsed.length-1;j>=0;j--){
					if(bcf.getNumUsed() >= Math.pow(2,j)){
						clustersNumUsed[j]++;
						break;
					}
				}
				// Bucket j takes radius >= threshold*(10-j)/10, checked from the top. With
				// threshold 1, radius 0.75 lands in bucket 3, a radius at or above the threshold
				// lands in bucket 0, and a radius of 0 lands in bucket 10.
				for(int j=0;j<clusterRadiuses.length;j++){
					if(bcf.getRadius() >= data.m_threshold-j*data.m_threshold/10){
						clusterRadiuses[j]++;
						break;
					}
				}
				if(bcf.getRadius()==0){
					numZeroRadius++;
					numDataSumZeroRadius+=bcf.getNumData();
				}
				numDataSum+=bcf.getNumData();
          	}
			// These means divide by statistics.m_numberOfClusters, not by numClustersCounted. With
			// a count of 0, the division gives NaN, and the same happens to the zero-radius mean
			// when no cluster has radius 0.
			meanRadius = radiusSum/statistics.m_numberOfClusters;
			meanNumDataPerCluster = numDataSum/statistics.m_numberOfClusters;
			meanNumDataPerZeroRadius = numDataSumZeroRadius/numZeroRadius;
		}
		statNames.add("#ClustersCounted");
		stats.add(new Double(numClustersCounted));

		statNames.add("MeanRadius");
		stats.add(new Double(meanRadius));

		statNames.add("#ZeroRadius");
		stats.add(new Double(numZeroRadius));

		statNames.add("MeanNumDataPerZeroRadius");
		stats.add(new Double(meanNumDataPerZeroRadius));

		statNames.add("MeanNumDataPerCluster");
		stats.add(new Double(meanNumDataPerCluster));

		for(int i=0;i<clusterSizes.length;i++){
			statNames.add("#size>="+Math.pow(2,i));
			stats.add(new Long(clusterSizes[i]));
		}
		for(int i=0;i<clusterRadiuses.length;i++){
			statNames.add("#radius>="+(10-i)+"*threhold/10");
			stats.add(new Double(clusterRadiuses[i]));
		}
		for(int i=0;i<clustersNumUsed.length;i++){
			statNames.add("#numused>="+Math.pow(2,i));
			stats.add(new Long(clustersNumUsed[i]));
		}
		statNames.add("#Used");
		stats.add(new Double(numUsed));

		statNames.add("#NotUsed");
		stats.add(new Double(numNotUsed));

        
        statNames.add("#MeanSearchedNodeLeafs");
		// If no closest-leaf searches have run yet, this is 0/0 and reports NaN.
		stats.add(new Double(statistics.m_sumReturnedClosestNodeLeafs/(double)statistics.m_findClosestsNodeLeafsCalls));

		statNames.add("#MeanClustersPerLeaf");
		stats.add(new Double(m_CFTree != null ? numClustersCounted/(double)m_CFTree.getAllLeafs().size() : 0));

        //Start with -1 if no leafs to return
        int maxDepth =-1;
        double sumDepth =-1;
        int numLeafsWithIncreasedSize = 0;
		// Depth figures stay at -1 without a tree. With a tree, sumDepth is divided by the leaf
		// count below.
		if(m_CFTree != null){
            Iterator allLeafs = m_CFTree.getAllLeafs().values().iterator();
            maxDepth =0;
            sumDepth =0;
            while(allLeafs.hasNext()){
                Object o = allLeafs.next();
                BGNodeLeaf leaf = (BGNodeLeaf)o;
                sumDepth+=leaf.getDepth();
                maxDepth=(maxDepth < leaf.getDepth() ? leaf.getDepth() : maxDepth);
                // A leaf counts as increased when it holds more clusters than the clustersPerLeaf
                // setting.
                if(leaf.getNumClusters() > settings.m_clustersPerLeaf){
                    numLeafsWithIncreasedSize++;
                }
            }
		}
        
		statNames.add("MaxLeafDepth");
		stats.add(new Double(maxDepth));

		statNames.add("MeanLeafDepth");
		// Without a tree this reports -1/1, that is -1.
		stats.add(new Double(sumDepth/(double)(m_CFTree == null ? 1 : m_CFTree.getAllLeafs().values().size())));

		statNames.add("#LeafsWithIncreasedSize");
		stats.add(new Double(numLeafsWithIncreasedSize));


	}

    public String getName(){
        return "BirchGridClusterer";
    }

	/**
	 * Set the training mode to training, aka build mode
	 *
	 */
	public void setTrainingMode() throws Exception {
        data.m_trainingMode = true;
	}

	/**
	 * Set the training mode to test mode
	 *
	 */
	public void setTestMode() throws Exception {
        data.m_trainingMode = false;
    }
    
	public boolean isTrainingMode() {
		return data.m_trainingMode;
	}
	
	public double getE1() {
		return data.m_e1;
	}

	public double getE2() {
		return data.m_e2;
	}
	public void setE1(double newE1) {
		data.m_e1=newE1;
	}

	public void setE2(double newE2) {
		data.m_e2=newE2;
	}


	/**
	 * Options are not supported.
	 *
	 * @return null
	 */
	public Enumeration listOptions() {

		return null;
	}

	/**
	 * Options are not supported; does nothing.
	 *
	 * @param options
	 *            the list of options as an array of strings
	 */
	public void setOptions(String[] options) throws Exception {
	}

	/**
	 * Options are not supported.
	 *
	 * @return null
	 */
	public String[] getOptions() {

		return null;
	}

    public int getDistanceChoice(){
        return settings.m_distanceChoice;
    }
    public int getAbsorbConditionChoice(){
        return settings.m_absorbConditionChoice;
    }

	public boolean getStoreDataInClusters() {
		return settings.m_storeDataInClusters;
	}

}
