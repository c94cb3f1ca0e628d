/*
 * Builds a per-RNA table of cluster counts against one named target RNA. Each cluster counts
 * toward the specific map if it contains the target and toward the non-specific map otherwise, and
 * it always counts toward the all map. The constructor streams every cluster once, closes the
 * source and writes the table.
 */
package elsalix.core.rnasprite.enrichment;

import elsalix.core.rnasprite.BarcodingDataStreaming;
import elsalix.core.rnasprite.Cluster;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class ComputeEnrichmentForSpecificRNA_test {

	public ComputeEnrichmentForSpecificRNA_test(BarcodingDataStreaming data, String rnaName, String save) throws IOException {
		Map<String, Integer> specificMap=new TreeMap<String, Integer>();
		Map<String, Integer> nonSpecificMap=new TreeMap<String, Integer>();
		Map<String, Integer> allMap=new TreeMap<String, Integer>();
		
		while(data.hasNext()) {
			Cluster c=data.next();
			// Because each cluster goes into exactly one of the first two maps and always into the
			// third, every row has specific plus non-specific equal to all.
			if(c.containsRNA(rnaName)) {addTo(c, specificMap);}
			else {addTo(c, nonSpecificMap);}
			
			addTo(c, allMap);
		}
		data.close();
		write(specificMap, nonSpecificMap, allMap, save);
	}
	
	private void write(Map<String, Integer> specificMap,
			Map<String, Integer> nonSpecificMap, Map<String, Integer> allMap, String save) throws IOException {
		FileWriter writer=new FileWriter(save);
		Collection<String> all=new TreeSet<String>();
		all.addAll(specificMap.keySet());
		all.addAll(nonSpecificMap.keySet());
		// The union of names is sorted by the TreeSet, so rows come out in alphabetical order.
		all.addAll(allMap.keySet());
		
		for(String name : all) {
			int s=get(specificMap, name);
			int ns=get(nonSpecificMap, name);
			int a=get(allMap, name);
			// Columns are name, specific count, non-specific count and all count, tab-separated,
			// with 0 for a name missing from a map.
			writer.write(name+"\t"+s+"\t"+ns+"\t"+a+"\n");
		}
		writer.close();		
	}

	private int get(Map<String, Integer> map, String name) {
		if(map.containsKey(name)) {return map.get(name);}
		return 0;
	}

	private void addTo(Cluster c, Map<String, Integer> map) {
		Collection<String> rnas=c.getRNANames();
		// Every name returned by getRNANames adds one, so a name repeated in that collection is
		// counted more than once.
		for(String rna : rnas) {
			int count=0;
			if(map.containsKey(rna)) {count=map.get(rna);}
			count++;
			map.put(rna, count);
		}
	}

	public static void main(String[] args) throws IOException {
		BarcodingDataStreaming data=new BarcodingDataStreaming(new File(args[0]));
		String name=args[1];
		String save=args[2];
		new ComputeEnrichmentForSpecificRNA_test(data, name, save);
	}

}
