/*
 * Holds RNA names, sorted and without duplicates, because the constructor copies them into a
 * TreeSet.
 */
package elsalix.core.rnasprite;

import java.util.Collection;
import java.util.TreeSet;

/**
 * A set of RNA names.
 */
public class Kmer {

	private Collection<String> rnaNames;

	public Kmer(Collection<String> rnaNames){
		this.rnaNames= new TreeSet<String>(rnaNames);
	}

	public Collection<String> getRNANames(){return rnaNames;}

}
