/*
 * Holds one genomic interval and reads or writes it as text, either as chr:start-end or as a
 * tab-separated bedgraph line. compareTo drives both ordering and equality, and hashCode is taken
 * from the printed form so that it agrees with them.
 */
package elsalix.core.annotation;

/**
 * A genomic interval: chromosome, start and end. Ordered, and equal, by chromosome, start, end.
 */
public class SingleInterval implements Comparable<SingleInterval> {

	private String chromosome;
	private int start;
	private int end;

	public SingleInterval(String chromosome, int start, int end){
		this.chromosome= chromosome;
		this.start= start;
		this.end= end;
	}

	/**
	 * Parses a region written as chr1:100-200.
	 */
	public SingleInterval(String ucsc){
		// The last colon splits the chromosome from the range, and the dash is searched only after
		// it: chr1:100-200 gives colon 4 and dash 8, so the chromosome is chr1, start 100 and end
		// 200.
		int colon= ucsc.lastIndexOf(':');
		int dash= ucsc.indexOf('-', colon);
		this.chromosome= ucsc.substring(0, colon);
		this.start= Integer.parseInt(ucsc.substring(colon + 1, dash));
		this.end= Integer.parseInt(ucsc.substring(dash + 1));
	}

	public String getChromosome(){return chromosome;}

	public int getStart(){return start;}

	public String toUCSC(){
		return chromosome + ":" + start + "-" + end;
	}

	public String toBedgraph(double value){
		return chromosome + "\t" + start + "\t" + end + "\t" + value;
	}

	@Override
	public int compareTo(SingleInterval other){
		// Chromosomes compare as strings, so chr10 sorts before chr2.
		int rtrn= chromosome.compareTo(other.chromosome);
		if(rtrn == 0){rtrn= Integer.compare(start, other.start);}
		if(rtrn == 0){rtrn= Integer.compare(end, other.end);}
		return rtrn;
	}

	@Override
	public boolean equals(Object other){
		// An RNAInterval is also a SingleInterval and its names play no part, so two reads at one
		// region are equal.
		return other instanceof SingleInterval && compareTo((SingleInterval)other) == 0;
	}

	@Override
	public int hashCode(){
		// Equal intervals print identically, so equal objects always share a hash.
		return toUCSC().hashCode();
	}

}
