package com.renvevik.utils;

import java.util.LinkedList;
import java.util.List;

/**
 * Class used to obtain System Info with a call to native code.
 * These methods will only succeed if the <i>sysinfo</i> library can
 * be loaded.
 */
public final class SysInfo {
	private static final String SYSINFO_LIBRARY="sysinfo";
	
	static {
		// Loaded once when the class initializes. The error is logged and rethrown, so the class
		// fails to initialize and any later use of it throws.
		try {
			System.loadLibrary(SYSINFO_LIBRARY);
		} catch (UnsatisfiedLinkError e) {
			System.err.println("Native library \'" + SYSINFO_LIBRARY
					+ "\' was not found in 'java.library.path': " 
					+ System.getProperty("java.library.path"));
			throw e;
		}
	}

	/**
	 * Retrieve the current process identifier.
	 */
	public static final native int getProcessID();
	
	/**
	 * Retrieve the total CPU time used by this process.
	 */
	public static final native long getProcessCPUTime();
	
	/**
	 * Retrieve the creation time of this process.
	 */
	public static final native long getProcessCreationTime();
	
	/**
	 * Retrieve the CPU usage of this process.
	 */
	public static final native double getProcessCPUUsage();
	
	/**
	 * Retrieve the process information for all processes on the machine.
	 * @return List containing ProcessInfo objects for each process found.
	 */
	public static final List getProcessList() {
		// Native code fills this list through onEnumProcess, once for each process.
		List list = new LinkedList();
		enumProcesses(list);
		return list;
	}
	
	/**
	 * Called by the native code
	 */
	private static void onEnumProcess(Object target, ProcessInfo pi) {
		// target is always the list created in getProcessList.
		List list = (List)target;
		// Stores a clone, so the list never holds the instance handed in by the caller.
		list.add(pi.clone());
	}
	
	/**
	 * Enumerate all processes on this host, calling onEnumProcess() for each process.
	 */
	private static final native void enumProcesses(Object target);
}
