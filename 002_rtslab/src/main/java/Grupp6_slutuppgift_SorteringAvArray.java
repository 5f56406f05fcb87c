/** Klassen SorteringAvArray sorterar en array med 15 tal och beräknar median och medelvärdet av dessa.
*/


public class Grupp6_slutuppgift_SorteringAvArray
{
	/**
	 * Holds the caller's array itself, so sortera reorders the caller's data. Every method assumes
	 * at least 15 elements.
	 */
	private int femtonTal[];

	public Grupp6_slutuppgift_SorteringAvArray(int [] inFemtonTal)
	{
		femtonTal = inFemtonTal;	

	}
		public int medel()
		{
			int i, summa=0;
			for (i=0; i<=14; i++ )
			{
				summa = summa + femtonTal[i];
			}	
			// Integer division truncates; a sum of 100 gives 6.
			int medel = summa / 15;
			return medel;
		}
		
		public void sortera()
		{
			int i, j, temp;
	
			// Bubble sort: each of the 15 passes compares the neighbours at 0..13 and swaps those
			// out of order, giving ascending order.
			for (j=0; j<=14; j++)
			{
				for (i=0; i<=13; i++)
				{	
					if (femtonTal[i] > femtonTal[i+1])
					{
						temp = femtonTal[i];
						femtonTal[i] = femtonTal[i+1];
						femtonTal[i+1] = temp;
					}
				}
			}

		}

		public int median()
		{
			int median;
			// Index 7 is the middle of 15 values, but only after sortera has run.
			median = femtonTal[7];
			return median;
		}
		public int [] getSortera()
		{
			return femtonTal;
		}	
}
