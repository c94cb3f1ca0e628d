/*
 * Counts how many RNA regions carry each RNA name across the clusters from
 * data.getRNAClusters(allRNAs, true). It then writes name-tab-count lines, sorted by name, to the
 * save path.
 */
package elsalix.core.rnasprite;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public class MultiwayRNAHubs {

	
	public MultiwayRNAHubs(BarcodingDataStreaming data, Kmer allRNAs, String save) throws IOException{
		Collection<Cluster> clusters= data.getRNAClusters(allRNAs, true);
		
		Map<String, Integer> counts= new TreeMap<String, Integer>();
		
		for(Cluster c: clusters){
			Collection<RNAInterval> rnas= c.getAllRNARegions();
			
			for(RNAInterval rna: rnas){
				String name= rna.getName();
				int counter=0;
				// Every region is tallied, so a name repeated within one cluster is counted each
				// time.
				if(counts.containsKey(name)){counter= counts.get(name);}
				counter++;
				counts.put(name, counter);
			}
		}
		write(save, counts);
	}
	
	private void write(String save, Map<String, Integer> counts) throws IOException{
		FileWriter writer= new FileWriter(save);
		
		for(String key: counts.keySet()){
			int count= counts.get(key);
			writer.write(key + "\t" + count + "\n");
		}
		writer.close();
		
	}
	
}
