/*
 * Keeps leased entries in a map keyed by entry name, and guards the map by synchronizing on it.
 * Register, renew, update, unregister and cancel change the map under that lock and log
 * afterwards. Search copies matching leases out under the lock, then sorts and trims them outside
 * it. A daemon thread started by the constructor wakes every ten seconds and removes expired
 * leases under the same lock, and close stops that thread and drops the map.
 */
package com.renvevik.safeguard.lookup;

import com.renvevik.log.Syslog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A basic lease directory.
 * <p>
 * A simple implementation of a thread-safe in-memory leased lookup directory. Expiration is performed
 * using a cyclical expirator. OK for small in-memory scalable lookup directories.
 */
public class BasicLeasedDirectory implements LeasedDirectory {
  private static final int EXPIRATION_INTERVAL_MS = 10*1000;  // Cycle the expirator every 10 secs

  private Map _dir = new HashMap();
  private Expirator _expirator;
  
  public BasicLeasedDirectory() { startExpirator(); }
  
  public void close() {
    // A second close returns here, because the first one nulled the map.
    if (_dir == null) return;

    stopExpirator();
    _dir = null;
  }
  
  public void register(Entry e, long expirationMs) throws NameBoundException {
    final String key = e.getName();
    // The check and the put share one lock, so two registrations of the same name cannot both
    // succeed.
    synchronized(_dir) {
      if (_dir.containsKey(key))
        throw new NameBoundException(key);
      
      // Add to the directory
      _dir.put(key, new Lease(e, expirationMs));
    }
    Syslog.debug(this, new StringBuffer("Registered ").append(key).toString());
  }
  
  public void renew(final String entryName, long expirationMs) throws NameNotFoundException {
    synchronized(_dir) {
      Lease l = (Lease)_dir.get(entryName);
      if (l == null)
        throw new NameNotFoundException(entryName);
      // Lease.renew restarts the period from the current time, and a value of 0 makes the lease
      // permanent.
      l.renew(expirationMs);
    }
    Syslog.debug(this, new StringBuffer("Renewed ").append(entryName).toString());
  }
  
  public void update(Entry e, long expirationMs) throws NameNotFoundException {
    final String key = e.getName();
    synchronized(_dir) {
      Lease l = (Lease)_dir.get(key);
      if (l == null)
        throw new NameNotFoundException(key);
      // The key comes from the new entry's name, so the replacement entry must carry the same name
      // as the registered one.
      l.update(e, expirationMs);
    }
    Syslog.debug(this, new StringBuffer("Updated ").append(key).toString());
  }
  
  public void unregister(Entry e) throws NameNotFoundException {
    final String key = e.getName();
    synchronized(_dir) {
      if (!_dir.containsKey(key))
        throw new NameNotFoundException(key);
      // Remove the entry
      _dir.remove(key);
    }
    Syslog.debug(this, new StringBuffer("Unregistered ").append(key).toString());
  }

  public void cancel(final String[] entryNames) {
    synchronized(_dir) {
      // Names that are not present are ignored without error, and the log reports how many names
      // were requested, not how many were removed.
      for (int i=0; i < entryNames.length; i++) {
        // Remove the entry
        _dir.remove(entryNames[i]);
      }
    }
    Syslog.debug(this, new StringBuffer("Cancelled set of ")
			 .append(entryNames.length)
			 .append(" keys")
			 .toString());
  }
  
  public Entry[] search(Entry desc) throws SearchException {
    return(search(desc, Integer.MAX_VALUE));
  }

  public Entry[] search(Entry lookup, int maxResults) throws SearchException {
    final List list = new ArrayList();
    synchronized(_dir) {
      for (Iterator it = _dir.values().iterator(); it.hasNext(); ) {
        Lease l = (Lease)it.next();
        if (match(lookup, l.getEntry()))
          list.add(l);
      }
    }
    // Sort the entries with forever leases first, then by latest expiration time
    Collections.sort(list, new LeaseComparator());
    // Example: five matches with maxResults 2 give a two-element array holding the first two
    // leases after sorting.
    final int size = Math.min(list.size(), maxResults);
    Entry[] result = new Entry[size];
    for (int i=0; i < size; i++)
      result[i] = ((Lease)list.get(i)).getEntry();
    
    return(result);
  }

  //
  // Comparator which sorts leases by using forever first, followed by latest expiring
  //
  private static class LeaseComparator implements Comparator {
    LeaseComparator() { }
    /**
     * Lease.FOREVER is 0, so a plain ascending order would put permanent leases first but then the
     * earliest expiry next. Here t1=0, t2=5000 gives -1, while t1=3000, t2=5000 gives 1, which
     * places the later expiry first.
     */
    public int compare(Object o1, Object o2) {
      long t1 = ((Lease)o1).getExpirationTimeMs();
      long t2 = ((Lease)o2).getExpirationTimeMs();
      if (t1 == t2) return(0);
      if (t1 < t2) {
        if (t1 == Lease.FOREVER) return(-1);
        else return(1);
      } else {
        if (t2 == Lease.FOREVER) return(1);
        else return(-1);
      }
    }
  }

  //
  // Determine if the entry matches the template
  // Return TRUE if matches
  //
  private boolean match(Entry template, Entry e) {
    // A null template matches every entry, so a search with no criteria returns the whole
    // directory.
    if (template == null) return(true);

    // Every attribute of the template must be equal in the entry; extra attributes on the entry
    // are not examined.
    for (Iterator temp_it = template.getAttributeNames(); temp_it.hasNext(); ) {
      String key = (String)temp_it.next();
      Object temp_obj = template.getAttribute(key);
      Object e_obj = e.getAttribute(key);
      // Criterion is an AND clause on the lookup based on the template
      if (!temp_obj.equals(e_obj))
        return(false);
    }
    // No template attribute mismatched the entry's attributes,
    // so e complies with the template
    return(true);
  }
  
  private void startExpirator() {
    _expirator = new Expirator();
    _expirator.start();
  }

  private void stopExpirator() { 
    try {
      // Interrupting wakes the expirator from its sleep and ends its loop; join then waits at most
      // two seconds for it to finish.
      _expirator.interrupt();
      _expirator.join(2000);
    } catch (InterruptedException e) {
    } finally {
      _expirator = null;
    }
  }

  //  
  // Expirator Thread
  //  
  private class Expirator extends Thread {
    public Expirator() {
      super("Lease expirator");
      // As a daemon the thread does not keep the JVM running if close is never called.
      setDaemon(true);
      setPriority(Thread.MIN_PRIORITY);
    }

    public void run() {
      try {
        for(;;) {
          Thread.sleep(EXPIRATION_INTERVAL_MS);
          expire();
        }
      } catch (InterruptedException e) {
      }
    }

    void expire() {
      int k = 0, n = 0;
      synchronized(_dir) {
        // n counts every lease visited and k those removed; removal goes through the iterator, so
        // the map can shrink while it is being walked.
        for(Iterator it = _dir.entrySet().iterator(); it.hasNext(); n++) {
          Map.Entry e = (Map.Entry)it.next();
          Lease l = (Lease)e.getValue();
          if (l.isExpired()) {
            it.remove();
            k++;
          }
        }
      }
      Syslog.info(this, new StringBuffer()
                  .append(n)
                  .append(" entries (")
                  .append(k)
                  .append(" expired)")
                  .toString());
    }
  }

}
