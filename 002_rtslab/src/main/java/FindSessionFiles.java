/*
 * Lists the runs of consecutive existing files named filename.N for N from start to end. Each run
 * is printed as its first and last name. For example, with .3, .4, .5 and .8 present in 1..9, it
 * prints .3 with .5, then .8 with .8.
 */
import java.io.File;

public class FindSessionFiles{
  public static void main(String[] args) throws Exception{
    if(args.length!=3){
      System.out.println("java FindMissingSessionFiles <filename> <startnr> <endnr>");
      return;
    }
    String filename = args[0];
    int start = Integer.parseInt(args[1]);
    int end = Integer.parseInt(args[2]);
    
    int startInterval = -1;
    int endInterval = -1;
    for(int i=start;i<=end;i++){
      File file = new File(filename+"."+i);
      if(file.exists()){
        if(startInterval==-1){ // start of first interval
          startInterval=i;
          endInterval=i;
        }else {
          endInterval = i; // still in interval    
        }
      }else { 
        // not exists
        if(startInterval != -1){
          handleInterval(filename,startInterval,endInterval);
          //reset
          startInterval =-1;
          endInterval =-1;
        }
      }
    }
    // interval still open at the end of the range
    if(startInterval != -1){
      handleInterval(filename,startInterval,endInterval);
    }
  }
  
  private static void handleInterval(String filename, int startInterval,int endInterval){
    System.out.println(filename+"."+startInterval+"\t"+filename+"."+endInterval);
  }
}
