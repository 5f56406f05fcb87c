/*
 * Reads comma-separated lines from stdin and counts how often each distinct value of column _index
 * appears in each of _numIntervals equal spans of line numbers. It then writes those counts as a
 * CSV table to the output file. init must run before run, because it parses the options and sizes
 * the start and end line arrays. run echoes comment and blank lines to stdout and passes data
 * lines to explore. explore picks the interval from the line number and, in slice mode, also
 * copies each data line into a file for its interval. writeResult then writes one row per
 * interval.
 */
package se.ixvotia.rtslab.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * ExploreData reads data from stdin and writes statistic info to a file. 
 * 
 * 
 */

public class ExploreData {

	private String _outFile;
	/**
	 * Maps each distinct column value to a Vector of Integer counts, with one slot per interval.
	 */
	private HashMap map = new HashMap();
	private double _numLines;
	private double _numIntervals;
	private int _numIntervalsInt;
	/**
	 * The number of lines per interval, which can be fractional; for example 10 lines over 4
	 * intervals gives 2.5.
	 */
	private double _intervalSize;
	/**
	 * The 1-based interval being sliced; 0 means no slice file has been opened yet.
	 */
	private int _currentInterval = 0;
	private PrintWriter sliceFile;
	private String _sliceFile;
	private int _index;
	/**
	 * Each interval's first and last line number. Outside slice mode, only the first start and the
	 * last end are set, by run; every other entry stays 0.
	 */
	private int[] _startlines;
	private int[] _endlines;
	private boolean _sliceMode;

	public ExploreData() {

	}

	public void init(String[] args) throws Exception {
		try {
			_outFile = Util.getOption('o', args);
			_numLines = Double.parseDouble(Util.getOption('l', args));
			_numIntervals = Double.parseDouble(Util.getOption('n', args));
			_index = Integer.parseInt(Util.getOption('i', args));
			_sliceFile = Util.getOption('s', args);
			// Slice mode is on whenever the -m option value is non-empty, whatever that value is.
			_sliceMode = !Util.getOption('m', args).equals("");
			System.out.println("Slicemode: " + _sliceMode);

			if (_outFile == "") {
				throw (new Exception("unexpected parameters"));
			}
			
			// For example, -l 1000 -n 4 gives 250 lines per interval.
			_intervalSize = _numLines / _numIntervals;
			// A fractional -n is truncated for the array sizes, while writeResult and explore loop
			// against the double value.
			_numIntervalsInt = new Double(_numIntervals).intValue();
			_startlines = new int[_numIntervalsInt];
			_endlines = new int[_numIntervalsInt];
			System.out.println(_numLines);
			System.out.println(_numIntervals);
			System.out.println(_intervalSize);
			System.out.println(_index);
		} catch (Exception e) {
			// Usage is printed and the same exception is rethrown, so main stops before run.
			printHelp();
			throw e;
		}

	}

	private void printHelp() {
		System.out.println("Reads from stdin and writes to file");
		System.out.println("Usage:");
		System.out.println("se.ixvotia.rtslab.util.ExploreData");
		System.out.println("-o outfile");
		System.out.println("-l numLines");
		System.out.println("-n numinterval");
		System.out.println("-i numinterval");
		System.out.println("-s slicefile");
		System.out.println("-m true (produce slices)");
		System.out.println("< infile");

	}

	/**
	 * Reads, explores and writes result.
	 * 
	 * @throws Exception
	 */
	public void run() throws Exception {
		System.out.println("Read data from std in\u00a8");

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		PrintWriter out = new PrintWriter(System.out);
		_startlines[0] = 1; // Statistics start from line 1
		int cnt = 0;
		String line = in.readLine();
		while (line != null) {
			cnt++;
			if (cnt % 10000 == 0) {
				System.out.print(".");
			}
			if (cnt % 100000 == 0) {
				System.out.println(cnt);
			}

			// Comment and blank lines are echoed and not explored, but they still count in cnt, so
			// interval boundaries follow raw line numbers.
			if (line.startsWith("#") || line.startsWith("%") || line.equals("")) {
				out.println(line);
			} else {

				// Any line with too few columns makes cols[_index] in explore throw
				// ArrayIndexOutOfBoundsException.
				String cols[] = line.split("\\,");

				try {
					explore(line, cols, cnt);
				} catch (Exception e) {
					// The failing line is written to the stdout writer before the exception is
					// rethrown, which ends the run.
					out.println(line);

					throw e;
				}

			}

			line = in.readLine();
		}

		// The last interval ends at the total count of lines read, including trailing comment
		// lines.
		_endlines[_numIntervalsInt-1] = cnt; // Set endline to last line read

		in.close();
		out.flush();
		// Closes the slice file that is still open for the last interval.
		if (sliceFile != null) {
			sliceFile.close();
		}

		System.out.println("Num lines processed:" + cnt);

		writeResult();

	}

	/**
	 * @throws Exception
	 * 
	 */
	private void writeResult() throws Exception {
		PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(
				_outFile)));

		out.print("Interval,FirstLine,LastLine,");
		// The header and every row iterate the same unchanged HashMap key set, so the value
		// columns stay in one order and line up.
		Iterator it = map.keySet().iterator();
		while (it.hasNext()) {
			out.print((String) it.next());
			if (it.hasNext()) {
				out.print(",");
			} else {
				out.println("");

			}
		}

		for (int i = 0; i < _numIntervals; i++) {

			// Start and end lines not set in slice mode are written as 0.
			out.print(i + "," + _startlines[i] + "," + _endlines[i] + ",");

			it = map.keySet().iterator();
			while (it.hasNext()) {
				String _value = (String) it.next();
				// Print value from vector
				out.print((Integer) ((Vector) map.get(_value)).get(i));

				if (it.hasNext()) {
					out.print(",");
				} else {
					out.println("");

				}
			}

		}

		out.close();

	}

	private void explore(String line, String[] cols, int linenum)
			throws Exception {


		String key = cols[_index]; 
		int nextInverval = new Long(Math.round(Math.ceil(linenum/_intervalSize))).intValue() ;
		
		if (_sliceMode){
			// If we have reached a new interval
			if (nextInverval > _currentInterval) {
				
				// Save last interval
				if (_currentInterval != 0) {
					// Set endline to last line read
					_endlines[_currentInterval-1] = linenum - 1;
				}
				_currentInterval = nextInverval;
				// Set startline to line read
				_startlines[_currentInterval-1] = linenum;

				if (sliceFile != null) {
					sliceFile.close();
				}
				// The file name is the -s prefix followed by the 1-based interval number; for
				// example "slice" and 3 give "slice3". FileWriter overwrites any existing file.
				sliceFile = new PrintWriter(new BufferedWriter(new FileWriter(""
						+ _sliceFile + nextInverval)));
				

			}
			// Only data lines reach the slice files; comment lines are left out.
			sliceFile.println(line);
		}
		Vector vb = null;
		if (map.containsKey(key)) {
			vb = (Vector) map.get(key);
		} else {
			// A new key gets a zero for every interval, so writeResult can read any index without
			// a gap.
			vb = new Vector(_numIntervalsInt);
			for (int i = 0; i < _numIntervals; i++) {
				vb.add(i, new Integer(0));

			}
			map.put(key, vb);
		}

		// Interval numbers start at 1, so the count is kept at index nextInverval-1.
		vb.set(nextInverval-1, new Integer(((Integer) vb
				.get(nextInverval-1)).intValue() + 1));

	}

	/**
	 * A main method.
	 */
	public static void main(String[] args) throws Exception {

		ExploreData ed = new ExploreData();

		ed.init(args);
		ed.run();

	}

}
