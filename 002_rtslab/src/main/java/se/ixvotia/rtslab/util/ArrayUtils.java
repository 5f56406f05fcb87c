/*
 * Formats boolean, int, double and String arrays as text and parses text back into such arrays.
 * The formatters use three styles: braces with comma-space separators such as "{1, 2}", bare
 * commas such as "1,2", and tabs. The parsers accept only the brace form. They read the text
 * between the first "{" and the first "}", split it on commas and trim each token, so brace output
 * without commas inside elements parses back to the same values. A separate helper finds the array
 * index of the n-th true entry in a boolean selector.
 */
package se.ixvotia.rtslab.util;

/**
 * ArrayUtils is a class with utility functions on arrays.
 *
 */
public class ArrayUtils {

	public ArrayUtils() {
	}

	public static String arrayToString(double[] array) {

		// An empty array gives "{}". Otherwise the first element is written alone so that ", "
		// falls only between elements; for example {1.5, 2.0} becomes "{1.5, 2.0}".
		if (array.length == 0)
			return "{}";
		String arrayStringTemp = "{";
		arrayStringTemp = arrayStringTemp + array[0];
		for (int i = 1; i < array.length; i++) {
			arrayStringTemp = arrayStringTemp + ", " + array[i];
		}
		arrayStringTemp = arrayStringTemp + "}";
		return arrayStringTemp;
	}

	public static String arrayToString(int[] array) {

		if (array.length == 0)
			return "{}";
		String arrayStringTemp = "{";
		arrayStringTemp = arrayStringTemp + array[0];
		for (int i = 1; i < array.length; i++) {
			arrayStringTemp = arrayStringTemp + ", " + array[i];
		}
		arrayStringTemp = arrayStringTemp + "}";
		return arrayStringTemp;
	}
	/**
	 * Has no braces and no spaces, and an empty array gives an empty string; for example {1.0,
	 * 2.5} becomes "1.0,2.5".
	 */
	public static String arrayToCommaString(double[] array) {

		if (array.length == 0)
			return "";
		String arrayStringTemp = "";
		arrayStringTemp = arrayStringTemp + array[0];
		for (int i = 1; i < array.length; i++) {
			arrayStringTemp = arrayStringTemp + "," + array[i];
		}
		arrayStringTemp = arrayStringTemp + "";
		return arrayStringTemp;
	}
	
	
	/**
	 * Java string concatenation writes any null element as the text "null".
	 */
	public static String arrayToCommaString(String[] array) {

		if (array.length == 0)
			return "";
		String arrayStringTemp = "";
		arrayStringTemp = arrayStringTemp + array[0];
		for (int i = 1; i < array.length; i++) {
			arrayStringTemp = arrayStringTemp + "," + array[i];
		}
		arrayStringTemp = arrayStringTemp + "";
		return arrayStringTemp;
	}

	public static String arrayToString(String[] array) {

		if (array.length == 0)
			return "{}";
		String arrayStringTemp = "{";
		arrayStringTemp = arrayStringTemp + array[0];
		for (int i = 1; i < array.length; i++) {
			arrayStringTemp = arrayStringTemp + ", " + array[i];
		}
		arrayStringTemp = arrayStringTemp + "}";
		return arrayStringTemp;
	}

	/**
	 * Writes elements as "true" and "false", which is the text parseBooleanArray reads back.
	 */
	public static String arrayToString(boolean[] array) {

		if (array.length == 0)
			return "{}";
		String arrayStringTemp = "{";
		arrayStringTemp = arrayStringTemp + array[0];
		for (int i = 1; i < array.length; i++) {
			arrayStringTemp = arrayStringTemp + ", " + array[i];
		}
		arrayStringTemp = arrayStringTemp + "}";
		return arrayStringTemp;
	}
	

	/**
	 * arrayToStringMatLab converts the given array to a string delimited with tabs so 
	 * it can be easily inserted into MatLab.
	 * @param array the array to convert to string
	 * @return a string that represents the array.
	 */
	public static String arrayToStringMatLab(double[] array) {

		// Elements are separated by tabs, with no braces; an empty array gives an empty string.
		if (array.length == 0)
			return "";
		String arrayStringTemp = "";
		arrayStringTemp = arrayStringTemp + array[0];
		for (int i = 1; i < array.length; i++) {
			arrayStringTemp = arrayStringTemp + "\t" + array[i];
		}
		arrayStringTemp = arrayStringTemp + "";
		return arrayStringTemp;
	}
	
    public static boolean[] parseBooleanArray(String arrayString) {
    	// If "{" is absent, indexOf gives -1, so the start index is 0. If "}" is absent, substring
    	// throws StringIndexOutOfBoundsException.
    	arrayString = arrayString.substring(arrayString.indexOf("{") + 1,
				arrayString.indexOf("}")).trim();
    	// "{}" and "{ }" give an empty array here; without this check, splitting "" would give one
    	// empty token.
    	if (arrayString.equals("")) {
			return new boolean[0];
		}
    	String[] e = arrayString.split("\\,");
		boolean[] array = new boolean[e.length];
		for (int i = 0; i < array.length; i++) {
			// Boolean.valueOf yields true only for "true" in any letter case; any other token,
			// such as "yes", becomes false.
			array[i] = Boolean.valueOf(e[i].trim()).booleanValue();
		}
    	return array;	
    }
    

	/**
	 * The index of the position-th true value of the selector, counting from 0.
	 */
	public static int indexOfSelected(boolean[] selector, int position) throws Exception {
		// n is decremented only on true entries, because && short-circuits. The post-decrement
		// compares before it subtracts. For example, with selector {false,true,true} and position
		// 1, i=1 takes n from 1 to 0 without a match, and i=2 matches on n==0 and returns 2.
		// Negative positions, and positions at or past the count of true entries, reach the throw.
		int n = position;
		for (int i = 0; i < selector.length; i++) {
			if (selector[i] && n-- == 0)
				return i;
		}
		throw new Exception("No selected feature at position " + position);
	}

	public static int[] parseIntegerArray(String arrayString) {
		arrayString = arrayString.substring(arrayString.indexOf("{") + 1,
				arrayString.indexOf("}")).trim();
		if (arrayString.equals("")) {
			return new int[0];
		}
		String[] e = arrayString.split("\\,");
		int[] array = new int[e.length];
		for (int i = 0; i < array.length; i++) {
			// A token such as "1.5", or an empty token from "{1,,2}", makes Integer.parseInt throw
			// NumberFormatException.
			array[i] = Integer.parseInt(e[i].trim());
		}
		return array;
	}

	public static double[] parseDoubleArray(String arrayString) {
		arrayString = arrayString.substring(arrayString.indexOf("{") + 1,
				arrayString.indexOf("}")).trim();

		if (arrayString.equals("")) {
			return new double[0];
		}

		String[] e = arrayString.split("\\,");
		double[] array = new double[e.length];
		for (int i = 0; i < array.length; i++) {
			// An empty or non-numeric token makes Double.parseDouble throw NumberFormatException.
			array[i] = Double.parseDouble(e[i].trim());
		}

		return array;
	}

    public static String[] parseStringArray(String arrayString) {
        arrayString = arrayString.substring(arrayString.indexOf("{") + 1,
				arrayString.indexOf("}")).trim();

		if (arrayString.equals("")) {
			return new String[0];
		}

		String[] e = arrayString.split("\\,");
        String[] array = new String[e.length];
		for (int i = 0; i < array.length; i++) {
			// Tokens lose surrounding spaces, and a comma inside a value splits it into two
			// elements.
			array[i] = e[i].trim();
		}

		return array;

	}
}
