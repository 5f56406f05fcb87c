/*
 * Holds the client's current leases keyed by entry name, shared between the directory service
 * calls and the renewal task; every access locks the map itself so renewal scans and registrations
 * don't interleave.
 */
package com.renvevik.safeguard.service.directory.lookup;

import com.renvevik.safeguard.lookup.Entry;
import com.renvevik.safeguard.lookup.Lease;
import com.renvevik.safeguard.lookup.LeaseList;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LeaseMap {
    private final Map _map = new HashMap(3);

    // This method is expected only on closing the directory.
    public void clear() {
        synchronized (_map) {
            _map.clear();
        }
    }

    public void add(Lease lease) {
        synchronized (_map) {
            // A lease whose name is already stored replaces the old one.
            _map.put(lease.getEntryName(), lease);
        }
    }

    public Lease remove(Entry entry) {
        synchronized (_map) {
            return (Lease) _map.remove(entry.getName());
        }
    }

    public void update(Lease lease) {
        synchronized (_map) {
            // Only names added earlier may be updated; an unknown name throws
            // IllegalArgumentException and leaves the map unchanged.
            if (!_map.containsKey(lease.getEntryName())) {
                throw new IllegalArgumentException("Invalid entry");
            }
            _map.put(lease.getEntryName(), lease);
        }
    }

    public LeaseList getExpiringBefore(long timeMs) {
        LeaseList list = new LeaseList();
        synchronized (_map) {
            for (Iterator it = _map.values().iterator(); it.hasNext(); ) {
                Lease l = (Lease) it.next();
                if (l.expiresBefore(timeMs)) {
                    // Clones are returned so the caller can send them for renewal outside the
                    // lock; the stored leases change only later through updateRenewed.
                    list.add((Lease) l.clone());
                }
            }
            return list;
        }
    }

    public LeaseList getLeaseList() {
        synchronized (_map) {
            return new LeaseList(_map.values());
        }
    }

    public void updateRenewed(LeaseList list) {
        synchronized (_map) {
            for (int i = 0; i < list.size(); i++) {
                // Names removed while the renewal was in progress are skipped.
                Lease l = (Lease) _map.get(list.getEntryName(i));
                if (l != null) {
                    l.renew(list.getLeaseTimeMs(i));
                }
            }
        }
    }
}
