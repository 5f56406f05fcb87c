/*
 * Contract for a detector that learns from Weka instances and scores new ones. It switches between
 * training and testing, trains on a whole set or on one instance, checks single instances, and
 * loads or saves its model from a file.
 */
package se.ixvotia.rtslab.chda;

import java.io.File;

import weka.core.Instance;
import weka.core.Instances;

public interface AnomalyDetector
{
    public abstract void setTrainingMode(boolean mode) throws Exception;

    public abstract boolean isTrainingMode();

    public abstract void setSensitivity(double sensitivity) throws Exception;

    public abstract double getSensitivity() throws Exception;

    public abstract void train(Instances instances) throws Exception;

    public abstract void train(Instance instance) throws Exception;

    /**
     * Scores one instance and returns its belief and message as an ADResult.
     */
    public abstract ADResult detect(Instance instance) throws Exception;

    public abstract void loadModel(File file) throws Exception;

    public abstract void saveModel(File file) throws Exception;

}
