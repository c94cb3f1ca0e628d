/*
 * Static helpers over collections: a uniform pick from a list, and the sum and maximum of doubles.
 */
package elsalix.core.math;

import java.util.Collection;
import java.util.List;
import java.util.Random;

public class Statistics {

	private static Random random= new Random();

	/**
	 * One element of list, drawn uniformly at random.
	 */
	public static <T> T randomSample(List<T> list){
		// An empty list makes nextInt(0) throw an IllegalArgumentException.
		return list.get(random.nextInt(list.size()));
	}

	public static double sum(Collection<Double> values){
		double rtrn=0;
		for(double value: values){rtrn += value;}
		return rtrn;
	}

	public static double max(Collection<Double> values){
		// An empty collection yields negative infinity here, and yields 0 from sum.
		double rtrn= Double.NEGATIVE_INFINITY;
		for(double value: values){rtrn= Math.max(rtrn, value);}
		return rtrn;
	}

}
