package se.ixvotia.rtslab.clusterers.birchgrid;

import com.renvevik.log.Logger;

import java.io.Serializable;
import java.util.Properties;

import se.ixvotia.rtslab.chda.Transformer;
import se.ixvotia.rtslab.clusterers.birch.BConstants;
import se.ixvotia.rtslab.util.ArrayUtils;

/**
 *
 * Class used to store data which many classes need access to.
 *
 */
public class BGData  implements Serializable, BConstants{

    public static String VERSION="v040607";

    /**
     * Weights of all attributes.
     */
    double[] weights;

    /**
     * Zero vector
     */
    double[] zero;


    /**
     * Keep track of highest used node number.
     */
    int highestNodeNum = 0;



    
    /**
     * During training the search width is based on m_threshold.
     * During clustering it is based on m_threshold*m_e1.
     */
    public boolean m_trainingMode;// True if during training, false if during clustering.

    /**
     * See above.
     */
    public double m_e1, m_e2;

    /**
     * Current activation distance.
     */
    public double m_threshold;

    /**
     * True if a reset has been done.
     */
    public boolean m_resetDone; // True if a reset has been done.


    /**
     * Attribute splitATtribute = splitAttributes(nodeDepth) if it exist.
     */
    int[] splitAttributes;


    

    public void init(Properties cfg, Logger log) throws Exception{

	// The transformer class is loaded by name and needs a public no-argument constructor. Its
	// weights fix the attribute count.
	String tmClassName = cfg.getProperty("transformer.class",
					     "se.ixvotia.rtslab.chda.DefaultTransformer");
	Class tmClass = Class.forName(tmClassName);
	Transformer tm = (Transformer) tmClass.newInstance();
	tm.init(cfg, log);
	weights = tm.getWeights();
	zero = new double[weights.length];
	for(int i = 0; i < zero.length; i++)
	    zero[i] = 0.0;


	String splitAttributesString = cfg.getProperty("birchgrid.static.splitAttributes","{}");
	
	// With the default "{}", getSliceAttribute throws for every depth, so any internal node fails
	// to initialize.
	splitAttributes = ArrayUtils.parseIntegerArray(splitAttributesString);

    }


    /******************************************************************************************************************
     * Support objects for ease of communcation (read/write to file and between Clusterer/Process...).
     ******************************************************************************************************************/

    public String toStringRepresenation(){

	// The field order here must match the indices used in parseFromString.
	StringBuffer sb = new StringBuffer();
	sb.append("BGData");
	sb.append('|');
	sb.append(VERSION);
	sb.append('|');
	sb.append(m_trainingMode);
	sb.append('|');
	sb.append(m_e1);
	sb.append('|');
	sb.append(m_e2);
	sb.append('|');
	sb.append(m_threshold);
	sb.append('|');
	sb.append(m_resetDone);
	sb.append('|');
	sb.append(ArrayUtils.arrayToString(weights));
	sb.append('|');
	sb.append(highestNodeNum);
	sb.append('|');
	sb.append(ArrayUtils.arrayToString(splitAttributes));
	return sb.toString();
    }
    
    public void parseFromString(String s) throws Exception{
	
	String[] values = s.split("\\"+Character.toString('|'));

	if(!values[0].trim().equals("BGData"))
	    throw new Exception("BGData.parseFromString(): Non-BGData string given to parser: "+s);

	if(values[1].startsWith("v040607")){

		// VERSION is static, so parsing changes it for every BGData object.
		VERSION = values[1];
		// Boolean.valueOf reads any text other than "true", in any letter case, as false.
		m_trainingMode = Boolean.valueOf(values[2]).booleanValue();
		m_e1 = Double.parseDouble(values[3]);
		m_e2 = Double.parseDouble(values[4]);
		m_threshold = Double.parseDouble(values[5]);
		m_resetDone = Boolean.valueOf(values[6]).booleanValue();
		weights = ArrayUtils.parseDoubleArray(values[7]);
		highestNodeNum = Integer.parseInt(values[8]);
		splitAttributes = ArrayUtils.parseIntegerArray(values[9]);
		// zero is not stored in the string; it is rebuilt to match the length of the parsed
		// weights.
		zero = new double[weights.length];
		for(int i = 0; i < zero.length; i++)
		    zero[i] = 0.0;
	}else{
		throw new Exception("BGData: unknown BData file version"+s);
	}

    }

    /**
     * Returns the desired splitAttribute.
     */
    public int getSliceAttribute(int depth) throws Exception{
	if(splitAttributes == null || splitAttributes.length == 0){
	    throw new Exception("sliceAttributes not set");
	}
	// One split attribute is needed per internal depth. With three entries, depths 0 to 2 work and
	// depth 3 throws.
	if(splitAttributes.length <= depth)
	    throw new Exception("depth exceeds aplitAttributevector length");

	return splitAttributes[depth];
	
    }

    public void reset(){
    }

    
    

    /**
     * Fixed slice width for every depth.
     */
    public double getSliceWidth(int depth){

	return 0.1;
    }



    public double getSearchWidth(){

	// Example: threshold 2.0 gives 2.1 in training; with e1 = 0.5 it gives 1.05 when clustering.
	if(m_trainingMode)
	    return m_threshold*1.05;// widened by 5%.
	else
	    return m_threshold*m_e1*1.05;// widened by 5%.
    }

}
