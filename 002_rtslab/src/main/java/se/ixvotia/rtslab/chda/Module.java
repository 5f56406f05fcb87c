package se.ixvotia.rtslab.chda;

import com.renvevik.log.Logger;

import java.util.Properties;
import java.util.Vector;

/**
 * Lifecycle contract: init sets and checks configuration, start begins work, stop ends it. Only
 * logProgress and getName declare no exception.
 */
public interface Module {
  void init(Properties cfg, com.renvevik.log.Logger coreLog) throws Exception; //must set and check properties of the module

  void start() throws Exception; // start the module, will send alarms, read files ...

  void reconfigure(Properties cfg, com.renvevik.log.Logger coreLog) throws Exception;

  void stop() throws Exception; // stop writing alarms, close

  void logStatistics(com.renvevik.log.Logger coreLog) throws Exception;

  void logProgress(com.renvevik.log.Logger monLog, long millis, long totalSeen); 

  void collectStats(Vector moduleNames, Vector moduleValue) throws Exception;

  String getName(); //what a module should be called ...
}
