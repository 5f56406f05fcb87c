/*
 * Adapts a BirchFramework clusterer to the AnomalyDetector and Module interfaces. init must run
 * first: it creates and configures the framework and stores the logger, and almost every other
 * method delegates to that framework. Sensitivity is turned into the framework's two thresholds,
 * E1 and E2. Models are stored as text or through Java object streams, depending on the file name.
 * reconfigure can also trigger a save or load through properties.
 */
package se.ixvotia.rtslab.chda;

import com.renvevik.log.LogConstants;
import com.renvevik.log.LogEntry;
import com.renvevik.log.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.Vector;

import se.ixvotia.rtslab.clusterers.birch.BirchCFFactory;
import se.ixvotia.rtslab.clusterers.birch.BirchFramework;
import se.ixvotia.rtslab.util.StatsUtils;

import weka.core.Instance;
import weka.core.Instances;

/**
 * AnomalyDetector based on the BIRCH approach
 *
 */
public class BirchAnomalyDetector implements AnomalyDetector, Module, LogConstants
{
    private Logger _log;

    /**
     * Null until init runs, so any earlier call fails with a NullPointerException. A binary
     * loadModel replaces it with a new instance.
     */
    private BirchFramework m_clusterer;

    /**
     * Read only in logStatistics, where true also prints the cluster strings to standard output.
     */
    private boolean _DEBUG = false;

    public void setTrainingMode(boolean mode) throws Exception
    {
        if (mode)
            m_clusterer.setTrainingMode();
        else
            m_clusterer.setTestMode();
    }

    public boolean isTrainingMode()
    {
        return m_clusterer.isTrainingMode();
    }

    public void setSensitivity(double sens) throws Exception
    {
        // Maps sensitivity linearly, and e2 always stays one above e1. For example, sens 0.75
        // gives e1 = 0.5 and e2 = 1.5, sens 1 gives 0 and 1, and sens 0 gives 2 and 3; there is no
        // range check.
        double e1 = 2.0 * (1.0-sens);
        double e2 = e1 + 1.0;
        m_clusterer.setE1(e1);
        m_clusterer.setE2(e2);
    }

    public double getSensitivity() throws Exception
    {
        // Inverts setSensitivity using E1 alone: an E1 of 0.5 gives 1 - 0.25 = 0.75. An E2 changed
        // elsewhere does not affect the result.
        return 1.0 - m_clusterer.getE1()/2.0;
    }


    public void train(Instances instances) throws Exception
    {
        m_clusterer.buildClusterer(instances);
    }

    public void train(Instance instance) throws Exception
    {
        m_clusterer.addInstance(instance);
    }

    public ADResult detect(Instance instance) throws Exception
    {
        return m_clusterer.getBFResult(instance);
    }

    public void loadModel(File model) throws Exception
    {
        _log.log(new LogEntry(_log,"","Loading anomalyModel from file "+model.toString(),"",INFO));
        // The text path reads into the existing framework and keeps the factory set by init. The
        // binary path first builds a new framework with a null factory and then reads into it.
        if (isTextFile(model))
        {
            BufferedReader reader = new BufferedReader(new FileReader(model));
            // The reader is closed in finally, so it is released even when parsing throws.
            try { m_clusterer.read(reader); } finally { reader.close(); }
        }
        else
        {
            BufferedInputStream in = new BufferedInputStream(new FileInputStream(model));
            try
            {
                ObjectInputStream oin = new ObjectInputStream(in);
                // Replaced before reading, so if myReadObject throws, m_clusterer is left as this
                // new framework that has read nothing.
                m_clusterer = new BirchFramework(null);
                m_clusterer.myReadObject(oin);
            }
            finally { in.close(); }
        }
    }

    public void saveModel(File model) throws Exception
    {
        _log.log(new LogEntry(_log,"","Saving Birch model to file "+model.toString()+"...","",INFO));
        long t1 = System.currentTimeMillis();
        // Uses the same suffix rule as loadModel, so a model saved as text must be loaded from a
        // name ending in .txt as well.
        if (isTextFile(model))
        {
            PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(model)));
            m_clusterer.write(writer);
            writer.flush();
            writer.close();
        }
        else
        {
            ObjectOutputStream oout = new ObjectOutputStream(new BufferedOutputStream( new FileOutputStream(model)));
            m_clusterer.myWriteObject(oout);
            oout.flush();
            oout.close();
        }

        // The measured time covers writing, flushing and closing the file.
        long t2 = System.currentTimeMillis();
        _log.log(new LogEntry(_log,"","Saving Birch model finsihed in "+(t2-t1)+" ms","",INFO));
    }

    private boolean isTextFile(File f)
    {
        // Case-sensitive: model.txt takes the text path, while model.TXT is treated as a
        // serialized object stream.
        if (f.getName().endsWith(".txt"))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    private String getClusterStrings()
    {
        return m_clusterer.getClusterStrings();
    }

    public BirchFramework getBirchFramework()
    {
        return m_clusterer;
    }

    /**
     * The framework is created and configured from props here. _log is only set after that, and
     * loadModel and saveModel need it.
     */
    public void init(Properties props, Logger log) throws Exception
    {
        m_clusterer = new BirchFramework(new BirchCFFactory() );
        m_clusterer.initClusterer(props);
        _log = log;
    }

    public void start() throws Exception
    {
    }

    public void reconfigure(Properties props, Logger log) throws Exception
    {
        m_clusterer.reconfigure(props);

        // load or save the model on command
        if (props.containsKey("chda.command"))
        {
            String name = props.getProperty("chda.command").trim();
            String filename = props.getProperty("chda.command.argument").trim();
            if (name.equalsIgnoreCase("saveBirchModel"))
            {
                saveModel(new File(filename));
            }
            else if (name.equalsIgnoreCase("loadBirchModel"))
            {
                loadModel(new File(filename));
            }
        }
    }

    public void stop() throws Exception
    {
    }

    public void logStatistics(com.renvevik.log.Logger log) throws Exception
    {
        // Settings are gathered before stats into the same two vectors, so each name stays at the
        // same index as its value.
        Vector names = new Vector(), stats = new Vector();
        m_clusterer.collectSettings(names,stats);
        m_clusterer.collectStats(names,stats);

        StatsUtils.printStatsMultipleLine(log,names,stats);

        if (_DEBUG)
        {
            System.out.println(m_clusterer.getClusterStrings());
        }

    }

    public void collectStats(Vector names, Vector stats) throws Exception
    {
        m_clusterer.collectSettings(names,stats);
        m_clusterer.collectStats(names,stats);
    }

    public void logProgress(Logger log, long startTime, long timestamp)
    {
        String progressString = m_clusterer.getProgressString();
        // For example, startTime 1000 and timestamp 5000 give the tab-separated fields Progress,
        // BirchAnomalyDetector, 5000, 4000, followed by the framework's progress string.
        String s = "Progress:\t"+getName()+"\t"+timestamp+"\t"+(timestamp-startTime)+"\t"+progressString;
        log.log(new LogEntry(log,"",s,"",INFO));
    }

    public String getName()
    {
        return "BirchAnomalyDetector";
    }
}
