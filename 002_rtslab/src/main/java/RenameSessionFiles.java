/*
 * Renames a numbered series of files named <filename>.<n>, moving each one by the fixed offset
 * newNr minus oldNr. It starts at oldNr and steps until the next source file is missing.
 */
import java.io.File;

public class RenameSessionFiles {
	public static void main(String[] args) throws Exception{ 
		if (args.length != 4) {
			System.out.println("java RenameSessionFiles <filename> <oldNr> <newNr> <overwrite>");
			System.out.println("If increasing file numbers, all files less then equal to old file in series will be renamed");
			System.out.println("If reducing file numbers, all files greater then equal to old file in series will be renamed");
			return;
		}
		String fileName = args[0];
		int oldNumber = Integer.parseInt(args[1]);
		int newNumber = Integer.parseInt(args[2]);
    boolean overwrite = Boolean.valueOf(args[3]).booleanValue();
    int numRenamed = 0;
    File f = new File(new StringBuffer(fileName).append(".").append(oldNumber).toString());
    while (f.exists() ) {
      File newFile = new File(new StringBuffer(fileName).append(".").append(newNumber).toString());
      // When overwrite is false, an existing target stops the run and leaves the files renamed so
      // far in place.
      if (!overwrite && newFile.exists()) {
        throw new Exception(new StringBuffer("New file").append(newFile).append(" already exist, quitting").toString());
      }
      boolean result = f.renameTo(newFile);
      if (!result) {
        throw new Exception(new StringBuffer("Unable to rename file ").append(f).append(" to ").append(newFile).toString());
      }
      // Stepping against the direction of the shift means a file is never a target before it has
      // moved. Shifting 3 to 5 renames .3 to .5, then .2 to .4, then .1 to .3.
      if (oldNumber <= newNumber) {
        oldNumber--;
        newNumber--;
      } else {
        oldNumber++;
        newNumber++;
      }
      numRenamed++;
      f = new File(new StringBuffer(fileName).append(".").append(oldNumber).toString());
    }
  }
	
  
}
