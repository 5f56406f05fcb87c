package se.ixvotia.rtslab.chda;

import java.util.Properties;

/**
 * A forgetter can be used to implement different forgetting policies.
 * 
 *
 */
public interface Forgetter{
	/**
	 * @param argsArray The parameters for the constructor plus the arguments to be remembered.
	 * @return A Properties instance that contains the properties which should be tracked.
	 * @throws Exception on error.
	 */
	public Properties process(String[] argsArray) throws Exception;
}
