/*
 * Builds an incremental clustering model as a tree of cluster summaries (CF entries) and scores
 * new instances against it, fitting Weka's AbstractClusterer interface. initClusterer (directly or
 * through setOptions) must run first, since it resets the tree, the statistics and the regression
 * buffers and sets the flag that addInstance2 checks. In training mode, instances go through
 * addInstance into the root node; a root split grows a new internal root, and a
 * BirchRebuildConditionException raises the threshold and reinserts every leaf entry into a fresh
 * tree before the insert is retried. setTestMode numbers the clusters along the leaf chain;
 * clusterInstance, getBFResult and getNormalityBelief then find the closest leaf entry and rate it
 * with match. The data, settings and statistics objects hold all shared state and are saved and
 * restored, with the tree, through myWriteObject/myReadObject or the text form write/read.
 */
package se.ixvotia.rtslab.clusterers.birch;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;

import se.ixvotia.rtslab.util.ArrayUtils;
import se.ixvotia.rtslab.util.Util;

import weka.clusterers.AbstractClusterer;
import weka.core.Instance;
import weka.core.Instances;
import weka.core.Option;
import weka.core.OptionHandler;

/**
 * Passes itself to every node and to the CF factory, so the nodes and leaf entries read the shared
 * data, settings and statistics through this object.
 */
public class BirchFramework extends AbstractClusterer
	implements OptionHandler,BConstants,CFData {

	/**
	 * Appears in the header line that write emits; read accepts a header only when it matches the
	 * literal "BirchFramework|v040423".
	 */
	public static String VERSION = "v040423";
    
    /**
     * For all framework data
     */
    protected BData data= new BData();
    
    /**
     * Various settings
     */
    protected BSettings settings= new BSettings();
    
    /**
     * Statistics
     */
    protected BStatistics statistics= new BStatistics();
    
    /**
     * Root of the CF tree
     */
    protected BNode m_CFTree= null;
    
    /**
     * Factory used for creating CFLeaf
     */
    protected CFFactory m_cff= null;
    
    /**
     * First and last leaf of the linked list of leaf nodes
     */
    protected BNodeLeaf m_firstLeaf= null;
    protected BNodeLeaf m_lastLeaf= null;
    
    /**
     * Number of instances left, used in threshold updates
     */
    private int m_numInstancesLeft;
    
	
    /**
     * Init the framework with the given CF factory
     * 
     */
    public BirchFramework(CFFactory cff) {
    	// The factory may be null here, as main shows; myReadObject and read replace it with the
    	// stored factory before it is used.
    	super();
		m_cff= cff;
    }
    
    
    
    /**
     * Adds every instance of the data set, then switches to test mode
     */
    public void buildClusterer(Instances data)
        throws Exception
    {
    	// Training mode must be on first, because addInstance2 rejects instances otherwise.
    	setTrainingMode();
    	if(settings.m_randomizedBatchMode){
    		// Shuffles a copy, so the caller's data set keeps its order; the fixed seed 42 makes
    		// the shuffle the same on every run.
    		data= new Instances(data);
    		data.randomize(new Random(42));
    	}
    	// The count is decremented before each add, so during insertion it holds the number of
    	// instances still to come after the current one; e.g. with 10 instances it is 9 while the
    	// first is added.
    	m_numInstancesLeft= data.numInstances();
		for(int i= 0; i< data.numInstances(); i++){
			--m_numInstancesLeft;
			this.addInstance(data.instance(i));
		}
		// setTestMode numbers the clusters and throws if that count disagrees with the statistics,
		// in which case the clusterer stays in training mode.
		setTestMode(); //Will also assign cluster nums!
	}

    /**
     * Will execute until addInstance2 returns true
     */
    public void addInstance(Instance inst)  throws Exception{
    	// addInstance2 returns false after a rebuild with a raised threshold, so the same instance
    	// is offered again until the tree takes it.
    	boolean done=false;
        do{
		    done= addInstance2(inst);
        }while (!done);
	}

    /**
	 * Main training method
	 * Add new instances to cluster
	 * Will rebuild the CF tree and adjust the threshold when values don't fit in the main memory
	 */
	public boolean addInstance2(Instance inst)  throws Exception{
		// Stays false if a rebuild condition interrupts the insert, which tells addInstance to
		// retry.
		boolean updated= false;
		if(!data.m_trainingMode)
			throw new ClustererModeException("You need to set training mode");
		if(!data.m_resetDone)
			throw new Exception("You need to initilize the clusterer before using it");
		try {
			// The first instance after a reset becomes a single leaf holding one new CF entry;
			// that leaf is both the root and the head of the leaf chain.
			if (m_CFTree==null){
				m_CFTree=  new BNodeLeaf(this, m_cff.createCFLeaf(inst));	
				m_firstLeaf= (BNodeLeaf) m_CFTree;
				statistics.m_numberOfClusters++;
			}else{
				// update returns the node itself or, after a split, the nodes it split into.
				BNode[] addedNode=m_CFTree.update(inst);
				// More than one node means the root split; a new internal root takes each piece
				// together with its recomputed CF summary, so the tree grows one level at the top.
				if (addedNode.length>1) {
					BNodeInternal newRoot= new BNodeInternal(this);
					for (int i=0; i<addedNode.length; i++)
						newRoot.addChildNode(addedNode[i], addedNode[i].computeCF());
					m_CFTree=newRoot;
				}
			}
			updated= true;
		} catch (BirchRebuildConditionException e) {
			//If a rebuild is needed we adjust the threshold and rebuild
			data.m_dimensions= inst.numAttributes();
			updateThreshold();
			// The instance is not in the rebuilt tree; the false result sends it back through
			// addInstance2.
			rebuildTree();
		}
		return updated;
	}

    /**
	 * Determine what cluster an instance belongs to
	 * Used in test mode
	 * @throws Exception
	 */
	public int clusterInstance(Instance inst)  throws Exception{
		CFLeaf cf= getClosestCluster(inst);
		if (!data.m_trainingMode){
			// Only a belief of exactly 1 counts as a match, i.e. the distance must be at most e1
			// times the radius; any smaller belief makes this method throw.
			if (match(cf,inst, data.m_e1, data.m_e2)<1)
				throw new Exception("Instance does not match cluster");
			else
				return cf.getClusterNum();
		}else{
			throw new Exception("Calls to clusterInstance is not allowed in training mode, set test mode for clusterer");
		}
	}

	/**
	 * Find the closest CF by searching the tree
	 */
	public CFLeaf getClosestCluster(Instance inst)  throws Exception{
		// The cluster count is zero right after initClusterer, when there is no tree to search.
		if (statistics.m_numberOfClusters==0)
			throw new ClustererModeException("No clusters exist. Train clusterer before testing."); 
		return m_CFTree.clusterInstance(inst);
	}
	
	 /**
	 * Find the closest CF by a linear search through all leaves
	 */
	public CFLeaf getClosestClusterLinear(Instance inst)  throws Exception{
		if (statistics.m_numberOfClusters==0)
			throw new ClustererModeException("No clusters exist. Train clusterer before testing."); 
		
		// The one-element array is filled in by the search along the leaf chain, starting at the
		// first leaf, which visits every leaf instead of following the tree's routing.
		CFLeaf[] clusterInstance= new CFLeaf[1];
		m_firstLeaf.linearClosestClusterToInstance(inst, clusterInstance, Double.MAX_VALUE);
		
		return clusterInstance[0];
	}

    /**
	 * Find the closest CF and get normality belief
	 */
	public BFResult getBFResult(Instance inst)  throws Exception, ClustererModeException{
		if (!data.m_trainingMode){
			if (statistics.m_numberOfClusters==0)
				throw new Exception("No clusters exist. Train clusterer before testing."); 
			BFResult res= new BFResult();
			// Mode 0 searches the tree, mode 1 scans the leaf chain, and mode 2 does both and
			// keeps the tree result while counting the cases where the two searches disagree.
			if(settings.m_testLinearMode == 0){
				res.setClosestCF(getClosestCluster(inst));
			}
			else if(settings.m_testLinearMode == 1){
				CFLeaf[] clusterInstance= new CFLeaf[1];
				m_firstLeaf.linearClosestClusterToInstance(inst, clusterInstance, Double.MAX_VALUE);
				res.setClosestCF(clusterInstance[0]);
			}
			//Tree search, compared against linear search
			else if(settings.m_testLinearMode == 2){
				
					CFLeaf cf0= getClosestCluster(inst);
					
					res.setClosestCF(cf0);
					CFLeaf[] clusterInstance= new CFLeaf[1];
					m_firstLeaf.linearClosestClusterToInstance(inst, clusterInstance, Double.MAX_VALUE);
					
					double distance_cf0= cf0.distance(inst);
					double distance_linear= clusterInstance[0].distance(inst);
	
					// Counts only cases where the scan found a strictly closer entry; the mismatch
					// count below also includes different entries at equal distance.
					if (distance_cf0>distance_linear){
						statistics.m_numLinearIsCloser++;
					}
					if (cf0!=clusterInstance[0]){
						statistics.m_numLinearMisMatch++;
					}
					statistics.m_numLinearTotal++;
					
			}
			else{
				throw new Exception("BirchFramwork: inknown setting of testLinearMode "+settings.m_testLinearMode);
			}
			// The belief is always computed for the entry chosen above, so in mode 2 it reflects
			// the tree search even when the scan found a closer entry.
			res.setNormalityBelief(getNormalityBelief(inst, res.getClosestCF()));
			res.setData(inst.toDoubleArray());
			return res;
		}else{
			throw new ClustererModeException("Calls to clusterInstance is not allowed in training mode, set test mode for clusterer");
		}
	}

	/**
	 * Find the closest CF and get normality belief
	 */
	public double getNormalityBelief(Instance inst)  throws Exception, ClustererModeException{
		// Uses the same selection and counting rules as getBFResult but returns only the belief.
		if (!data.m_trainingMode){
			if (statistics.m_numberOfClusters==0)
				throw new Exception("No clusters exist. Train clusterer before testing."); 
			CFLeaf cf;
			if(settings.m_testLinearMode == 0){
				cf= getClosestCluster(inst);
			}
			else if(settings.m_testLinearMode == 1){
				CFLeaf[] clusterInstance= new CFLeaf[1];
				m_firstLeaf.linearClosestClusterToInstance(inst, clusterInstance, Double.MAX_VALUE);
				cf= clusterInstance[0];
			}
			//Tree search, compared against linear search
			else if(settings.m_testLinearMode == 2){
					cf= getClosestCluster(inst);	
					CFLeaf[] clusterInstance= new CFLeaf[1];
					m_firstLeaf.linearClosestClusterToInstance(inst, clusterInstance, Double.MAX_VALUE);
					if(cf.distance(inst)>clusterInstance[0].distance(inst)){
						statistics.m_numLinearIsCloser++;
					}
					if (cf!=clusterInstance[0]){
						statistics.m_numLinearMisMatch++;
					}
					statistics.m_numLinearTotal++;
					
			}
			else{
				throw new Exception("BirchFramwork: inknown setting of testLinearMode "+settings.m_testLinearMode);
			}
			return getNormalityBelief(inst, cf);
		}else{
			throw new ClustererModeException("Calls to clusterInstance is not allowed in training mode, set test mode for clusterer");
		}
	}

	/**
	 * Compute match normality belief
	 * 
	 */
	public double getNormalityBelief(Instance inst, CFLeaf cf){
		// Uses the e1 and e2 stored in the shared data, which setTestingSettings, setE1/setE2 and
		// reconfigure can change during test mode.
		return match(cf,inst, data.m_e1, data.m_e2);
	}

	/**
	 * Normality belief of an instance for a cluster: 1 within e1 times the radius,
	 * 0 from e2 times the radius, linear in between
	 */
	public double match(CFLeaf cf, Instance inst, double e1, double e2){
		// Example: radius 2, e1 1 and e2 3 give lower 2 and upper 6; a distance of 4 yields
		// 1-(4-2)/(6-2) = 0.5.
		double distance= cf.distance(inst);
		double radius;
		// With thresholdAsRadius every cluster shares the global threshold as its radius;
		// otherwise each uses its own radius.
		if (settings.m_thresholdAsRadius)
			radius= data.m_threshold;
		else
			radius= cf.getRadius();
		double lower= radius*e1;
		double upper= radius*e2;
		// When e1 equals e2 (both default to 1) lower equals upper, so every distance hits one of
		// the two early returns and the division below never divides by zero.
		if (distance<=lower){
			// Marks the entry whenever the belief is above zero; an entry at or beyond the upper
			// bound is not marked.
			cf.stillConsideredUsefulNormality();
			return 1;
		}
		if (distance>=upper)
			return 0;
		cf.stillConsideredUsefulNormality();
		return 1-(distance-lower)/(upper-lower);
	}
   
    /**
	 * Get the number of clusters
	 * 
	 */
	public int numberOfClusters(){
		return statistics.m_numberOfClusters;
	}

    /**
     * Resets the clusterer and reads its settings from the properties
     */

	public void initClusterer(Properties props) throws Exception {
		// Clears the tree and counters so a reused framework starts empty; the settings come back
		// from props with the defaults given here, e.g. 100 clusters, branching factor 3 and a
		// start threshold of 0.
		m_CFTree = null;
		m_firstLeaf = null;
		data.m_totalNumNodes= 0;
		m_numInstancesLeft= 0;
		data.m_dimensions= 0;
		data.m_numStoredValues= 0;
		
		data.m_trainingMode= Boolean.valueOf(props.getProperty("birchfm.dynamic.trainingmode", "true")).booleanValue();
		data.m_maxLinearRegression= Integer.parseInt(props.getProperty("birchfm.static.maxLinearRegression","10"));
		settings.m_maxNumClusters= Integer.parseInt(props.getProperty("birchfm.static.maxNumClusters","100"));
		settings.m_randomizedBatchMode= Boolean.valueOf(props.getProperty("birchfm.static.randomizedBatchMode", "false")).booleanValue();
		settings.m_branchingFactor= Integer.parseInt(props.getProperty("birchfm.static.branchingFactor","3"));
		settings.m_startThreshold= Double.parseDouble(props.getProperty("birchfm.static.startThreshold","0"));
		settings.m_debug= Boolean.valueOf(props.getProperty("birchfm.static.debug","false")).booleanValue();
		settings.m_simpleThresholdUpdate= Boolean.valueOf(props.getProperty("birchfm.static.simpleThresholdUpdate","false")).booleanValue();
		settings.m_thresholdStep= Double.parseDouble(props.getProperty("birchfm.static.thresholdStep","0.001"));
		settings.m_storeDataInClusters= Boolean.valueOf(props.getProperty("birchfm.static.storeDataInClusters", "false")).booleanValue();
		settings.m_absorbConditionChoice= Integer.parseInt(props.getProperty("birchfm.static.absorbConditionChoice", "1"));
		settings.m_distanceChoice= Integer.parseInt(props.getProperty("birchfm.static.distanceChoice", "1"));
		settings.m_nonLeafClosestCFChoice= Integer.parseInt(props.getProperty("birchfm.static.nonLeafClosestCFChoice", "1"));
		settings.m_testLinearMode= Integer.parseInt(props.getProperty("birchfm.dynamic.testLinearMode", "0"));
		
		// The factory gets this object as its CF data before any leaf entry is created.
		m_cff.setCFData(this);

		statistics.m_numberOfClusters= 0;
		statistics.m_numberSplits= 0;
		statistics.m_numberRebuilds= 0;
		statistics.m_numMergeCalls= 0;
		statistics.m_numAddCalls= 0;
		statistics.m_numDistanceCFCalls= 0;
		statistics.m_numDistanceInstanceCalls= 0;
		statistics.m_numClustersFiltered= 0;
		
		data.m_threshold= settings.m_startThreshold;
		// The three regression buffers share one length, maxLinearRegression (default 10), which
		// is also the cap on m_numStoredValues, so the store methods never index past them.
		data.m_oldARs= new double[data.m_maxLinearRegression];
		data.m_oldNs= new double[data.m_maxLinearRegression];
		data.m_oldVps= new double[data.m_maxLinearRegression];
		setTestingSettings(props);

		// Set last, so addInstance2 keeps refusing instances until every setting above has been
		// read.
		data.m_resetDone= true;
		
	}

	
	/**
	 * Settings which can be changed during Test Mode
	 * @param props
	 */
	public void setTestingSettings(Properties props){
		// Kept apart from initClusterer because these three values only affect scoring and may be
		// changed in test mode.
		data.m_e1= Double.parseDouble(props.getProperty("birchfm.dynamic.e1", "1"));
		data.m_e2= Double.parseDouble(props.getProperty("birchfm.dynamic.e2", "1"));
		settings.m_thresholdAsRadius= Boolean.valueOf(props.getProperty("birchfm.static.thresholdAsRadius","false")).booleanValue();
	}
	
	/**
	 * Sets the clusterer to training mode
	 */
	public void setTrainingMode() throws Exception{
		data.m_trainingMode= true;
	}
	
	 /**
	 * Sets the clusterer to testing mode
	 */
	public void setTestMode() throws Exception{
		// Cluster numbers are assigned before leaving training mode, so clusterInstance can return
		// them.
		assignClusterNums();
		data.m_trainingMode= false;
	}

	/**
     * Indicates if the clusterer is in training mode or test mode
     */
	public boolean isTrainingMode(){
		return data.m_trainingMode;
	}
	
	//////////////////////////////////////////////////////////////////////
	//Private methods hereafter/////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////


	/**
	 * Assign cluster num to each cluster
	 */
	private void assignClusterNums()  throws Exception{
		// A one-element array serves as a counter that the leaf chain increments as it numbers
		// each entry; its final value must equal the cluster count in the statistics.
		int[] clustnum= new int[1];
		clustnum[0]= 0;
		m_firstLeaf.assignClusterNums(clustnum);
		if(statistics.m_numberOfClusters!=clustnum[0])
			throw new Exception("Number of clusters in statistics "+statistics.m_numberOfClusters+" is wrong, assumed to be "+clustnum[0]); 
	}

	/**
	 * Assign leaf num to each leaf node 
	 */
	private void assignNodeNums()  throws Exception{
		// Numbers the nodes through the tree with the same counter pattern as assignClusterNums,
		// and also leaves training mode.
		int[] leafnum= new int[1];
		leafnum[0]=0;
		m_CFTree.assignNodeNums(leafnum);
		data.m_trainingMode=false;
	}

	/**
	 * Used to rebuild the CF tree with a new threshold.
	 */
	private void rebuildTree() throws Exception{
		//Create a new tree and insert all entries in the old tree into the new
		m_CFTree= null;
		data.m_totalNumNodes=0;
		// The new tree starts as one empty leaf, which also becomes the new head of the leaf
		// chain.
		m_CFTree= new BNodeLeaf(this);
		statistics.m_numberOfClusters= 0;
		//Insert all values in leaf node in the old tree into the new
		BNodeLeaf leaf= m_firstLeaf;
		m_firstLeaf= (BNodeLeaf)m_CFTree;
		while (leaf!=null){
			for(int i=0; i<leaf.m_numCFs; i++){
				// Whole CF entries are reinserted rather than raw instances, so under a larger
				// threshold neighbouring entries can merge into one; root splits are handled as in
				// addInstance2.
				BNode[] addedNode=m_CFTree.update(leaf.m_CFs[i]);
				if (addedNode.length>1) {
					BNodeInternal newRoot= new BNodeInternal(this);
					for (int j=0; j<addedNode.length; j++)
						newRoot.addChildNode(addedNode[j], addedNode[j].computeCF());
					m_CFTree=newRoot;
				}
			}
			leaf= leaf.m_nextLeaf;
		}
		statistics.m_numberRebuilds++;
	}

	/**
	 * Update threshold
	 * Simple step update if m_simpleThresholdUpdate is set, otherwise a heuristic
	 * that extrapolates the average radius (AR) and volume (Vp) by linear regression
	 * against the number of instances.
	 *
	 * NBIG= N*2, with limit N_leftinfile+N
	 * f= max(1, AR_new/AR)
	 * t1= (Vp_new/numClusters)^(1/Dim)
	 * t2= max(Dmin, f*t1)
	 * t3= ((N+1)/N)^(1/Dim) * threshold
	 * if only one value stored then T= Dmin
	 * else if t2 < threshold then T= t3
	 * else T= t2
	 */

	private void updateThreshold()  throws Exception{
		//Compute new value of new_threshold
		double new_threshold,dminhalf;
		// The simple mode adds thresholdStep each time; e.g. with the default step of 0.001 a
		// threshold of 0.5 becomes 0.501.
		if (settings.m_simpleThresholdUpdate) {
			new_threshold= data.m_threshold+settings.m_thresholdStep;
		}else{
			//N, total number of instances in the tree
			double n=m_CFTree.getTotalInstances();
			// The three store calls write at index m_numStoredValues before that count is raised
			// below, so the newest sample lands right after the older ones.
			storeN(n);
			//NBIG= N*2, with limit N_leftinfile+N
			double nbig = n*2;
			// Example: with n = 100, nbig is 200; if 30 instances remain, 30+100 = 130 is smaller,
			// so the target becomes 130. With none remaining the cap is skipped.
			if(m_numInstancesLeft>0 && (m_numInstancesLeft+n) <nbig) {
				nbig= m_numInstancesLeft+n;
			}

			//AR from CF of the root
			double ar= m_CFTree.computeCF().getRadius();
			storeAR(ar);
		
			//VP
			double vp= statistics.m_numberOfClusters * Math.pow(data.m_threshold, data.m_dimensions);
			storeVp(vp);

			// The count is capped at the buffer length, so after the buffers fill the regression
			// always uses the latest maxLinearRegression samples.
			data.m_numStoredValues= Math.min(data.m_numStoredValues+1, data.m_maxLinearRegression);
			double ar_new= linearRegression(data.m_oldARs, data.m_oldNs,data. m_numStoredValues, nbig);
			double vp_new= linearRegression(data.m_oldVps, data.m_oldNs,data. m_numStoredValues, nbig);
		
			double f;
			double t1,t2,t3;
			// f never falls below 1, so a predicted drop in average radius cannot shrink t1.
			f= Math.max(1, ar_new/ar);
			t1= Math.pow( vp_new / statistics.m_numberOfClusters, 1.0/data.m_dimensions );

			BNodeLeaf mostCrowdedLeaf= m_CFTree.getMostCrowdedLeaf();
			double dMin= mostCrowdedLeaf.getDMin();
			dminhalf= dMin/2.0;
			// dMin comes from the leaf with the most entries, found by getMostCrowdedLeaf; t2 is
			// at least that distance.
			t2= Math.max(dMin, f*t1);
			// Example: with n = 100 and 2 dimensions, t3 is sqrt(1.01), about 1.005, times the
			// current threshold, a small rise used when t2 would lower the threshold.
			t3= Math.pow((n+1)/n, (double)1/data.m_dimensions)*data.m_threshold;
			// With a single stored sample, the regression results are not used and the threshold
			// becomes dMin.
			if (data.m_numStoredValues <=1) {
				new_threshold= dMin;
			}else if(t2<data.m_threshold){
				new_threshold= t3;
			}else {
				new_threshold= t2;
			}
			if (settings.m_debug) {
				System.out.println("Threshold Computations*******************************************'");
				System.out.println("N= "+n);
				System.out.println("N_new= "+nbig);
				System.out.println("Dim= "+ data.m_dimensions);
				System.out.println("AR= "+ar);
				System.out.println("AR_new= "+ar_new);
				System.out.println("Vp= "+vp);
				System.out.println("Vp_new= "+vp_new);
				System.out.println("f= "+f);
				System.out.println("DminHalf= "+dminhalf);
				System.out.println("T1= "+t1);
				System.out.println("T2= "+t2);
				System.out.println("T3= "+t3);
				System.out.println("m_threshold= "+ data.m_threshold);
				System.out.println("threshold_new= "+new_threshold);
			}
		}
		//end compute
		data.m_threshold= new_threshold;
	}

	/**
	 * Fits a least squares line to the first len (x, y) pairs and evaluates it at newX
	 * @param y values
	 * @param x values
	 * @param len number of values to consider
	 * @param newX value to search for
	 * @return the line's value at newX
	 */
	
	public double linearRegression(double[] y, double[] x, int len, double newX){
		// Ordinary least squares over the first len pairs. Example: x = {1,2}, y = {2,4} give sums
		// 3, 6, 10 and 5 and denominator 2*5-9 = 1, so b = 0 and m = 2, and newX = 3 returns 6.
		double sumX=0, sumY=0, sumXY=0, sumXX=0;
		for(int i=0; i<len; i++){
			sumX= sumX+x[i];
			sumY= sumY+y[i];
			sumXY= sumXY+ x[i]*y[i];
			sumXX= sumXX + x[i]*x[i];
		}
		double b= (sumY*sumXX-sumX*sumXY)/(len*sumXX-sumX*sumX);
		double m= (len*sumXY - sumX*sumY)/(len*sumXX-sumX*sumX);
		double newY= m*newX+b;
		if (settings.m_debug) {
			System.out.println("x= "+ArrayUtils.arrayToString(x));
			System.out.println("y= "+ArrayUtils.arrayToString(y));
			System.out.println("x_new= "+newX);
			System.out.println("b= "+b);
			System.out.println("m= "+m);
			System.out.println("y_new= "+newY);
		}
		return newY;
	}
	/**
	 * Store the new value
	 */
	private void storeVp(double vp) {
		//Store the new value
		if (data.m_numStoredValues>=data.m_maxLinearRegression){
			for(int i=0; i<data.m_oldVps.length-1; i++){
				data.m_oldVps[i]=data.m_oldVps[i+1];
			}
			data.m_oldVps[data.m_oldVps.length-1]= vp;
		}else{
			data.m_oldVps[data.m_numStoredValues]= vp;
		}
	}
	

	/**
	 * Store the new value
	 */
	private void storeAR(double ar) {
		//Store the new value
		if (data.m_numStoredValues>=data.m_maxLinearRegression){
			for(int i=0; i<data.m_oldARs.length-1; i++){
				data.m_oldARs[i]=data.m_oldARs[i+1];
			}
			data.m_oldARs[data.m_oldARs.length-1]= ar;
		}else{
			data.m_oldARs[data.m_numStoredValues]= ar;
		}
	}
	

	/**
	 * Store the new value
	 */
	private void storeN(double n) {
		//Store the new value
		if (data.m_numStoredValues>=data.m_maxLinearRegression){
			for(int i=0; i<data.m_oldVps.length-1; i++){
				data.m_oldNs[i]=data.m_oldNs[i+1];
			}
			data.m_oldNs[data.m_oldARs.length-1]= n;
		}else{
			data.m_oldNs[data.m_numStoredValues]= n;
		}
	}

	/**
	 * Indicates if a rebuild is needed or not
	 * Check if main memory is filled (in normal birch)
	 * @return
	 */
	protected boolean rebuildCondition() {
        // With the default limit of 100, the condition is met as soon as the count reaches 100,
        // not only when it exceeds it.
        if (statistics.m_numberOfClusters>=settings.m_maxNumClusters)
		  return true;
		else
		  return false;
	}

	/**
     * Returns an enumeration describing the available options..
     *
     * @return an enumeration of all the available options.
     */
    public Enumeration listOptions(){
        // Only one option exists: -P, naming a properties file.
        Vector newVector = new Vector(2);
        newVector.addElement(
	    new Option("\tProperty file.\n"
		       +"\t(default=null)",
		       "P", 1, "-P <property file>"));
	return  newVector.elements();
    }
    /**
    *Parses a given list of options.
     * @param options
     * @throws Exception
     */
    public void setOptions(String[] options) throws Exception{
    	Properties props;
    	String propertyFileName= Util.getOption('P', options);
    	// Without -P, an empty Properties backed by the system properties is used, so lookups of
    	// birchfm keys fall back to JVM properties and then to the defaults in initClusterer.
    	if (propertyFileName.length()!=0) {
    		props = new Properties();
    		FileInputStream in= new FileInputStream(propertyFileName);
    		// The finally block closes the stream even when loading fails.
    		try { props.load(in); } finally { in.close(); }
    	}else{
    		props= new Properties(System.getProperties());
    	}
    	initClusterer(props);
    }

	
	/**
	 * Gets the current settings of the Classifier.
     *
     * @return an array of strings suitable for passing to setOptions
     */
	public String [] getOptions(){

	  // Reports -P with an empty value.
	  String [] options = new String [2];
	  int current = 0;

	  options[current++] = "-P";
	  options[current++] = "";
	  while (current < options.length) {
	    options[current++] = "";
	  }

	  return options;
	}

	
	/**
	 *  Collects all Settings 
	 */
	public void collectSettings(Vector names, Vector values) {
		// Names and values are added in pairs, so index i in names always describes index i in
		// values.
		names.add("BF VERSION");
		values.add(new String(VERSION));
		names.add("TrainingMode");
		values.add(new Boolean(data.m_trainingMode));
		names.add("Max#Clusters");
		values.add(new Integer(settings.m_maxNumClusters));
		names.add("E1");
		values.add(new Double(data.m_e1));
		names.add("E2");
		values.add(new Double(data.m_e2));
		names.add("BranchingFactor");
		values.add(new Integer(settings.m_branchingFactor));
		names.add("SimpleTresholdUpdate");
		values.add(new Boolean(settings.m_simpleThresholdUpdate));
		names.add("ThresholdStep");
		values.add(new Double(settings.m_thresholdStep));
		names.add("ThresholdAsRadius");
		values.add(new Boolean(settings.m_thresholdAsRadius));
		names.add("RandomizedBatchMode");
		values.add(new Boolean(settings.m_randomizedBatchMode));
		names.add("StoreDataInClusters");
		values.add(new Boolean(settings.m_storeDataInClusters));
		names.add("AbsorbConditionChoice");
		values.add(new Integer(settings.m_absorbConditionChoice));
		names.add("DistanceChoice");
		values.add(new Integer(settings.m_distanceChoice));
		names.add("NonLeafClosestCFChoice");
		values.add(new Integer(settings.m_nonLeafClosestCFChoice));
		names.add("TestLinearMode");
		values.add(new Integer(settings.m_testLinearMode));
	}

	public void collectStats(Vector names, Vector values) throws Exception{
		names.add("Threshold");
		values.add(new Double(data.m_threshold));
		names.add("#Rebuilds");
		values.add(new Integer(statistics.m_numberRebuilds));
		names.add("#Merges");
		values.add(new Double(statistics.m_numMergeCalls));
		names.add("#Splits");
		values.add(new Double(statistics.m_numberSplits));
		names.add("#Adds");
		values.add(new Double(statistics.m_numAddCalls));
		names.add("#Distance(CF)");
		values.add(new Double(statistics.m_numDistanceCFCalls));
		names.add("#Distance(Instance)");
		values.add(new Double(statistics.m_numDistanceInstanceCalls));
		names.add("#Nodes");
		values.add(new Double(data.m_totalNumNodes));
		names.add("#Clusters");
		values.add(new Double(statistics.m_numberOfClusters));
		names.add("#ClustersRemoved");
		values.add(new Double(statistics.m_numClustersFiltered));
		names.add("#LinearIsCloser");
		values.add(new Double(statistics.m_numLinearIsCloser));
		names.add("#LinearMisMatches");
		values.add(new Double(statistics.m_numLinearMisMatch));
		names.add("#LinearTotal");
		values.add(new Double(statistics.m_numLinearTotal));
		
		// The value for this name is added in the if/else below, keeping the two vectors paired.
		names.add("#ActualInstances");
        int notUsed= 0;
        int used= 0;
		double meanRadius= 0.0;
        double zeroRadius= 0.0;
        double dataPerZeroRadius= 0.0;
        double meanNumDataPerZeroRadius= 0.0;
        // This local shadows the data field, which is why the code below reaches the field through
        // this.data.
        double data= 0.0;
        double meanNumDataPerCluster= 0.0;
        double numClusters= 0.0;
		
		long[] sizeCounts= new long[16];
        long[] sizeCountsNumUsed= new long[16];
        double[] radiusCounts= new double[11];
        //Initialize the sizecounters
        for(int i=0; i<sizeCounts.length; i++) {
            sizeCounts[i]= 0;
            sizeCountsNumUsed[i]= 0;
        }
		// Without a tree, all per-cluster figures stay at zero.
		if (m_CFTree==null)
			values.add(new Double(0));
		else{
			values.add(new Double(m_CFTree.computeCF().getNumData()));

            double radius= 0.0;
            Vector clusters= getClusters();
            numClusters= clusters.size();
            for (int i=0; i<clusters.size(); i++){
                CF cf= (CF)clusters.get(i);
                if(((BirchCF)cf).getNumUsed()!=0)
                    used++;
                else
                    notUsed++;
                radius+= cf.getRadius();
                //Update numbers for each size interval
                for(int k=sizeCounts.length-1; k>=0; k--) {
                    if(((BirchCF)cf).getNumData()>= Math.pow(2, k)) {
                        sizeCounts[k]++;
                        break;
                    }
                }
                //Update numbers for each used interval
                for(int k=sizeCountsNumUsed.length-1; k>=0; k--) {
                    if(((BirchCF)cf).getNumUsed() >= Math.pow(2, k)) {
                        sizeCountsNumUsed[k]++;
                        break;
                    }
                }
                
                //Update numbers for each radius interval, in tenths of the threshold
                for(int k=0; k<radiusCounts.length; k++){
                    if(((BirchCF)cf).getRadius() >= (this.data.m_threshold-k*this.data.m_threshold/10.0)){
                    	radiusCounts[k]++;
                        break;
                    }
                }
                
                if(cf.getRadius()==0.0) {
                	zeroRadius++;
                	dataPerZeroRadius+=cf.getNumData();
                }
                data+=cf.getNumData();
            }
            // The averages divide by the cluster count kept in the statistics, not by the number
            // of entries found on the leaf chain.
            meanRadius= radius/statistics.m_numberOfClusters;
            meanNumDataPerCluster= data/statistics.m_numberOfClusters;
            meanNumDataPerZeroRadius= dataPerZeroRadius/zeroRadius;
        }
        names.add("#ClustersCounted");
		values.add(new Double(numClusters));
        names.add("MeanRadius");
        values.add(new Double(meanRadius));
        names.add("#ZeroRadius");
		values.add(new Double(zeroRadius));
        names.add("MeanNumDataPerZeroRadius");
		values.add(new Double(meanNumDataPerZeroRadius));
        names.add("MeanNumDataPerCluster");
		values.add(new Double(meanNumDataPerCluster));
        
		for(int i=0; i<sizeCounts.length; i++){
			names.add("#size>="+ Math.pow(2,i));
			values.add(new Long(sizeCounts[i]));
		}
        
        for(int i=0; i<radiusCounts.length; i++) {
        	// The labels count down from 10 to 0 to match the bucket order above.
        	names.add("#radius>="+ (10-i)+"*threhold/10");
			values.add(new Double(radiusCounts[i]));
        }
		for(int i=0; i<sizeCountsNumUsed.length; i++){
			names.add("#numused>="+ Math.pow(2,i));
			values.add(new Long(sizeCountsNumUsed[i]));
		}
		names.add("#Used");
		values.add(new Double(used));
		names.add("#NotUsed");
		values.add(new Double(notUsed));
	}

	/**
	 * Useful stats printout
	 */
	public String getStats(){
		// A multi-line summary that toString places ahead of the tree dump.
		return
			"\nBranching Factor: " + settings.m_branchingFactor +
			"\nStart threshold: " + settings.m_startThreshold +
			"\nFinal threshold: " + data.m_threshold +
			"\nNumber rebuilds: " + statistics.m_numberRebuilds +
			 "\nNumber of merges: "+statistics.m_numMergeCalls+
			 "\nNumber of splits: " + statistics.m_numberSplits +
			"\nNumber of Adds: " + statistics.m_numAddCalls +
			"\nNumber of Distance(CF) calls: " + statistics.m_numDistanceCFCalls +
			"\nNumber of Distance(Instance) calls: "+statistics.m_numDistanceInstanceCalls+
			"\nNumber of nodes: " + data.m_totalNumNodes +
			"\nNumber of clusters: " + numberOfClusters()+
			"\nNumber filtered: "+statistics.m_numClustersFiltered+
			"\n";
		
	}
	

	/**
	 * Print clustering results
	 */
	public String toString(){
		StringBuffer out=new StringBuffer();
		if (m_CFTree==null)
			return "CFTree hasn't been built yet!";
		CF cf=null;
		// If the root summary cannot be computed, the dump still runs with a null CF.
		try {
			cf=m_CFTree.computeCF();
		} catch (Exception e) {
			cf=null;
		}
		m_CFTree.dumpTree(0,cf,0,out);
		return(getStats()+out.toString()+"\n\n");
	}

	/**
	 * @return Returns the e1.
	 */
	public double getE1() {
		return data.m_e1;
	}

	/**
	 * @return Returns the e2.
	 */
	public double getE2() {
		return data.m_e2;
	}

	/**
	 * @param e1 The e1 to set.
	 */
	public void setE1(double e1) {
		data.m_e1= e1;
	}

	/**
	 * @param e2 The e2 to set.
	 */
	public void setE2(double e2) {
		data.m_e2= e2;
	}
	
	/**
	 * @param numClusters The max # of clusters to set.
	 */
	public void setMaxNumClusters(int numClusters) {
		settings.m_maxNumClusters =numClusters;
	}
	

		/**
	 * @return Returns the threshold.
	 */
	public double getThreshold() {
		return data.m_threshold;
	}

		/**
		 * All clusters as strings, one per line
	 */
	public String getClusterStrings(){
		// Walks the leaf chain from the first leaf, so entries appear in chain order, one per
		// line.
		String s= "";
		BNodeLeaf leaf= m_firstLeaf;
		while (leaf!=null){
			for(int i=0; i<leaf.m_numCFs; i++){
				s= s + leaf.m_CFs[i].toString()+"\n";
			}
			leaf= leaf.m_nextLeaf;
		} 
		return s;
	}
	
	public Vector getClusters(){
		// Collects the leaf entries themselves in leaf-chain order; collectStats reads cluster
		// figures from this list.
		Vector clusters= new Vector();
		BNodeLeaf leaf= m_firstLeaf;
		while (leaf!=null){
			for(int i=0; i<leaf.m_numCFs; i++){
				clusters.add(leaf.m_CFs[i]);
			}
			leaf= leaf.m_nextLeaf;
		} 
		
		return clusters;
	}
	
	
	public void setStoreDataInClusters(boolean b){
		settings.m_storeDataInClusters= b;
		
	}


	public boolean getStoreDataInClusters(){
		return settings.m_storeDataInClusters;
		
	}

	public int getAbsorbConditionChoice(){
		return settings.m_absorbConditionChoice;
		
	}

	public void setAbsorbConditionChoice(int i){
		settings.m_absorbConditionChoice= i;
	}
	
		/**
	 * Gives a dump of the CF tree to the output in matlab format
	 */
	public String dumpTreeMatLab() throws Exception{
		StringBuffer out=new StringBuffer();
		if (m_CFTree==null){
			return "CFTree hasn't been built yet!";
		}
		// The header row names the columns written by the node dump.
		out.append("%depth\tm_nodeNum\tnextLeafNodeNum\tchild_index\tm_threshold\te1*R\te2*R\tcf\n");
		
		m_CFTree.dumpTreeMatLab(0,m_CFTree.computeCF(),0,out);
		return out.toString();
	}
	
	/**
	 * Dump the CF leaf data in matlab format
	 */
	public String dumpLeafDataMatLab() throws Exception{
		StringBuffer out=new StringBuffer();
		if (m_CFTree==null){
			return "CFTree hasn't been built yet!";
		}
		out.append("%cf_num\tanomalyBelief\trealAnomalyBelief\tcf\n");
		
		m_firstLeaf.dumpLeafDataMatLab(out);
		return out.toString();
	}
	
	/**
	 * Writes out the tree to obStream so that it can be read in again
	 */
	public void myWriteObject(ObjectOutputStream obStream) throws Exception{

		// The write order (data, settings, statistics, factory, then the optional tree) must match
		// the read order in myReadObject.
		obStream.writeObject(data);
		obStream.writeObject(settings);
		obStream.writeObject(statistics);

		obStream.writeObject(m_cff);
		// The tree and its root-kind flag are written only when clusters exist; myReadObject
		// checks the same count to decide whether to read them.
		if(statistics.m_numberOfClusters!=0){
			if (m_CFTree.isLeaf())
				obStream.writeBoolean(true);
			else
				obStream.writeBoolean(false);
			m_CFTree.myWriteObject(obStream);
		}
	}

	/**
	 * Reads in  tree from  inStream
	 */
	public void myReadObject(ObjectInputStream inStream) throws Exception{
		
		data = (BData) inStream.readObject();
		settings = (BSettings) inStream.readObject();
		statistics = (BStatistics) inStream.readObject();
		m_cff= (CFFactory) inStream.readObject();
		if(m_cff==null){
			throw new Exception("CFFactory read from file equals null in BirchFramwork.myReadObject()");
		}
		// The restored factory must point back at this object before any node is rebuilt from the
		// stream.
		m_cff.setCFData(this);
		if(statistics.m_numberOfClusters!=0){
			boolean leaf= inStream.readBoolean();
			// The flag picks the root's node class; the node is built with false and then filled
			// from the stream.
			if (leaf)
				m_CFTree= new BNodeLeaf(this, false);
			else
				m_CFTree= new BNodeInternal(this, false);
			m_CFTree.myReadObject(inStream);
		}
		
	}
	
	/**
	 * Prints the factory, the first leaf and the tree
	 */
	public void debugPrint() throws Exception{
		System.out.println(m_cff);
		System.out.println(m_firstLeaf);
		System.out.println(m_CFTree);
	}
	
	/**
	 * main
	 */
	public static void main(String[] args) throws Exception{
		System.out.println("Start");
		Properties bfProps = new Properties();
		FileInputStream bfCfgFile = new FileInputStream("../conf/chda.cfg");
		bfProps.load(bfCfgFile);
		bfCfgFile.close();
		
		BirchCFFactory birchCF = new BirchCFFactory();
		// Builds a model from a properties file, adds one three-value instance, then saves it and
		// restores it into a second framework made with a null factory, since myReadObject
		// supplies the stored one.
		BirchFramework birch = new BirchFramework(birchCF);
        birch.initClusterer(bfProps);
        Instance inst = new Instance(1.0,ArrayUtils.parseDoubleArray("{1,2,3}"));
        
		birch.addInstance(inst);
		System.out.println(birch);
		System.out.println(inst);
		
		FileOutputStream fOut = new FileOutputStream("t.tmp");
		ObjectOutputStream oOut = new ObjectOutputStream(fOut);
		birch.myWriteObject(oOut);
		oOut.close();
		
		
		FileInputStream fIn = new FileInputStream("t.tmp");
		ObjectInputStream oIn = new ObjectInputStream(fIn);
		BirchFramework birch2 = new BirchFramework(null);
		birch2.myReadObject(oIn);
		oIn.close();
		
		birch2.debugPrint();
		
		System.out.println(birch2);
	}



	/**
	 * Returns the stored distance choice
	 * 
	 * @return
	 */
	public int getDistanceChoice() {
		return settings.m_distanceChoice;
	}



	/**
	 * One line describing the status
	 * Format (so far) = (NumClusters, Threshold, NumRebuilds, NumFiltered)
	 * @return
	 */
	public String getProgressString() {
		return new StringBuilder()
			.append(statistics.m_numberOfClusters)
			.append("\t")
			.append(data.m_threshold)
			.append("\t")
			.append(statistics.m_numberRebuilds)
                        .append("\t")
                        .append(statistics.m_numClustersFiltered)

			.append("\t")
			.append("(NumClusters, Threshold, numRebuilds, numFiltered)")
			.toString();
	}



	public void write(PrintWriter out) throws Exception {
		// The header line lets read tell this format apart from the older one, which starts
		// directly with the data line.
		out.println("BirchFramework"+Character.toString('|')+ VERSION);
		out.println(data.toStringRepresenation());
		out.println(settings.toStringRepresenation());
		out.println(statistics.toStringRepresenation());

		// Only the factory's class name is written; read rebuilds it by reflection, so the factory
		// class needs a public no-argument constructor.
		out.println(m_cff.getClass().getName());

		if(statistics.m_numberOfClusters!=0){
			if (m_CFTree.isLeaf())
				out.println(true);
			else
				out.println(false);
			m_CFTree.write(out);
		}
		
	}



	public void read(BufferedReader in) throws Exception {
		// Everything is replaced with fresh objects first, so nothing from the previous model
		// survives into the one being read.
		m_CFTree = null;
		m_firstLeaf = null;
		m_lastLeaf = null;
		data= new BData();
		settings= new BSettings();
		statistics= new BStatistics();
		
		
		String str= in.readLine().trim();
		// Files without the header are read in the older layout, where the first line already
		// holds the data.
		if (str.startsWith("BirchFramework")){
			if (!str.equals("BirchFramework"+Character.toString('|')+"v040423"))
				throw new Exception("BirchFramework: unknown  version");
				
			
			data.parseFromString(in.readLine());
			settings.parseFromString(in.readLine());
			statistics.parseFromString(in.readLine());
	
			Class cls = Class.forName(in.readLine());
			m_cff= (CFFactory) cls.newInstance();
			m_cff.setCFData(this);
			if(statistics.m_numberOfClusters!=0){
				// The flag line is read only when clusters exist, matching write, which omits it
				// for an empty model.
				Boolean isLeaf= Boolean.valueOf(in.readLine().trim());
				if (isLeaf)
					m_CFTree= new BNodeLeaf(this, false);
				else
					m_CFTree= new BNodeInternal(this, false);
				m_CFTree.read(in);
			}
		}else{
			//Previous versions
			data.parseFromString(str);
			settings.parseFromString(in.readLine());
			statistics.parseFromString(in.readLine());
	
			Class cls = Class.forName(in.readLine());
			m_cff= (CFFactory) cls.newInstance();
			m_cff.setCFData(this);
			if(statistics.m_numberOfClusters!=0){
				Boolean isLeaf= Boolean.valueOf(in.readLine().trim());
				if (isLeaf)
					m_CFTree= new BNodeLeaf(this, false);
				else
					m_CFTree= new BNodeInternal(this, false);
				m_CFTree.read(in);
			}
		}
	}



	
	public void reconfigure(Properties props) throws Exception {
		// Only keys present in props change anything; missing keys keep the current values, unlike
		// initClusterer, which applies defaults.
		if(props.containsKey("birchfm.dynamic.trainingmode")){
			if (Boolean.valueOf(props.getProperty("birchfm.dynamic.trainingmode")).booleanValue()){
				this.setTrainingMode();
			}else{
				// Switching to test mode also renumbers the clusters through setTestMode.
				this.setTestMode();
			}
			
		}
		if(props.containsKey("birchfm.dynamic.testLinearMode")){
			settings.m_testLinearMode= Integer.parseInt(props.getProperty("birchfm.dynamic.testLinearMode"));
		}
		
		if(props.containsKey("birchfm.static.maxNumClusters")){
			int oldMaxNumClusters= settings.m_maxNumClusters;
			int newMaxNumClusters= Integer.parseInt(props.getProperty("birchfm.static.maxNumClusters"));
			if(newMaxNumClusters>=oldMaxNumClusters){
				settings.m_maxNumClusters= newMaxNumClusters;
			}
			else{
				settings.m_maxNumClusters= newMaxNumClusters;
			}
		}
		if(props.containsKey("birchfm.static.thresholdStep")){
			settings.m_thresholdStep= Double.parseDouble(props.getProperty("birchfm.static.thresholdStep"));
		}

		if(props.containsKey("birchfm.dynamic.e1")){
			data.m_e1= Double.parseDouble(props.getProperty("birchfm.dynamic.e1"));
		}
		if(props.containsKey("birchfm.dynamic.e2")){
			data.m_e2= Double.parseDouble(props.getProperty("birchfm.dynamic.e2"));
		}
		// An optional command runs after the settings above, with its argument defaulting to an
		// empty string; names match without regard to case.
		if(props.containsKey("chda.command")){
			String cmd= props.getProperty("chda.command").trim();
			String cmdArg= props.getProperty("chda.command.argument","").trim();
			if(cmd.equalsIgnoreCase("rebuild")){
				// Rebuilds with the current threshold, without calling updateThreshold.
				this.rebuildTree();
			}else if(cmd.equalsIgnoreCase("filterAllClusters")){
				filterAllClusters(ClusterFilter.getInstance(cmdArg));
			}else if(cmd.equalsIgnoreCase("setAllNumUsed")){
				setAllNumUsed(Integer.parseInt(cmdArg));
			}else if(cmd.equalsIgnoreCase("setAllTimeAccessedNow")){
				setAllTimeAccessedToNow();
			}else if(cmd.equalsIgnoreCase("setAllTimeAccessedTo")){
				setAllTimeAccessedTo(Long.parseLong(cmdArg));
			}else if(cmd.equalsIgnoreCase("setThreshold")){
				// Sets the threshold directly without rebuilding, so existing entries keep their
				// current sizes until the next rebuild.
				data.m_threshold= Double.parseDouble(cmdArg);
			}

		}
	}
	


	private void setAllNumUsed(int i) {
		int count=0;
		// Walks every entry on the leaf chain and sets the same usage count on each.
		BNodeLeaf leaf= m_firstLeaf;
		while (leaf!=null){
			for(int k=0; k<leaf.m_numCFs; k++){
				leaf.m_CFs[k].setNumUsed(i);
			}
			leaf= leaf.m_nextLeaf;
		} 

	}



	private void setAllTimeAccessedToNow() throws Exception {
		// Stamps every entry with the current wall-clock time in milliseconds.
		setAllTimeAccessedTo(System.currentTimeMillis());
	}



	private void setAllTimeAccessedTo(long i) throws Exception {
		int count=0;
		BNodeLeaf leaf= m_firstLeaf;
		while (leaf!=null){
			for(int k=0; k<leaf.m_numCFs; k++){
				leaf.m_CFs[k].setTimeAccessed(i);
			}
			leaf= leaf.m_nextLeaf;
		} 
	}



	public void filterAllClusters(ClusterFilter cf) throws Exception {
		int count=0;
		BNodeLeaf leaf= m_firstLeaf;
		while (leaf!=null){
			// Indices are visited from the end, so removing entry k does not shift the entries at
			// lower indices that have not been checked yet.
			for(int k=leaf.m_numCFs-1; k>=0; k--){
				// The filter receives the leaf, the index and the shared settings, data and
				// statistics, so it can decide from any of them.
				if(cf.filter(this, leaf, k,settings,data,statistics)) {
					leaf.removeCluster(k);
					count++;
				}
			}
			leaf= leaf.m_nextLeaf;
		}
		// The removal count adds to a running total that initClusterer resets and that the
		// statistics output reports.
		statistics.m_numClustersFiltered+= count;
		// The tree is rebuilt from the remaining clusters, which drops empty leaves and renews the
		// summaries of the internal nodes.
		if (count > 0)
			rebuildTree();
	}
	
	
	
}
