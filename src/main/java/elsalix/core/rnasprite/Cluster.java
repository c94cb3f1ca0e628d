package elsalix.core.rnasprite;

import elsalix.core.annotation.SingleInterval;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The reads of one barcode: its DNA as distinct intervals, its RNA in file order.
 */
public class Cluster {

	private String barcode;
	private Collection<SingleInterval> dna;
	private List<RNAInterval> rna;

	public Cluster(String barcode, Collection<SingleInterval> dna, List<RNAInterval> rna){
		this.barcode= barcode;
		this.dna= new TreeSet<SingleInterval>(dna);
		this.rna= rna;
	}

	public Collection<SingleInterval> getAllDNAIntervals(){return dna;}

	public Collection<RNAInterval> getAllRNARegions(){return rna;}

	/**
	 * A new set of every name of every RNA region; callers may add to it.
	 */
	public Set<String> getRNANames(){
		Set<String> rtrn= new TreeSet<String>();
		for(RNAInterval region: rna){rtrn.addAll(region.getAllRNANames());}
		return rtrn;
	}

	public boolean containsRNA(String name){return getRNANames().contains(name);}

	public boolean hasDNA(){return !dna.isEmpty();}

	public boolean hasRNA(){return !rna.isEmpty();}

	public int getDNAClusterSize(){return dna.size();}

	public int getRNAClusterSize(){return rna.size();}

	public int getClusterSize(){return getDNAClusterSize() + getRNAClusterSize();}

	/**
	 * The same cluster with its DNA as the distinct bins of the given size that its reads start in.
	 */
	public Cluster bin(int resolution){
		Collection<SingleInterval> bins= new TreeSet<SingleInterval>();
		for(SingleInterval region: dna){
			int start= (region.getStart() / resolution) * resolution;
			bins.add(new SingleInterval(region.getChromosome(), start, start + resolution));
		}
		return new Cluster(barcode, bins, rna);
	}

}
