/*
 * Result of one detection: an anomaly belief and a message.
 */
package se.ixvotia.rtslab.chda;

public interface ADResult {
	public double getAnomalyBelief();
	public String getMessage(int length, Transformer t);
}
