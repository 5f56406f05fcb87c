package se.ixvotia.rtslab.clusterers.birch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.Vector;

import se.ixvotia.rtslab.util.ArrayUtils;

import weka.core.Instance;

/**
 * A leaf holds at most branching-factor CF entries. All leaves form a singly linked chain through
 * m_nextLeaf that linear scans, numbering and dumps walk.
 */
public class BNodeLeaf extends BNode implements BConstants {

    public static String VERSION = "v040423";


    /** Next leaf node in the chain formed by all the leaf nodes */
    protected BNodeLeaf m_nextLeaf;


    /** The framework this leaf node belongs to */
    private BirchFramework bf;


    /**
     * Constructs a new leaf node
     * @param bf
     */
    public BNodeLeaf(BirchFramework bf) {
        // Every leaf built this way bumps the framework's shared node counter and takes the new
        // value as its number.
        this.bf = bf;
        // assign unique node number
        getData().m_totalNumNodes++;
        m_nodeNum = getData().m_totalNumNodes;
    }

    /**
     * With assignNumber false the shared counter is untouched and m_nodeNum keeps its default
     * value.
     */
    public BNodeLeaf(BirchFramework bf, boolean assignNumber) {
        this.bf = bf;
        if (assignNumber) {
            // assign unique node number
            getData().m_totalNumNodes++;
            m_nodeNum = getData().m_totalNumNodes;
        }
    }

    /**
     * Goes through the numbering constructor, so this leaf always gets a node number.
     */
    public BNodeLeaf(BirchFramework bf, CF cf) throws Exception {
        this(bf);
        addCF(cf);
    }

    /**
     * Is this a leaf-node?
     * @return True if this is a leaf-node
     */
    public boolean isLeaf() {
        return true;
    }

    /**
     * Updates tree with a new CFLeaf data point. If the data point can be absorbed
     * into the closest cfnode, it will be absorbed. Otherwise, a new leaf cfnode node
     * will be inserted to this node. If inserting the new node makes this node split
     * into 2 nodes, then this leaf node will be split into two nodes (height of the tree
     * increases)
     * @param cf  The new CFLeaf data point
     * @return BNode[] The leaf node(s) which were modified by the update (first element
     * in array is this leaf which has been modified), or in case of a split
     * the array will contain these two leaves (note that the parent node must then
     * become a non-leaf node). No other leaf nodes than these can have been
     * updated.
     */
    protected BNode[] update(CF cf) throws Exception {
        // The first entry in an empty leaf always starts a new cluster, so no absorb test is
        // needed.
        if (m_numCFs == 0) {
            m_CFs = new CF[getSettings().m_branchingFactor];
            addCF(cf);
            getStatistics().m_numberOfClusters++;
        } else {
            int closestIndex = findClosestCF(cf);
            CF closest = m_CFs[closestIndex];
            // Diagnostic mode only. A linear scan over the whole leaf chain is checked against the
            // tree search, and only statistics change.
            if (getSettings().m_testLinearMode == 2) {
                // compare the tree search with a linear search over all leaves
                CFLeaf[] leafs = new CFLeaf[1];
                // Starting from Double.MAX_VALUE lets any finite distance win, and leafs[0]
                // receives the result.
                getBirchFramework().m_firstLeaf.linearClosestClusterToCF(cf, leafs,
                        Double.MAX_VALUE);
                // Counts only cases where the linear scan found a strictly closer cluster.
                if (closest.distance(cf) > leafs[0].distance(cf)) {
                    getStatistics().m_numLinearIsCloser++;
                }
                // Compares identity, so an equally close but different cluster also counts as a
                // mismatch.
                if (closest != leafs[0]) {
                    getStatistics().m_numLinearMisMatch++;
                }
                getStatistics().m_numLinearTotal++;
            }
            // An absorbed CF merges into the existing entry, so the leaf size and cluster count
            // stay the same.
            if (((CFLeaf) closest).checkAbsorbCondition(getData().m_threshold, (CFLeaf) cf)) {
                closest.merge(cf);
                getStatistics().m_numMergeCalls++;
                m_CFs[closestIndex] = closest;
            } else {
                // This check comes before any counter or entry changes, so an aborted insert
                // leaves the leaf and the statistics untouched.
                if (getBirchFramework().rebuildCondition()) {
                    // should not happen while the tree is being rebuilt
                    throw new BirchRebuildConditionException(
                    "Impossible: RebuiltCondition = true during rebuilding of tree");
                }

                // The new CF becomes a cluster of its own whether it is added here or lands in one
                // of the split leaves, so it is counted before the split.
                getStatistics().m_numberOfClusters++;
                // A full leaf is split rather than grown; the caller receives two nodes and must
                // attach the second one.
                if (m_numCFs >= getSettings().m_branchingFactor) {
                    return splitLeafNode(cf);
                } else {
                    addCF(cf);
                }
            }
        }
        BNode[] nodes = new BNode[1];
        nodes[0] = this;
        return nodes;
    }

    /**
     * Updates tree with a new data point. If the data point can be absorbed in to  the closest cfnode, it will be absorbed. Otherwise, a new leaf cfnode node will be inserted
     * to this node. If inserting the new node makes this node split into 2 nodes, then
     * this leaf node will be split into two nodes (height of the tree increases)
     * @param instance   The new data point
     * @return BNode[] The leaf node(s) which were modified by the update (first element
     * in array is this leaf which has been modified), or in case of a split
     * the array will contain these two leaves (note that the parent node must then
     * become a non-leaf node). No other leaf nodes than these can have been
     * updated.
     */
    protected BNode[] update(Instance instance) throws Exception {
        if (m_numCFs == 0) {  // simulate an empty root
            CFLeaf leaf = getFactory().createCFLeaf(instance);
            m_CFs = new CF[getSettings().m_branchingFactor];
            addCF(leaf);
            getStatistics().m_numberOfClusters++;
        } else {
            // more complex, need to search for closest cfnode
            int closestIndex = findClosestCF(instance);
            CF cf = m_CFs[closestIndex];
            if (getSettings().m_testLinearMode == 2) {
                // compare the tree search with a linear search over all leaves
                CFLeaf[] leafs = new CFLeaf[1];
                getBirchFramework().m_firstLeaf.linearClosestClusterToInstance(instance, leafs,
                        Double.MAX_VALUE);
                if (cf.distance(instance) > leafs[0].distance(instance)) {
                    getStatistics().m_numLinearIsCloser++;
                }
                if (cf != leafs[0]) {
                    getStatistics().m_numLinearMisMatch++;
                }
                getStatistics().m_numLinearTotal++;
            }
            if (((CFLeaf) cf).checkAbsorbCondition(getData().m_threshold, instance)) {
                cf.addInstance(instance);
                getStatistics().m_numAddCalls++;
                m_CFs[closestIndex] = cf;
            } else {
                // The exception tells the caller to rebuild the tree; the instance is neither
                // added nor counted.
                if (getBirchFramework().rebuildCondition()) {
                    throw new BirchRebuildConditionException(
                    "Need to rebuild tree");
                }

                getStatistics().m_numberOfClusters++;
                // The leaf entry is created only after the rebuild check passes.
                CFLeaf leaf = getFactory().createCFLeaf(instance);
                if (m_numCFs >= getSettings().m_branchingFactor) {
                    return splitLeafNode(leaf);
                } else {
                    addCF(leaf);
                }
            }
        }
        BNode[] nodes = new BNode[1];
        nodes[0] = this;
        return nodes;
    }

    /**
     * New node 2 has been created - distribute the cfnodes between this node and the
     * new node2. This code runs on this leaf1, the already existing leaf.
     * Given two seeds: if a cf is closer to s1 assign it to leaf 1, otherwise to leaf2.
     * @param cfs     cfs[seed1], cfs[seed2] are seeds
     * @param seed1   The seed index of one new node
     * @param seed2   The seed index of the other new node
     * @return BNode[] leaf1 and leaf2 (after this function)
     */
    protected BNode[] distributeCFs(CF[] cfs, final int seed1, final int seed2) throws Exception {
        // execute on leaf 1 - the leaf which is already there.
        CF farthestOne = cfs[seed1];
        CF farthestTwo = cfs[seed2];
        // The new leaf gets the second seed and a fresh node number from the shared counter; this
        // leaf is reused for the first seed.
        BNodeLeaf leaf1 = this;
        BNodeLeaf leaf2 = new BNodeLeaf(getBirchFramework(), farthestTwo);
        // reuse this leaf, starting with farthestOne
        leaf1.clear();
        leaf1.addCF(farthestOne);
        // cfs holds branching factor + 1 entries and each leaf starts with one seed, so neither
        // leaf can exceed the branching factor. For example, with 4 entries per leaf, 5 CFs split
        // into 1 to 4 per leaf, and addCF never overruns its array.
        for (int i = 0; i < cfs.length; i++) {
            if (i != seed1 && i != seed2) {
                CF cf = cfs[i];
                getStatistics().m_numDistanceCFCalls++;
                // Equal distances send the CF to leaf2, because only strictly closer CFs stay in
                // leaf1.
                if (farthestOne.distance(cf) < farthestTwo.distance(cf)) {
                    leaf1.addCF(cf);
                } else {
                    leaf2.addCF(cf);
                }
            }
        }
        // store the leaf chain
        leaf2.m_nextLeaf = leaf1.m_nextLeaf;
        leaf1.m_nextLeaf = leaf2;
        BNode[] nodes = new BNode[2];
        nodes[0] = leaf1;
        nodes[1] = leaf2;
        return nodes;
    }

    /**
     * Splits this leaf node into two nodes (if possible), i.e. let one leaf be
     * this one and create a new leaf, and distribute the CFs between the two nodes.
     * @param cf   The CFLeaf which caused this leaf-node to be full
     * @return    The two leaf-nodes
     */
    protected BNode[] splitLeafNode(CF cf) throws Exception {
        getStatistics().m_numberSplits++;
        BNode[] nodes = new BNode[2];

        // get farthest cf pair
        CF[] cfs = new CF[m_numCFs + 1];
        for (int i = 0; i < m_numCFs; i++) {
            cfs[i] = m_CFs[i];
        }
        cfs[cfs.length - 1] = cf;
        int[] indices = findFarthest(cfs);

        return distributeCFs(cfs, indices[0], indices[1]);
    }

    /**
     * Adds a cf to this leaf node
     * @param cf   The cf to add
     */
    protected void addCF(CF cf) throws Exception {
        // An empty leaf gets a fresh array sized to the branching factor. There is no capacity
        // check, so callers must split before m_numCFs reaches the array length.
        if (m_numCFs == 0) {
            m_CFs = new CF[getSettings().m_branchingFactor];
        }
        m_CFs[m_numCFs] = cf;
        m_numCFs++;
    }

    /**
     * Assigns consecutive node numbers to the tree below this node.
     * @param counter  array with current counter first
     */
    protected void assignNodeNums(int[] counter) throws Exception {
        /* LEAF OVERRIDE */
        m_nodeNum = counter[0];
        counter[0]++;
    }

    /**
     * Assignc cluster numbers to the clusters in this leaf
     * node. Linear search for this leaf node and all it's following
     * leafs.
     * @param counter   array with current counter first
     */
    protected void assignClusterNums(int[] counter) {
        // Numbers are consecutive in chain order, starting from this leaf and continuing through
        // every following leaf.
        for (int i = 0; i < m_numCFs; i++) {
            m_CFs[i].setClusterNum(counter[0]);
            counter[0]++;
        }

        if (m_nextLeaf != null) {
            m_nextLeaf.assignClusterNums(counter);
        }
    }

    /**
     * Finds the closest cluster to an Instance in a linear search
     * for this leaf node and the following leaf nodes.
     */
    protected void linearClosestClusterToInstance(Instance instance, CFLeaf[] leafs, double distance) {
        // distance is passed by value, so each leaf compares against the best distance found so
        // far. The strict comparison keeps the earlier leaf on ties.
        int closestIndex = findClosestCF(instance);
        double dist = m_CFs[closestIndex].distance(instance);
        if (dist < distance) {
            leafs[0] = (CFLeaf) m_CFs[closestIndex];
            distance = dist;
        }
        if (m_nextLeaf != null) {
            m_nextLeaf.linearClosestClusterToInstance(instance, leafs, distance);
        }
    }

    /**
     * Finds the closest cluster to a CF in a linear search
     * for this leaf node and the following leaf nodes.
     */
    protected void linearClosestClusterToCF(CF cf, CFLeaf[] leafs, double distance) {
        int closestIndex = findClosestCF(cf);
        double dist = m_CFs[closestIndex].distance(cf);
        if (dist < distance) {
            leafs[0] = (CFLeaf) m_CFs[closestIndex];
            distance = dist;
        }
        if (m_nextLeaf != null) {
            m_nextLeaf.linearClosestClusterToCF(cf, leafs, distance);
        }
    }


    /**
     * Gets the cluster which the instance would be put into.
     */
    protected CFLeaf clusterInstance(Instance instance) throws Exception {
        // Searches only this leaf's entries, not the rest of the chain.
        int closestIndex = findClosestCF(instance);
        return (CFLeaf) m_CFs[closestIndex];
    }

    /**
     * Clears this leaf node.
     */
    protected void clear() {
        /* LEAF OVERRIDE */
        super.clear();
    }

    /**
     * Recursively dumps the tree from this node. Makes tabbing and tree look using
     * tabs.
     * @param cfNum    The number of this node
     * @param cf       The cfnode of this node
     * @param level    The level of this node, 0 is root
     * @param buffer   The tree description is appended to
     */
    protected void dumpTree(int cfNum, CF cf, int level,
            StringBuffer buffer) {

        buffer.append("\n");
        for (int i = 0; i < level; i++) {
            buffer.append("|   ");
        }
        buffer.append("leaf " + m_nodeNum + " CF " + cfNum + " " + cf);
        for (int i = 0; i < m_numCFs; i++) {
            buffer.append("\n");
            for (int j = 0; j < level; j++) {
                buffer.append("|   ");
            }
            buffer.append("   CF " + m_CFs[i].getClusterNum() + " " + m_CFs[i]);
        }
    }

    /**
     * Creates a leaf and it's m_CFs in matlab format
     */
    protected void dumpTreeMatLab(int cfNum, CF cf, int level,
            StringBuffer buffer) {
        // -1 marks the last leaf in the chain.
        int matlabNextLeafPointer = -1;
        if (m_nextLeaf != null) {
            matlabNextLeafPointer = m_nextLeaf.m_nodeNum;
        }

        buffer.append(level + "\t" +
                m_nodeNum + "\t" +
                matlabNextLeafPointer + "\t" + // node number of next leaf in list
                cfNum + "\t" + // cf number of this node in parent
                -1 + "\t" + -1 + "\t" + -1 + "\t" +
                cf +
                "\n");
        // Each entry row sits one level below its leaf and uses -1 for node number and next
        // pointer, because entries are not nodes.
        for (int i = 0; i < m_numCFs; i++) { // leaf: no children
            buffer.append("" + (level + 1) + "\t" +
                    -1 + "\t" +  // no node number
                    -1 + "\t" +  // no pointer to next leaf
                    i + "\t" + // cf number
                    getData().m_threshold + "\t" + //lowerleft
                    m_CFs[i].getRadius() * getData().m_e1 + "\t" + //lowerright
                    m_CFs[i].getRadius() * getData().m_e2 + "\t" + //upperright
                    m_CFs[i] +
                    "\n");
        }

    }

    /**
     * Dumps the CFLeaf instances in this leaf node
     * in matlab formatting
     */
    protected void dumpLeafDataMatLab(StringBuffer buffer) throws Exception {
        for (int i = 0; i < m_numCFs; i++) {
            Vector data = m_CFs[i].getData();

            // The line starts with %, so MATLAB reads it as a comment holding the entry's data
            // count.
            buffer.append("% cf " + m_CFs[i].getNumData() + "\n");
            for (int j = 0; j < data.size(); j++) {
                Instance instance = (Instance) data.elementAt(j);
                buffer.append("" + m_CFs[i].getClusterNum() + " \t" +
                        m_CFs[i].getRadius() + " \t" +
                        0 + " \t" +
                        ArrayUtils.arrayToStringMatLab(instance.toDoubleArray()) +
                        "\n");
            }
        }
        if (m_nextLeaf != null) {
            m_nextLeaf.dumpLeafDataMatLab(buffer);
        }
    }


    /** Finds the index for the closest cfnode in this leaf */
    protected int findClosestCF(Instance instance) {
        return findClosestCF1(instance);
    }

    /** Finds the index for the closest cfnode in this leaf */
    protected int findClosestCF(CF cf) {
        return findClosestCF1(cf);
    }

    /**
     * recurse down the the leaf node with the most datapoints, assuming this is the best place to insert a node
     */
    protected BNodeLeaf getMostCrowdedLeaf() {
        // A leaf ends the descent by returning itself.
        return this;
    }

    /**
     * Sets the factory in all the cfnodes of this leaf node.
     */
    public void setFactory(CFFactory factory) throws Exception {

        // if NodeLeaf has no entries ...
        if(m_CFs != null){
            for (int i=0;i<m_numCFs;i++) {
                m_CFs[i].setFactory(factory);
            }
        }
    }


    /**
     * The order is node number, entry count, array capacity (-1 for a null array), then the
     * entries. myReadObject reads in exactly this order.
     */
    public void myWriteObject(ObjectOutputStream s)
    throws Exception {
        s.writeInt(m_nodeNum);
        s.writeInt(m_numCFs);
        if (m_CFs == null) {
            s.writeInt(-1);
        } else {
            s.writeInt(m_CFs.length);
            for (int i = 0; i < m_numCFs; i++) {
                s.writeObject(m_CFs[i]);
            }
        }
    }

    /**
     * Each leaf read is appended to the framework's chain, so leaves must be read in chain order,
     * starting with both chain ends null.
     */
    public void myReadObject(ObjectInputStream s) throws Exception {
        m_nodeNum = s.readInt();
        m_numCFs = s.readInt();
        int cfsLength = s.readInt();
        if (cfsLength == -1) {
            m_CFs = null;
        } else {
            m_CFs = new CF[cfsLength];
            for (int i = 0; i < m_numCFs; i++) {
                m_CFs[i] = (CF) s.readObject();
                try {
                    // CFs come back without a factory and have it reattached here; any failure
                    // becomes an IOException.
                    m_CFs[i].setFactory(getFactory());
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new IOException("Unable to set factory");
                }
            }
        }

        // put this node in the leaf chain
        if (getBirchFramework().m_lastLeaf == null) {
            getBirchFramework().m_firstLeaf = this;
            getBirchFramework().m_lastLeaf  = this;

        } else {
            getBirchFramework().m_lastLeaf.m_nextLeaf = this;
            getBirchFramework().m_lastLeaf = this;
        }
    }


    /**
     * Header is BNodeLeaf|v040423|nodeNum|numCFs|capacity, followed by one line per entry. A
     * second field not starting with v means the older layout without a version. Any other
     * v-prefixed version is rejected.
     */
    public void read(BufferedReader in) throws Exception {
        String origLine = in.readLine();
        // The pipe is escaped because split takes a regular expression.
        String[] st = origLine.split("\\" + Character.toString('|'));
        if (st[0].equals("BNodeLeaf") && !st[1].startsWith("v")) {
            // format without version field
            m_nodeNum = Integer.parseInt(st[1]);
            m_numCFs = Integer.parseInt(st[2]);
            int cfsLength = Integer.parseInt(st[3]);
            if (cfsLength == -1) {
                m_CFs = null;
            } else {
                m_CFs = new CF[cfsLength];
                for (int i = 0; i < m_numCFs; i++) {
                    m_CFs[i] = getFactory().createCFLeaf();
                    String line = in.readLine();
                    m_CFs[i].parseFromString(line);
                }
            }
            // put this node in the leaf chain
            if (getBirchFramework().m_lastLeaf == null) {
                getBirchFramework().m_firstLeaf = this;
                getBirchFramework().m_lastLeaf  = this;

            } else {
                getBirchFramework().m_lastLeaf.m_nextLeaf = this;
                getBirchFramework().m_lastLeaf = this;
            }
        } else if (st[0].equals("BNodeLeaf") && st[1].equals("v040423")) {
            // versioned format
            m_nodeNum = Integer.parseInt(st[2]);
            m_numCFs = Integer.parseInt(st[3]);
            int cfsLength = Integer.parseInt(st[4]);
            if (cfsLength == -1) {
                m_CFs = null;
            } else {
                m_CFs = new CF[cfsLength];
                for (int i = 0; i < m_numCFs; i++) {
                    m_CFs[i] = getFactory().createCFLeaf();
                    String line = in.readLine();
                    m_CFs[i].parseFromString(line);
                }
            }
            // put this node in the leaf chain
            if (getBirchFramework().m_lastLeaf == null) {
                getBirchFramework().m_firstLeaf = this;
                getBirchFramework().m_lastLeaf  = this;

            } else {
                getBirchFramework().m_lastLeaf.m_nextLeaf = this;
                getBirchFramework().m_lastLeaf = this;
            }
        } else {
            throw new Exception("BNodeLeaf: unknown  version " + origLine);
        }
    }


    public void write(PrintWriter out) throws Exception {
        int cfsLength = -1;
        if (m_CFs != null) {
            cfsLength = m_CFs.length;
        }
        out.println("BNodeLeaf|" + VERSION + '|' + m_nodeNum + '|' + m_numCFs + '|' + cfsLength);
        if (m_CFs == null) {
            // A positive count with no array cannot be written back. The header line is already
            // out when this throws.
            if (m_numCFs > 0) {
                throw new Exception("m_numCFs > 0 but m_CFs == null");
            }
        } else {
            for (int i = 0; i < m_numCFs; i++) {
                out.println(m_CFs[i].toStringRepresenation());
            }
        }
    }


    public BStatistics getStatistics() {
        return getBirchFramework().statistics;
    }

    public BData getData() {
        return getBirchFramework().data;
    }

    public BSettings getSettings() {
        return getBirchFramework().settings;
    }

    public CFFactory getFactory() {
        return getBirchFramework().m_cff;
    }

    public BirchFramework getBirchFramework() {
        return bf;
    }




    /**
     * Removes a cluster from this leaf node
     * but does NOT check if the leaf is empty
     */
    public void removeCluster(int cfnodeNumber) throws Exception {
        // basic move
        if (cfnodeNumber >= m_numCFs) {
            throw new Exception("Tried to remove non-existing cluster");
        }
        for (int i = cfnodeNumber; i < m_numCFs - 1; i++) {
            m_CFs[i] = m_CFs[i + 1];
        }

        // clean out
        m_numCFs--;
        m_CFs[m_numCFs] = null;
        // Lowers the framework-wide cluster count, not a per-leaf count.
        getStatistics().m_numberOfClusters--;
    }


}
