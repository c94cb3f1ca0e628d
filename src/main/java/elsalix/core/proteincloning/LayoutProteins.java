/*
 * Pairs protein names with sampled multi-round barcodes, and tabulates split and round
 * combinations. With at least two arguments, main tries splits 3 to 10 against rounds 3 to 20. It
 * groups each pair by splits times rounds, keeps the pair with the most combinations for each
 * group and prints one row per group in ascending order. layout builds tags S1..Sn, collects
 * distinct sampled barcodes and prints one protein P0, P1 and so on beside each barcode.
 */
package elsalix.core.proteincloning;

import elsalix.core.math.Statistics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class LayoutProteins {

	
	
	private static void layout(int numTags, int numRounds){
		List<String> splits= new ArrayList<String>();
		for(int i=0; i < numTags; i++){
			splits.add("S" + (i+1));
		}
		
		Collection<String> barcodes= enumeratePermutations(splits, numRounds);
		System.err.println(numTags + " " + numRounds + " " + barcodes.size());
		
		Iterator<String> iter= barcodes.iterator();
		
		// The protein list is sized to the barcode set, so iter.next() is called exactly once per
		// barcode and never runs past the end.
		List<String> proteins= enumerate(barcodes.size(),"P");
		for(String protein: proteins){
			String b= iter.next();
			System.out.println(protein + "\t" + b);
		}
	}
	
	/**
	 * Draws one million random barcodes and keeps the distinct ones, sorted. The result holds at
	 * most min(1000000, splits^numRounds) entries; for example, 3 tags over 3 rounds gives at most
	 * 27.
	 */
	private static Collection<String> enumeratePermutations(List<String> splits, int numRounds){
		Collection<String> set= new TreeSet<String>();
		
		int sampleSize= 1000000;
		
		for(int i=0; i < sampleSize; i++){
			String tag= random(splits, numRounds);
			set.add(tag);
		}
		
		return set;
	}
	
	/**
	 * Picks one tag per round with Statistics.randomSample. Two rounds give, for example,
	 * "R1_S2\tR2_S1\t", so every barcode ends with a tab.
	 */
	private static String random(List<String> splits, int numRounds){
		String rtrn="";
		for(int i=0; i < numRounds; i++){
			String rand= Statistics.randomSample(splits);
			rtrn += "R" + (i+1) + "_" + rand + "\t";
		}
		return rtrn;
	}
	
	/**
	 * Enumerate protein names as prefix followed by an index
	 * @param numProteins
	 * @param prefix
	 * @return
	 */
	private static List<String> enumerate(int numProteins, String prefix){
		List<String> rtrn= new ArrayList<String>();
		
		for(int i=0; i < numProteins; i++){
			String name= prefix + i;
			rtrn.add(name);
		}
		
		return rtrn;
	}
	
	
	
	/**
	 * Keeps whichever pair gives more combinations, splits^rounds, and on a tie keeps current. For
	 * product 12, {3,4} gives 81 and {4,3} gives 64, so {3,4} stays.
	 */
	private static int[] getMax(int[] current, int[] pair){
		if(Math.pow(pair[0], pair[1]) > Math.pow(current[0], current[1])){return pair;}
		return current;
	}

	
	static String usage=" args[0]=number of splits \n args[1]=number of rounds";

	
	public static void main(String[] args) {
		if(args.length > 1){
			
		int[] numSplits= {3,4,5,6,7,8,9,10};
		int[] numRounds= {3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20};
			
			Map<Integer, int[]> max= new TreeMap<Integer, int[]>();
			
			
			for(int i=0; i < numSplits.length; i++){
				for(int j=0; j < numRounds.length; j++){
					int product= numSplits[i] * numRounds[j];
					
					int[] pair={numSplits[i], numRounds[j]};
					if(max.containsKey(product)){pair= getMax(max.get(product), pair);}
					max.put(product, pair);
				}
			}
			for(Integer product: max.keySet()){
				int[] vals= max.get(product);
				// Prints the product, splits, rounds, the product again, then splits^rounds as a
				// double.
				System.out.println(product + "\t" + vals[0] + "\t" + vals[1] + "\t" + (vals[0] * vals[1]) + "\t" + Math.pow(vals[0], vals[1]));
			}
			
		}else{
			System.err.println(usage);
		}
	}

}
