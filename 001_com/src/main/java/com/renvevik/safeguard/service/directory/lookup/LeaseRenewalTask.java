package com.renvevik.safeguard.service.directory.lookup;

import com.renvevik.log.Syslog;
import com.renvevik.safeguard.lookup.LeaseList;
import com.renvevik.safeguard.lookup.LookupException;
import com.renvevik.safeguard.lookup.remote.RemoteLookup;

import java.io.IOException;
import java.util.TimerTask;

/**
 * The renewal run covers leases that expire before the next run, plus the current round-trip
 * estimate. For example, with a 175000 ms period and a 10000 ms estimate, it covers leases
 * expiring within 185000 ms of now.
 */
class LeaseRenewalTask extends TimerTask {
    private final LeaseMap _leaseMap;
    private final RemoteLookup _remote;
    private final long _renewPeriodMs;
    private final DynamicRTT _rtt;

    public LeaseRenewalTask(LeaseMap map, RemoteLookup lookup,
            long renewPeriodMs) {
        _leaseMap = map;
        _remote = lookup;
        _renewPeriodMs = renewPeriodMs;
        _rtt = new DynamicRTT();
    }

    public void run() {
        // The catch is needed because an exception escaping a TimerTask ends the Timer thread, and
        // that would stop all later renewals.
        try {
            renewLeases();
        } catch (Exception e) {
            Syslog.error(this, "Lease renewal task failed", e);
        }
    }

    private void renewLeases() throws LookupException, IOException {
        LeaseList leases = _leaseMap
                .getExpiringBefore(getNextRenewTimeMs() + _rtt.getValue());
        if (leases.size() > 0) {
            // If the remote renew throws, no round-trip sample is recorded and local expiry times
            // stay unchanged.
            performRenew(leases);
            _leaseMap.updateRenewed(leases);
        }
    }

    private long getNextRenewTimeMs() {
        return System.currentTimeMillis() + _renewPeriodMs;
    }

    private void performRenew(LeaseList leases) throws LookupException,
            IOException {
        Syslog.debug(this, "Renewing leases");
        // The sample is the wall-clock time of a successful remote renew only.
        long t1 = System.currentTimeMillis();
        _remote.renew(leases);
        _rtt.addRtt(System.currentTimeMillis() - t1);
        Syslog.debug(this, "Renewal done");
    }
}
