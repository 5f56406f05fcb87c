/*
 * A checked exception that carries only a message string.
 */
package se.ixvotia.rtslab.clusterers.birch;

public class ClustererModeException extends Exception
{

	public ClustererModeException(String message)
	{
		super(message);
	}

}
