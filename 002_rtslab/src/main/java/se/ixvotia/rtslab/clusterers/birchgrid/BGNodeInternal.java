package se.ixvotia.rtslab.clusterers.birchgrid;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import se.ixvotia.rtslab.clusterers.birch.BirchCF;
import se.ixvotia.rtslab.clusterers.birch.BirchCFLeaf;
import se.ixvotia.rtslab.clusterers.birch.CF;
import se.ixvotia.rtslab.clusterers.birch.CFLeaf;
import se.ixvotia.rtslab.util.ArrayUtils;
import se.ixvotia.rtslab.util.Util;

import weka.core.Instance;

/**
 * Internal grid node that cuts one attribute (sliceAttribute) into fixed-width slices. Children
 * are keyed by Integer slice index and created only when a cluster first lands in that slice.
 */
public class BGNodeInternal
	extends BGNode {	

	//
	//Fields
	//	
	HashMap _children;
	int sliceAttribute;
	double _sliceWidth; //Width of this nodes slices	
	
	//
	//Constructor
	//
	public BGNodeInternal(){
		super();
		_children = new HashMap();		
		// Default slice width, used until setSliceWidth is called.
		_sliceWidth=0.01;
	}

	//
	//Methods
	//
	
	
	//Adds instance to this subtree
	public BGNode update(Instance instance) throws Exception{
		if (getSettings().m_debug)System.out.println("BGNodeInternal.update "+getNodeNum()+", "+instance);		
		
		BGNodeLeaf leaf;
		CFLeaf cf, closestCluster;
		
		//Find closest node leaves to instance		
		Vector closestLeafs = findClosestsNodeLeafs(instance.toDoubleArray(),getData().getSearchWidth());	

		//Find closest cluster among all leaves		
		ClosestCFResult globalResult = getClosestCF(closestLeafs, instance);

		//If no closests CF found, create a new leaf with the instance
		if (globalResult.isEmpty()) {			
			//Check if we have reached max num clusters
			if (rebuildCondition()==true)
				throw new BirchGridRebuildConditionException("Need to rebuild tree");
			cf = getFactory().createCFLeaf(instance);
			insertCluster(cf);

		}else { //Found closest CF
			if (getSettings().m_debug)System.out.println("BGNodeInternal.update Globalresult!=null");
			
			closestCluster=globalResult.getClosestCluster();
			
			//Check absorb condition
			if (closestCluster.checkAbsorbCondition(getData().m_threshold, instance)) {
				if (getSettings().m_debug)System.out.println("BGNodeInternal.update absorbcondition OK");
				// The instance is added before the centroid is tested, so the test sees the moved
				// centroid. A cluster whose centroid drifted out of its leaf's cell is relocated.
				closestCluster.addInstance(instance);
				getStatistics().m_numAddCalls++;

				leaf=globalResult.getLeaf();
				//Check if closest cf is outside grid cell, if so call relocate
				if (isOutsideGrid(((BirchCFLeaf)closestCluster).getCentroid(),leaf.getMinValues(),leaf.getMaxValues())){
					if (getSettings().m_debug)System.out.println("BGNodeInternal.update Aoutside grid");
					leaf.relocateCluster(globalResult.getCFIndex());					
				}
			} else {//Cant absorb, create a new leaf with the instance
				if (getSettings().m_debug)System.out.println("BGNodeInternal.update absorbcondition NOT OK");
				
				//Check if we have reached max num clusters
				if (rebuildCondition()==true)
					throw new BirchGridRebuildConditionException("Need to rebuild tree");								
				cf = getFactory().createCFLeaf(instance);
				insertCluster(cf);
			}
		}
		return this;
	}
	
	
	//Inserts cluster in this node
	public BGNode insertCluster(CFLeaf cf) throws Exception{
		if (getSettings().m_debug)System.out.println("BGNodeInternal.insert "+getNodeNum()+", "+cf);
				
		BirchCF birchCF = (BirchCF)cf;
		double[] centroid=birchCF.getCentroid();
		double data = centroid[sliceAttribute];
		// Routing uses the centroid's value on sliceAttribute only.
		int childIndex = getSliceIndex(data);
		
		//Check if data within bounds
		if ((data>getMaxValues()[sliceAttribute])||(data< getMinValues()[sliceAttribute]))
			throw(new Exception("Instance data out of bounds for attribute "+sliceAttribute));

		//Check if we have reached max num clusters
		if (rebuildCondition()==true)
			throw(new Exception("Need to rebuild tree, should not happen in BirchNodeInternal.insertCluster()"));
		
		
		//Check if child exist
		Integer childIndexObj=new Integer(childIndex);
		BGNode child = (BGNode)_children.get(childIndexObj);
		if (child!=null){
			// The child may return a different node, so whatever it returns is stored back under
			// the same slice key.
			child=child.insertCluster(cf);
			if (child==null)
				throw(new Exception("Oops, child == null"));
			_children.put(childIndexObj,child);
		}else{ //Create child
			// The child's bounds copy this node's bounds, except on sliceAttribute, where they
			// become [index*width, (index+1)*width]. Example: index 3 and width 0.01 give [0.03,
			// 0.04].
			double[] min = computeChildsMinValues(childIndex,_sliceWidth, getMinValues());
			double[] max = computeChildsMaxValues(childIndex,_sliceWidth, getMaxValues());
			if (getSettings().m_debug)System.out.println(childIndex+" "+ArrayUtils.arrayToString(getMinValues())+" "+ArrayUtils.arrayToString(min));
			if (getSettings().m_debug)System.out.println(childIndex+" "+ArrayUtils.arrayToString(getMaxValues())+" "+ArrayUtils.arrayToString(max));
			double[] middle = computeMiddleValues(min,max);
			BGNode newChild=new BGNodeLeaf();
			// The childIndex passed here becomes the child's slice index, which removeNode later
			// uses as the map key.
			newChild.init(min, middle ,max, this, getFactory(), getData(), getSettings(), getStatistics(),getAllLeafs(),childIndex);
			newChild=newChild.insertCluster(cf);
			if (newChild==null)
				throw(new Exception("Oops, child == null"));
			_children.put(childIndexObj,newChild);

			if (getSettings().m_debug)Util.printHashMap(getAllLeafs());
		}//Child creation end
		return this;
	}

	//Returns closest cluster among all closestLeafs
	private ClosestCFResult getClosestCF(Vector closestLeafs, CFLeaf cF) {
		if (getSettings().m_debug)System.out.println("getClosestCFcf : "+getNodeNum()+", "+cF);
				
		
		Iterator i = closestLeafs.iterator();
		// The sentinel has distance Double.MAX_VALUE and a null cluster, so any real distance
		// replaces it. If no leaf yields a cluster, the result stays empty.
		ClosestCFResult localResult, globalResult = new ClosestCFResult(Double.MAX_VALUE, null,null,-1);
		BGNodeLeaf leaf;
		while(i.hasNext()){
			leaf = (BGNodeLeaf)i.next();
			localResult =  leaf.findClosestCF(cF);
			if (getSettings().m_debug)System.out.println("ClosestCF local: "+leaf.getNodeNum()+", "+localResult.getClosestCluster());
			if (localResult.getDistance()< globalResult.getDistance()){
				globalResult = localResult;				
			}
		}
		if (getSettings().m_debug)System.out.println("ClosestCF globalResult: "+globalResult.getClosestCluster());
		return globalResult;
	}
	

	//Adds cf to this subtree
	public BGNode update(CF cf) throws Exception{
		if (getSettings().m_debug)System.out.println("BGNodeInternal.update "+getNodeNum()+", "+cf);		
		BGNodeLeaf leaf;
		CFLeaf newCF = (CFLeaf)cf;
		
		//Find closest nodes
		Vector closestLeafs = findClosestsNodeLeafs(((BirchCF)newCF).getCentroid(),getData().getSearchWidth());	
		//Find closest cluster among all leaves
		ClosestCFResult globalResult = getClosestCF(closestLeafs, newCF);
		//If no closests CF found
		if (globalResult.isEmpty()) {
			// This path has no rebuild check of its own. If the limit is reached, insertCluster
			// throws a plain Exception instead of BirchGridRebuildConditionException.
			insertCluster(newCF);
		} else { //Found closest CF
			CFLeaf closestCluster=globalResult.getClosestCluster();
			if (closestCluster.checkAbsorbCondition(getData().m_threshold,newCF)) {
				// Merging can move the centroid, so the grid cell is checked afterwards, as in
				// update(Instance).
				closestCluster.merge(newCF);
				getStatistics().m_numAddCalls++;

				leaf=globalResult.getLeaf();
				//Check if closest cf is outside grid cell, if so call relocate
				if (isOutsideGrid(((BirchCFLeaf)closestCluster).getCentroid(),leaf.getMinValues(),leaf.getMaxValues()))
					leaf.relocateCluster(globalResult.getCFIndex());
			} else
				insertCluster(newCF);
		}
		return this;
	}
	

	
	
	//Find which node leafs(children) that the given values are inside
	public Vector findClosestsNodeLeafs(double[] data , double searchWidth)throws Exception{
		
		if (getSettings().m_debug)System.out.println("BGNodeInternal.findClosestsNodeLeafs "+getNodeNum()+", "+ArrayUtils.arrayToString(data));
		
		double dataValue = data[sliceAttribute];

		//Check if data within bounds if not, error
		if ((dataValue>getMaxValues()[sliceAttribute])||(dataValue< getMinValues()[sliceAttribute]))
			throw(new Exception("Instance data out of bounds for attribute "+sliceAttribute));
		
		
		//Start attribute search value
		double startsearchIndex = dataValue-searchWidth;
		// The search window is clamped to [0, max] so that both ends map to valid slice indices.
		if (startsearchIndex<0)
			startsearchIndex=0; //Min 0
		
		//End attribute search value
		double endsearchIndex = dataValue+searchWidth;
		if (endsearchIndex>getMaxValues()[sliceAttribute])
			endsearchIndex=getMaxValues()[sliceAttribute]; //Max _maxValues[sliceAttribute]

		//Remap to "box" numbers
		int minSearchIndex = getSliceIndex(startsearchIndex);
		int maxSearchIndex = getSliceIndex(endsearchIndex);
		
		BGNode child;
		Vector results = new Vector();
		
		// Example: width 0.01, value 0.235 and searchWidth 0.02 give the window 0.215..0.255, so
		// slices 21..25 are searched. Slices with no child are skipped, so the result may be
		// empty.
		for (int i = minSearchIndex; i <= maxSearchIndex; i++) {
			child = (BGNode)_children.get(new Integer(i));
			if (child!=null) //Child exists
				results.addAll(child.findClosestsNodeLeafs(data,searchWidth));						
		}			
		if (getSettings().m_debug)System.out.println("BGNodeInternal.findClosestsNodeLeafs returns leafs "+results);

		getStatistics().m_sumReturnedClosestNodeLeafs+=results.size();
		getStatistics().m_findClosestsNodeLeafsCalls++;
		
		return results;

	}
	
	
	//If instance is outside searchwidth, no closest cf will be found
	public ClosestCFResult clusterInstance(Instance instance) throws Exception{
		// Only classifies the instance and does not insert it. The result is empty if no cluster
		// lies in the searched slices.
		Vector closestsLeafs = findClosestsNodeLeafs(instance.toDoubleArray(),getData().getSearchWidth());	
		ClosestCFResult result = getClosestCF(closestsLeafs, instance);
		return result;
	}
		 
	/** Returns closes cf among closestLeafs to instance.
	 * Returns an empty result if there was no cf in the searched leafs.
	 */
	private ClosestCFResult getClosestCF(Vector closestsLeafs, Instance instance) throws Exception{

		if (getSettings().m_debug)System.out.println("getClosestCFinst : "+getNodeNum()+", "+instance);
				
		
		Iterator i = closestsLeafs.iterator();
		BGNodeLeaf leaf;

		ClosestCFResult localResult, globalResult = new ClosestCFResult(Double.MAX_VALUE, null,null,-1);

		while(i.hasNext()){
			leaf = (BGNodeLeaf)i.next();

			//Find the closest cf in this leaf
			localResult =  leaf.findClosestCF(instance);
			if (getSettings().m_debug)System.out.println("ClosestCF local: "+leaf.getNodeNum()+", "+localResult.getClosestCluster());
			if (getSettings().m_debug)System.out.println("localDistance: "+localResult.getDistance()+" globalDistance: "+globalResult.getDistance());
			
			//Check if better than globally closest 
			if (localResult.getDistance()!=-1&&localResult.getDistance()< globalResult.getDistance()){
				globalResult = localResult;
			}			
		}

		if (getSettings().m_debug)System.out.println("ClosestCF global: "+globalResult);
		
		return globalResult;
	
	}	


	public boolean isLeaf(){
		return false;
	}	
	
	//Returns number of clusters in entire subtree
	public int getNumClusters() throws Exception{

		// An internal node with no children reports 0.
		Iterator i = _children.values().iterator();

		int sum = 0; 
		
		while (i.hasNext()){
			sum+=((BGNode)i.next()).getNumClusters();
		}
		return sum;
	}
	
	//Returns index number of _sliceWidth wide slices given a coordinate num value
	public int getSliceIndex(double value)throws Exception{
		// Slices are counted from 0, not from the node's minimum. A value equal to the maximum
		// would give index getMaxNumberChildren(), so it is pulled back into the last slice.
		// Example: max 1.0 and width 0.25 give 4 slices, and value 1.0 gives 4, which returns 3.
		int sliceIndex =  (int)Math.floor(value/_sliceWidth);
		if (sliceIndex==getMaxNumberChildren())
			return sliceIndex-1;
		return sliceIndex; 
	}
	
	//Returns maximum number of children/subnodes this node can have
	//Number determined by attribute number and attribute range
	public int getMaxNumberChildren() throws Exception{
		// Example: max 1.0 and width 0.3 give ceil(3.33) = 4 slices.
		return (int)Math.ceil(getMaxValues()[sliceAttribute]/_sliceWidth);
	}
	
	public double[] computeChildsMaxValues(int sliceIndex, double sliceWidth, double[] maxValues){

		double[] childsMaxValues =new double[maxValues.length];
		//Copy maxvalues array
		for (int i=0; i< childsMaxValues.length;i++){
			childsMaxValues[i]=maxValues[i];
		}
		//Adjust sliceAttribute	
		childsMaxValues[sliceAttribute] = (sliceIndex+1)*sliceWidth;		
		return childsMaxValues;
	}
	
	public double[] computeChildsMinValues(int sliceIndex, double sliceWidth, double[] minValues){
		

		double[] childsMinValues =new double[minValues.length];
		//Copy minvalues array
		for (int i=0; i<childsMinValues.length;i++){
			childsMinValues[i]=minValues[i];
		}
		
		//Adjust sliceAttribute	
		childsMinValues[sliceAttribute] = sliceIndex*sliceWidth;		
		return childsMinValues;
	}


	public Vector getAllClusters() throws Exception{
		//Get all leaves and put all cluster in those to a vector
		Vector res = new Vector(); 
		// Walks the leaf map from getAllLeafs() instead of recursing through _children.
		HashMap leafs = getAllLeafs();
		Iterator iter = leafs.values().iterator();
		
		BGNodeLeaf leaf;

		while (iter.hasNext()){
			leaf = (BGNodeLeaf)iter.next();
			res.addAll(leaf.getAllClusters());
		}		
		return res;
	}

	public HashMap getChildren(){
		// Returns the live map, so changes made by callers alter this node.
		return _children;
	}	

	
	//Dump tree for use in Matlab grid viz.
	public void dumpTreeMatLab(StringBuffer text, int sliceAttribute)throws Exception{
		//Dump out in format
		//Nodetype depth nodenum parentnodeNum localSliceIndex mindata maxdata ninstances sliceattribute min max
		text.append(
				"NodeI"+"\t"+getDepth() + "\t" + getNodeNum()+
				"\t"+(getParent()==null?-1:getParent().getNodeNum())+
				"\t"+getSliceIndex()+"\t"+-1+"\t"+-1+"\t"+-1+"\t"+
				(sliceAttribute)+
				"\t"+ArrayUtils.arrayToStringMatLab(getMinValues()) +
				"\t"+ArrayUtils.arrayToStringMatLab(getMaxValues())+"\n");			
		
		Iterator iter = getChildren().values().iterator();
		BGNode child;
		
		while (iter.hasNext()){
			child=(BGNode)iter.next();				
			// Each child is given this node's slice attribute for its own row.
			child.dumpTreeMatLab(text,this.sliceAttribute);
		}
	}	
	

	public void setSliceAttribute(int sliceAttribute){
		this.sliceAttribute=sliceAttribute;
	}
	
	public void setSliceWidth(double sliceWidth){
		_sliceWidth=sliceWidth;
	}
	
	//If last node then remove the node itself
	public void 	removeNode(BGNode node)throws Exception{
		// The child is removed by its own slice index. When this node becomes empty it removes
		// itself from its parent, and this repeats upward. A node with no parent stays even when
		// empty.
		_children.remove(new Integer(node.getSliceIndex()));
		if (_children.size()==0)
			if (getParent()!=null)
				getParent().removeNode(this);		
	}	
}
