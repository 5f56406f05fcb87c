package com.renvevik.utils;

/**
 *  Holds process info filled in by native code.
 */
public class ProcessInfo implements Cloneable {
	
	private int _pid;
	private String _exeFile;
	private int _nThreads;
	
	public int getPid() {
		return _pid;
	}
	
	public void setPid(int pid) {
		_pid = pid;
	}
	
	public String getExeFile() {
		return _exeFile;
	}
	
	public void setExeFile(String filePath) {
		_exeFile = filePath;
	}
	
	/**
	 * Get the number of threads in this process (if available).
	 */
	public int getNumThreads() {
		return _nThreads;
	}
	
	/**
	 * Set the number of threads in this process.
	 */
	public void setNumThreads(int num) {
		_nThreads = num;
	}
	
	/**
	 * Makes a field-by-field copy, and the String is shared. Because the class is Cloneable, the
	 * null branch is never reached.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException ignore) {
			return null;
		}
	}
}
