/*
 * Compares SysInfo's native data about this process with what the JVM's management beans report.
 * The first test checks the pid, CPU time, creation time and CPU usage. The second checks that the
 * process list contains this JVM, with its executable and thread count.
 */
package com.renvevik.utils;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.Iterator;

import junit.framework.TestCase;

/**
 * The native process information of this JVM.
 */
public class SysInfoTest extends TestCase {

    /**
     * Takes the text before '@' in the runtime bean's name as the pid. A name without '@' makes
     * substring throw.
     */
    private static int jvmPid() {
        String name = ManagementFactory.getRuntimeMXBean().getName();
        return Integer.parseInt(name.substring(0, name.indexOf('@')));
    }

    public void testThisProcess() throws Exception {
        assertEquals(jvmPid(), SysInfo.getProcessID());

        // work until this thread alone has used 300 ms of CPU
        ThreadMXBean threads = ManagementFactory.getThreadMXBean();
        long before = SysInfo.getProcessCPUTime();
        // 300000000 ns is 300 ms of this thread's CPU time.
        long end = threads.getCurrentThreadCpuTime() + 300000000L;
        double x = 0;
        while (threads.getCurrentThreadCpuTime() < end) {
            x += Math.sqrt(x + 1);
        }
        // Asserting on x makes use of the loop's result.
        assertTrue(x > 0);
        // The comparison with 250 treats SysInfo's CPU time as milliseconds. That leaves 50 ms of
        // slack below the 300 ms just burned.
        assertTrue(SysInfo.getProcessCPUTime() >= before + 250);

        long started = ManagementFactory.getRuntimeMXBean().getStartTime();
        // Creation time must lie within 2000 ms of the JVM's reported start time.
        assertTrue(Math.abs(SysInfo.getProcessCreationTime() - started) < 2000);
        double usage = SysInfo.getProcessCPUUsage();
        assertTrue(usage > 0);
    }

    public void testProcessListHoldsThisJvm() throws Exception {
        ProcessInfo self = null;
        for (Iterator it = SysInfo.getProcessList().iterator(); it.hasNext();) {
            ProcessInfo pi = (ProcessInfo) it.next();
            if (pi.getPid() == jvmPid()) self = pi;
        }
        assertNotNull(self);
        // Canonical paths are compared, so links in either path do not matter.
        assertEquals(new File(System.getProperty("java.home"), "bin/java").getCanonicalPath(),
                     new File(self.getExeFile()).getCanonicalPath());
        // The native thread count must be at least Java's count of active threads in this thread
        // group.
        assertTrue(self.getNumThreads() >= Thread.activeCount());
    }
}
