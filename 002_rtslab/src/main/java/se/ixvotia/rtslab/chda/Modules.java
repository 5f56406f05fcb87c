/*
 * Fans each lifecycle call out to every registered module, in the order they were added. A failing
 * module does not stop the loop: its exception is logged at ERROR through the logger saved by
 * init, its registered name is appended to a list, and once all modules have run a single
 * exception naming every failed module is thrown. init must run before the other calls, since it
 * is the only place the logger is stored and each failure path logs through it.
 */
package se.ixvotia.rtslab.chda;

import com.renvevik.log.LogConstants;
import com.renvevik.log.LogEntry;
import com.renvevik.log.Logger;

import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

public class Modules implements Module, LogConstants {
  /**
   * Parallel to _names: the module at index i was registered under the name at index i, and add is
   * the only writer, so the two stay aligned.
   */
  private ArrayList _modules = new ArrayList();
  private ArrayList _names = new ArrayList();
  Properties _cfg; 
  Logger _log;

  public Modules() {
  }

  /**
   * There is no duplicate check, so adding the same module twice makes every lifecycle call reach
   * it twice.
   */
  public void add(String moduleName, Module module) {
    _modules.add(module);
    _names.add(moduleName);
  }

  /**
   * Returns the internal list itself, so changes made through it alter which modules later calls
   * iterate.
   */
  public ArrayList getAll() {
    return _modules;
  }

  public void init(Properties cfg, com.renvevik.log.Logger coreLog) throws Exception {
    _cfg = cfg; 
    _log = coreLog;
    // init all modules
    boolean fail = false;
    String failNames = "";
    for (int i=0; i<_modules.size(); i++) {
      Module m = (Module)_modules.get(i); 
      try {
        m.init(cfg,coreLog);
      } catch (Exception e) { 
        // Every module failure is logged at level ERROR, with the exception attached.
        _log.log(new LogEntry(_log,"", e.getMessage(), e, ERROR));
        fail = true;
        // Names accumulate with a trailing separator; for example, failures in "a" and "b" give
        // "Failed to init modules a, b, ".
        failNames += (String)_names.get(i) + ", ";
      }
    }
    // check status, throw exception if any module got error
    if (fail) {
      throw new Exception("Failed to init modules " + failNames);
    }
  }

  public void start() throws Exception {
    boolean fail = false;
    String failNames = "";
    for (int i=0; i<_modules.size(); i++) {
      Module m = (Module)_modules.get(i); 
      try {
        m.start();
      } catch (Exception e) {
        _log.log(new LogEntry(_log,"", e.getMessage(), e, ERROR));
        fail = true;
        failNames += (String)_names.get(i) + ", ";
      }
    }
    // check status, throw exception if any module got error
    if (fail) {
      throw new Exception("Failed to start modules " + failNames);
    }
  }

  /**
   * Passes the new cfg and logger on to each module but keeps the ones stored by init, so failures
   * here are still logged through the original logger.
   */
  public void reconfigure(Properties cfg, com.renvevik.log.Logger coreLog) throws Exception {
    boolean fail = false;
    String failNames = "";
    for (int i=0; i<_modules.size(); i++) {
      Module m = (Module)_modules.get(i);
      try {
        m.reconfigure(cfg,coreLog);
      } catch (Exception e) {
        _log.log(new LogEntry(_log,"", e.getMessage(), e, ERROR));
        fail = true;
        failNames += (String)_names.get(i) + ", ";
      }
    }
    if (fail) {
      throw new Exception("Failed to reset modules " + failNames);
    }
  }

  public void stop() throws Exception {
    boolean fail = false;
    String failNames = "";
    for (int i=0; i<_modules.size(); i++) {
      Module m = (Module)_modules.get(i); 
      try {
  
        m.stop();
      } catch (Exception e) {
        _log.log(new LogEntry(_log,"", e.getMessage(), e, ERROR));
        fail = true;
        failNames += (String)_names.get(i) + ", ";
      }
    }

    if (fail) {
      throw new Exception("Failed to stop modules " + failNames);
    }
  }

  public void logStatistics(com.renvevik.log.Logger coreLog) throws Exception {
    boolean fail = false;
    String failNames = "";
    for (int i=0; i<_modules.size(); i++) {
      Module m = (Module)_modules.get(i);
      try {
        m.logStatistics(coreLog);
      } catch (Exception e) {
        _log.log(new LogEntry(_log, "", e.getMessage(), e, ERROR));
        fail = true;
        failNames += (String)_names.get(i) + ", ";
      }
    }
    if (fail) {
      throw new Exception("Failed to log statistics for modules " + failNames);
    }
  }

  public void collectStats(Vector moduleNames, Vector moduleValue)
    throws Exception {
    boolean fail = false;
    String failNames = "";
    for (int i=0; i<_modules.size(); i++) {
      Module m = (Module)_modules.get(i);
      try {
        m.collectStats(moduleNames, moduleValue);
      } catch (Exception e) {
        _log.log(new LogEntry(_log, "", e.getMessage(), e, ERROR));
        fail = true;
        failNames += (String)_names.get(i) + ", ";
      }
    }
    if (fail) {
      throw new Exception("Failed to collect statistics for modules " + failNames);
    }

  }


  /**
   * Unlike the other calls, failures are only logged and never rethrown, and they go to the core
   * logger from init rather than to monLog.
   */
  public void logProgress(com.renvevik.log.Logger monLog, long millis, long totalSeen) {
    for (int i=0; i<_modules.size(); i++) {
      Module m = (Module)_modules.get(i);
      try {
        m.logProgress(monLog, millis, totalSeen);
      } catch (Exception e) {
        _log.log(new LogEntry(_log, "", e.getMessage(), e, ERROR));
      }
    }
  }
  
  public String getName() {
    return "Modules";
  }
}
