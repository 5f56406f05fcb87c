package se.ixvotia.rtslab.chda;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Helper class for reading continuously the webdata. Writes out files as
 * specified for some evaluation purposes.
 *
 */
public class FakeSessionWriter {
	
	/**
	 * @param inFile The input session file to read from
	 * @param outName The prefix for output session file names
	 * @param nr What start number to use for the output session file names
	 * @param maxLines How many lines each session file should contain
	 * @param sleepPeriod Time to sleep between writing two lines
	 * @throws Exception on error
	 */
	public void writeSessionFiles(File inFile, String outName, int nr, int maxLines, int sleepPeriod) throws Exception{
		BufferedReader in = new BufferedReader(new FileReader(inFile));
		File out;
		int fileNr = nr;
		// The loop ends only when writeSessionFile throws: at the end of input this returns, a write
		// error is thrown on. Lines already written to the last file stay there.
		while(true){
			try{
				// Example: outName "sess" and nr 3 give sess.3, then sess.4, and so on.
				out = new File(outName+"."+fileNr);
				writeSessionFile(in,out,maxLines,sleepPeriod);
				fileNr++;
			} catch(Exception e){
				System.out.println(e.toString());
				in.close();
				if (!"End of input-file reached".equals(e.getMessage())) throw e;
				System.out.println("No more input, so quit");
				break;
			}
		}
	}
	
	/**
	 * @param in The input session file to read from
	 * @param outFile The output session file to write to
	 * @param maxLines How many lines each session file should contain
	 * @param sleepPeriod Time to sleep between writing two lines
	 * @throws Exception on error
	 */
	public void writeSessionFile(BufferedReader in, File outFile, int maxLines,int sleepPeriod) throws Exception{
		PrintWriter out;
		String line;
		int lineNr = 1;
		// With maxLines of zero or less, no line is read, so the end of input is never reached.
		while(lineNr<=maxLines){
			line = in.readLine();
			if(line==null){
				throw new Exception("End of input-file reached");
			}
			// Opening in append mode adds to an existing file of that name. Each line becomes
			// visible on close, after the sleep.
			out = new PrintWriter (new FileWriter(outFile,true));
			out.println(line);
			Thread.sleep(sleepPeriod);
			lineNr++;
			out.close();
		}
	}
	
	public static void main(String args[]) throws Exception{
		if(args.length!=5){
			System.out.println("Usage: java FakeSessionWriter <INFILE> <OUTFILE> <FIRSTNR> <OUTFILE_LINELIMIT> <SLEEPPERIOD>");
			return;
		}
		File in = new File(args[0]);
		String out = args[1];
		// Non-numeric arguments throw NumberFormatException.
		int firstNr = Integer.parseInt(args[2]);
		int lineLimit = Integer.parseInt(args[3]);
		int sleepPeriod = Integer.parseInt(args[4]);
		FakeSessionWriter writer = new FakeSessionWriter();
		writer.writeSessionFiles(in,out,firstNr,lineLimit,sleepPeriod);
	}

}
