/*
 * Reads lines from the reader and expands each non-comment line into Integers. A line is either a
 * single number or an inclusive range "a-b", so "3-5" adds 3, 4 and 5.
 */
package se.ixvotia.rtslab.util;

import java.io.BufferedReader;
import java.util.Vector;

/**
 * FileUtils.java
 * 
 * 
 */
public class FileUtils {

	public static Vector getIntegers(BufferedReader in) throws Exception {
		Vector v = new Vector();
		int linenbr = 1; 
		String line = in.readLine();
		while (line != null) {

			if (Util.isComment(line)) {
				// Do nothing
			} else {
				int index = line.indexOf("-");

				int start;
				int stop;

				if (index != -1) {

					start = Integer.parseInt(line.substring(0, index).trim());
					stop = Integer.parseInt(line.substring(index + 1,
							line.length()).trim());
				} else {
					// The single number is not trimmed, so a line with spaces around it throws
					// NumberFormatException.
					start = Integer.parseInt(line);
					stop = start;
				}

				// When start exceeds stop, nothing is added.
				for (int i = start; i <= stop; i++) {
					v.add(new Integer(i));					
				}

			}

			line = in.readLine();
			linenbr++;
			
		}
		
		return v;

	}
	
}
