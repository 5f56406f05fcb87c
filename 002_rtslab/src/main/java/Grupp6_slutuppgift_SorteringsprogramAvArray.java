import java.io.IOException;

/**Startprogram för Grupp6_slutuppgift_SorteringsprogramAvArray.java
*/


public class Grupp6_slutuppgift_SorteringsprogramAvArray
{
	/**
	 * The body is empty, so running this produces no output.
	 */
	public static void main (String args[]) throws IOException
	{
	}
}
