/*
 * Exercises Birch cluster features and the grid tree nodes. A cluster rebuilt from its string form
 * still accepts added and merged data. A grid root places an instance in the child box on its side
 * of each middle value. The old grid settings and statistics survive a string round trip.
 */
package se.ixvotia.rtslab.clusterers.birch;

import se.ixvotia.rtslab.clusterers.birchGridOld.BGData;
import se.ixvotia.rtslab.clusterers.birchGridOld.BGNode;
import se.ixvotia.rtslab.clusterers.birchGridOld.BGNodeInternal;
import se.ixvotia.rtslab.clusterers.birchGridOld.BGStatistics;

import weka.core.Instance;

import junit.framework.TestCase;

/**
 * Cluster features and the grid trees' nodes, settings and statistics.
 */
public class ClusterTreesTest extends TestCase {

    /**
     * Builds a factory whose framework stores instances in clusters; factory and framework refer
     * to each other, and setCFData links the framework back after both exist.
     */
    private static BirchCFFactory storingFactory() {
        BirchCFFactory cff = new BirchCFFactory();
        BirchFramework bf = new BirchFramework(cff);
        bf.setStoreDataInClusters(true);
        cff.setCFData(bf);
        return cff;
    }

    public void testClusterReadBackStoresWhatItIsGiven() throws Exception {
        BirchCFFactory cff = storingFactory();
        BirchCF read = (BirchCF) cff.createCFLeaf();
        read.parseFromString(((BirchCF) cff.createCFLeaf(new Instance(1.0, new double[] { 1, 2 })))
                             .toStringRepresenation());
        read.addInstance(new Instance(1.0, new double[] { 3, 4 }));
        read.merge(cff.createCFLeaf(new Instance(1.0, new double[] { 5, 6 })));
        // After the parse, one add and one merge, the cluster holds 2 stored entries.
        assertEquals(2, read.getData().size());
        // Only checks that this leaf's constructor runs without throwing.
        new BubbleCFLeaf(new Instance(1.0, new double[] { 1, 2 }));
    }

    public void testGridChildBoxHoldsItsInstance() throws Exception {
        BGData data = new BGData();
        data.m_clustersPerLeaf = 2;
        data.m_maxNumClusters = 10;
        BGNodeInternal root = new BGNodeInternal();
        // The root spans 0 to 10 in both dimensions with middle 5, so (7, 3) lies above the middle
        // in the first dimension and below it in the second.
        root.init(new double[] { 0, 0 }, new double[] { 5, 5 }, new double[] { 10, 10 }, null,
                  storingFactory(), data);
        root.update(new Instance(1.0, new double[] { 7, 3 }));
        BGNode leaf = root.getChild(new Long(root.computeKey(new double[] { 7, 3 }, root.getMiddleValues())));
        assertEquals(5.0, leaf.getMinValues()[0], 0);
        assertEquals(5.0, leaf.getMaxValues()[1], 0);
        // That child spans 5 to 10 in the first dimension, so its middle there is (5 + 10) / 2 =
        // 7.5.
        assertEquals(7.5, leaf.getMiddleValues()[0], 0);
        assertEquals(1, root.getStatistics().m_numberOfClusters);
        // The middle of 0.2 and 0.6 is 0.4.
        assertEquals(0.4, new se.ixvotia.rtslab.clusterers.birchgrid.BGNodeLeaf()
                     .computeMiddleValues(new double[] { 0.2 }, new double[] { 0.6 })[0], 1e-9);
    }

    public void testOldGridSettingsAndStatisticsReadBack() throws Exception {
        BGData data = new BGData();
        data.m_startThreshold = 0.5;
        data.m_thresholdAsRadius = true;
        BGData read = new BGData();
        // The settings written as a string and parsed back must keep the threshold and the radius
        // flag.
        read.parseFromString(data.toStringRepresenation());
        assertEquals(0.5, read.m_startThreshold, 0);
        assertTrue(read.m_thresholdAsRadius);

        BGStatistics stats = new BGStatistics();
        stats.m_numLinearIsCloser = 3;
        BGStatistics readStats = new BGStatistics();
        // The statistics round trip must keep the count of 3.
        readStats.parseFromString(stats.toStringRepresenation());
        assertEquals(3, readStats.m_numLinearIsCloser);
    }
}
