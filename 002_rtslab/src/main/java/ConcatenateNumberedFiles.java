/*
 * Copies every line of a run of numbered text files to standard output, in number order, and
 * reports each file's status on standard error. Each file name is made by replacing the first
 * asterisk in the template with a number from start to end inclusive. Missing numbers are reported
 * and skipped.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class ConcatenateNumberedFiles{
  
  
  public static void main(String[] args) throws Exception{
    
    if(args.length!=3){
      System.err.println("Concatenates numbered files");
      System.err.println("Usage: java ConcatenateNumberedFiles <fileTemplate> <start> <end> > outFile");
      System.err.println("Where <fileTemplate> = 'prefixXsuffix' and start, end integers");
      return;
    }
    String fileNameTemplate = args[0];
    int startNum = Integer.parseInt(args[1]);
    int endNum = Integer.parseInt(args[2]);
    
    for(int i=startNum;i<=endNum;i++){
      // The regex "\\*" matches a literal asterisk, so "log*.txt" with i=7 becomes "log7.txt"; a
      // template without an asterisk gives the same name for every number.
      String fileName = fileNameTemplate.replaceFirst("\\*",""+i);
      File file = new File(fileName);
      if(file.exists()){	
        BufferedReader in = new BufferedReader(new FileReader(file));
        String line;
        // readLine strips line terminators and println writes the platform separator, so output
        // line endings can differ from the input.
        while((line = in.readLine())!= null)
	  System.out.println(line);
        in.close();
        System.err.println(fileName+" OK");
      }
      else {
        System.err.println(fileName+" file does not exist, skipping");
      }
    }
    
  }
}
