package com.renvevik.safeguard.lookup;

/**
 * Contract binding a lookup entry's existence in a directory for a given period of time.
 * <p>
 * Clients make lookup entries and register their leases with a leased lookup directory. Leased lookup directories must accept 
 * two kinds of lookup: Exact name or entry template:
 * <b>Exact name:</b> These lookups are based uniquely on a given name key of the form <step1>.<step2>.<stepN>
 * For example, <b>acme.sales.gas</b>
 * <b>Entry template:</b> These lookups match leases based on named entry fields. The template itself is an entry with elements to
 * be evaluated in an AND clause.
 * <p>
 * Leases are rented for a specified time period via a leased lookup directory registrar upon entry registration. 
 * Clients must renew the lease before it is expired or the lease manager may cancel the lease service (evict expired leases).
 * <p>
 *
 * @see Entry
 */
public class Lease implements Cloneable {
  /**
   * Specifies a lease that never expires
   */
  public static final long FOREVER = 0;

  private Entry _e;
  /**
   * Lease duration as given, and the absolute expiry derived from it; 0 means FOREVER for both.
   */
  private long _leaseTimeMs, _expTimeMs;

  /**
   * Construct a lease for a given entry and expiry time in millis.
   * If the lease time is 0 assume the lease never expires: Lease.FOREVER
   */
  public Lease(Entry e, long leaseTimeMs) {
    _e = e;
    // Renewal sets the first expiry, so a lease time of 0 means the lease never expires.
    renew(leaseTimeMs);
  }

  /**
   * Returns the entry tied to the lease
   * @return The entry, otherwise null if it was cancelled
   */
  public Entry getEntry() {
    return(_e);
  }
  
  /**
   * Returns the name of the lease's entry
   * @return The entry's name
   */
  public String getEntryName() {
    return(_e.getName());
  }
  
  /**
   * Query the lease to see if it has been cancelled
   * @return TRUE if so, otherwise FALSE
   */
  public boolean isCancelled() {
    // A cancelled lease has its entry set to null, so getEntryName would fail on it.
    if (_e == null) return(true);
    return(false);
  }
  
  /**
   * Query the lease to see if it has expired or not
   * @return TRUE if so, otherwise FALSE
   */
  public boolean isExpired() {
    // The FOREVER test must come first, since an expiry of 0 would otherwise already be in the
    // past. A lease is expired when its expiry equals the current time.
    if (_expTimeMs != FOREVER && (_expTimeMs - System.currentTimeMillis()) <= 0)
      return(true);
    return(false);
  }
  
  /**
   * Returns the absolute expiration time in millis
   */
  public long getExpirationTimeMs() {
    return(_expTimeMs);
  }

  /**
   * Determines if this lease has a valid expiration time and expiry precedes the specified time
   * @param timeMs The time to evaluate the lease in system millis
   * @return TRUE if so, otherwise FALSE
   */
  public boolean expiresBefore(long timeMs) {
    // A FOREVER lease never expires before any time, and equal times do not count as before.
    if (_expTimeMs != FOREVER && _expTimeMs < timeMs)
      return(true);
    return(false);
  }

  /**
   * Query the lease to see if it was setup to never expire (it has the Lease.FOREVER value)
   * @return TRUE if so, otherwise FALSE
   */
  public boolean isForever() {
    // Reads the lease time, not the expiry; renew keeps the two in step.
    if (_leaseTimeMs == FOREVER) return(true);
    return(false);
  }
  
  /**
   * Returns the leasing time specified in the lease or latest renewal
   */
  public long getLeaseTimeMs() { return(_leaseTimeMs); }

  /**
   * Renew the lease for a specified time.
   */
  public void renew(long leaseTimeMs) {
    _leaseTimeMs = leaseTimeMs;
    // Example: renew(5000) at time 1000 sets the expiry to 6000.
    if (leaseTimeMs == Lease.FOREVER)
      _expTimeMs = FOREVER;
    else
      // Set the expiration time based on the present time
      _expTimeMs = System.currentTimeMillis() + _leaseTimeMs;
  }

  /**
   * Renew the lease for a given entry
   */
  public void update(Entry e, long leaseTimeMs) {
    // Swaps the entry and restarts the lease period from now.
    _e = e;
    renew(leaseTimeMs);
  }

  /**
   * Cancel the lease's entry
   */
  public void cancel() { _e = null; }
  
  /**
   * @see Object#toString()
   */
  public String toString() {
    return(new StringBuffer("Lease [")
      .append(_e)
      .append(", ")
      .append(_leaseTimeMs)
      .append(" - ")
      .append(_expTimeMs)
      .append("]")
      .toString());
  }

  /**
   * @see Cloneable
   */
  public Object clone() { 
    // The copy is shallow, so the entry object is shared with the original.
    try { 
      return(super.clone()); 
    } catch (CloneNotSupportedException e) { 
      throw new RuntimeException("Clone lease failed", e); 
    } 
  } 
}
