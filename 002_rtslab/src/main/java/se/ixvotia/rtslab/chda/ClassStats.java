/*
 * Counts correct, false and missing classifications for one class and reports them as named
 * statistics.
 */
package se.ixvotia.rtslab.chda;

import java.util.Vector;

public class ClassStats{
  
    int numCorrect = 0;
    int numFalse = 0;
    int numNoClass = 0;

    String _correct_class;

    public ClassStats(String correct_class){

	_correct_class = correct_class;
    }

    public void increaseTrueClassification(){
	numCorrect++;
    }

    public void increaseFalseClassification(){
	numFalse++;
    }

    public void increaseNoClassification(){
	numNoClass++;
    }

    /**
     * Appends three names and their counts, so each name sits at the same index as its count;
     * class x gives x_true, x_false and x_noClass.
     */
    public void collectStats(Vector stats, Vector statistics){
	
	stats.add(_correct_class + "_true");
	statistics.add(new Integer(numCorrect));

	stats.add(_correct_class + "_false");
	statistics.add(new Integer(numFalse));

	stats.add(_correct_class + "_noClass");
	statistics.add(new Integer(numNoClass));
    }


}
