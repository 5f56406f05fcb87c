/*
 * Keeps an ordered, index-addressed list of leases, with per-index shortcuts to each lease's entry
 * name and lease time. cancel clears the entry in every lease but keeps the leases in the list,
 * while clear empties the list.
 */
package com.renvevik.safeguard.lookup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * List of {@link Lease} objects and associated entry lookup keys.
 * <p>
 *
 * @see Lease
 */
public class LeaseList {
  private final List _list;
  
  public LeaseList() { _list = new ArrayList(); }

  public LeaseList(Collection leases) {
    // Copies the given collection, so later changes to it do not affect this list.
    _list = new ArrayList(leases.size());
    _list.addAll(leases);
  }

  public void add(Lease lease) { _list.add(lease); }
  
  public Lease getLease(int index) { 
    return((Lease)_list.get(index));
  }
  
  public String getEntryName(int index) {
    return(((Lease)_list.get(index)).getEntryName());
  }

  public long getLeaseTimeMs(int index) {
    return(((Lease)_list.get(index)).getLeaseTimeMs());
  }

  public int size() { return(_list.size()); }

  public void cancel() {
    for (Iterator it = _list.iterator(); it.hasNext(); ) {
      Lease lease = (Lease)it.next();
      lease.cancel();
    }
  }

  public void clear() { _list.clear(); }
}
