/*
 * Estimates the margin, in ms, that lease renewal adds for round trips, from the last 15 samples
 * kept in a ring buffer with a running sum; addRtt records a sample and recomputes the value
 * getValue returns.
 */
package com.renvevik.safeguard.service.directory.lookup;

import com.renvevik.log.Syslog;

public class DynamicRTT {
    // In ms
    public static final long DEF_RENEW_RTT = 10000;
    
    public static final long MIN_RENEW_RTT = 5000;
    
    public static final long RTT_EPSILON = 1000;
    
    private long _rtt;

    private long[] _table;
    
    private long _sum;
    
    private int _idx;
    
    private int _size;
    
    public DynamicRTT()  {
        _table = new long[15];
        _rtt = DEF_RENEW_RTT;
    }
    
    public long getValue() {
        Syslog.debug(this, "Using RTT = " + _rtt);
        return _rtt;
    }
    
    public void addRtt(long newRtt) {
        add(newRtt);
        // A slower sample raises the margin at once to it plus 1000 ms, a faster one lowers it
        // only to the rounded-up window average plus 1000 ms, never below 5000 ms; e.g. from
        // 10000, sample 12000 gives 13000, then sample 3000 (average 7500) gives 8500.
        if (newRtt > _rtt)
            _rtt = Math.max(newRtt + RTT_EPSILON, MIN_RENEW_RTT);
        else if (newRtt < _rtt)
            _rtt = Math.max(getRoundedAvg() + RTT_EPSILON, MIN_RENEW_RTT);
    }
    
    private void add(long newRtt) {
        Syslog.debug(this, "New RTT = " + newRtt);
        long oldRtt = 0;
        // Once all 15 slots are filled, the oldest sample at _idx is overwritten and subtracted
        // from the sum.
        if (_size == _table.length)
            oldRtt = _table[_idx];
        else
            _size++;
        _table[_idx] = newRtt;
        _idx = (_idx + 1) % _table.length;
        _sum += newRtt - oldRtt;
    }
    
    private long getRoundedAvg() {
        if (_size == 0)
            return 0;
        return (int) Math.ceil(((double)_sum) / _size);
    }
}
