/*
 * Runs the command named by datasource.command in a test configuration file as a subprocess and
 * echoes its standard output line by line between <Start> and <End> markers. The test fails with
 * the exception text if the property is empty or any step throws, and main runs the same test
 * without a JUnit runner.
 */
package se.ixvotia.rtslab.chda;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Properties;

import junit.framework.TestCase;

import se.ixvotia.rtslab.util.PropertiesUtils;

public class RunTimeExecTest extends TestCase{
    
  public RunTimeExecTest(String name) {
    super(name);
  }
  
  public void testExec() {
    System.out.println("<Start>");
    try {
      String[] cmd = { "/bin/sh", "-c", "ssh -l root host1.example ls -al;" };
      String[] args = {"-P", "../conf/test/dataSourceTest.cfg"};
      // The options are passed as a command line would give them, with -P followed by the
      // configuration file path.
      Properties p = PropertiesUtils.loadProperties(args);
      String command = p.getProperty("datasource.command", "");
      System.out.println("<"+command+">");  
      if(command.equals(""))
        throw new Exception("datasource.command not specified");
      // Runtime.exec(String) splits the command on whitespace and starts it without a shell, so
      // pipes, quoting or ';' in the property are not interpreted.
      Process process = Runtime.getRuntime().exec(command);
      BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
      String line;
      /* Read the output of the subprocess */
      // And print it to standard out.
      while ((line = in.readLine()) != null) {
        System.out.println(line);
      }
      // Standard output is read to its end and closed before waitFor is called.
      in.close();
      // Wait for the process to finish.
      process.waitFor();
    } catch (Exception err) {
      err.printStackTrace();
      fail(err.toString());
    }
    System.out.println("<End>");
  }
  
  public static void main(String[] args) {
    RunTimeExecTest test = new RunTimeExecTest("RunTimeExecTest");
    test.testExec();
  }  
}
