/*
 * Reads fifteen integers from standard input, sorts them with Grupp6_slutuppgift_SorteringAvArray,
 * and prints the sorted list, the median and the mean. The numbers may be spread over any number
 * of lines.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

/**Startprogram för Grupp6_slutuppgift_SorteringsprogramAvArray.java
*/


public class Grupp6_slutuppgift_SorteringsprogramAvArray
{
	/**
	 * Läser femton heltal, sorterar dem och skriver ut dem med median och medelvärde.
	 */
	public static void main (String args[]) throws IOException
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		int femtonTal[] = new int[15];
		int antal = 0;
		System.out.println("Skriv in femton heltal:");
		// Tokens are taken across lines until 15 are collected; extra tokens on the last line are
		// ignored.
		while (antal < 15)
		{
			String rad = in.readLine();
			if (rad == null)
			{
				System.out.println("För få tal, " + antal + " av femton.");
				return;
			}
			StringTokenizer st = new StringTokenizer(rad);
			while (st.hasMoreTokens() && antal < 15)
			{
				// A token that is not an integer throws NumberFormatException, which ends the
				// program.
				femtonTal[antal] = Integer.parseInt(st.nextToken());
				antal++;
			}
		}
		Grupp6_slutuppgift_SorteringAvArray sortering = new Grupp6_slutuppgift_SorteringAvArray(femtonTal);
		// Must run before median, which reads the middle position of the sorted array.
		sortering.sortera();
		int sorterade[] = sortering.getSortera();
		String utskrift = "Sorterade tal:";
		for (int i = 0; i < sorterade.length; i++)
		{
			utskrift = utskrift + " " + sorterade[i];
		}
		System.out.println(utskrift);
		System.out.println("Median: " + sortering.median());
		System.out.println("Medelvärde: " + sortering.medel());
	}
}
