/*
 * Streams clusters from a barcoding data file and tallies statistics for each RNA, split by
 * whether the cluster holds DNA. For each cluster, getFrequency counts RNA names across its RNA
 * regions. Each distinct name then adds 1 to a cluster count, 1/clusterSize to a weighted count
 * and its frequency to a read count. These always go into the total maps, and also into the DNA
 * maps when the cluster has DNA. Once the stream is drained and closed, the six-map write prints
 * one tab-separated row per RNA.
 */
package elsalix.core.rnasprite.enrichment;

import elsalix.core.rnasprite.BarcodingDataStreaming;
import elsalix.core.rnasprite.Cluster;
import elsalix.core.rnasprite.RNAInterval;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public class ChromatinEnrichment {

	/**
	 * Get counts of DNA + total per RNA
	 * @param data
	 */
	private static void computeCountsPerRNA(BarcodingDataStreaming data){
		Map<String, Double> dnaClusters= new TreeMap<String, Double>();
		Map<String, Double> totalClusters = new TreeMap<String, Double>();
		
		Map<String, Double> dnaClustersW= new TreeMap<String, Double>();
		Map<String, Double> totalClustersW = new TreeMap<String, Double>();
		
		Map<String, Double> dnaCount= new TreeMap<String, Double>();
		Map<String, Double> totalCount = new TreeMap<String, Double>();
		
		int counter=0;
		while(data.hasNext()){
			Cluster c= data.next();
			Collection<RNAInterval> rnaIntervals= c.getAllRNARegions();
			Map<String, Integer> rnaCount= getFrequency(rnaIntervals);
			
			
			boolean hasDNA= c.hasDNA();
			// One unit is shared across the cluster's size, so a cluster of size 4 adds 0.25 for
			// each RNA name it holds, whatever that name's frequency.
			double weight= 1 / (double)c.getClusterSize();
			for(String rna: rnaCount.keySet()){
				int freq= rnaCount.get(rna);
				
				// The DNA maps only gain keys that the total maps also gain, so the keys of
				// totalClusters cover every RNA that gets written.
				if(hasDNA){
					
					double count=0;
					
					if(dnaClusters.containsKey(rna)){count= dnaClusters.get(rna);}
					count++;
					dnaClusters.put(rna, count);

					double countW=0;
					if(dnaClustersW.containsKey(rna)){countW= dnaClustersW.get(rna);}
					countW += weight;
					dnaClustersW.put(rna, countW);

					double sum=0;
					if(dnaCount.containsKey(rna)){sum= dnaCount.get(rna);}
					sum += freq;
					dnaCount.put(rna, sum);

					
				}
				
				double count=0;
				if(totalClusters.containsKey(rna)){count= totalClusters.get(rna);}
				count++;
				totalClusters.put(rna, count);
				
				double countW=0;
				if(totalClustersW.containsKey(rna)){countW= totalClustersW.get(rna);}
				countW += weight;
				totalClustersW.put(rna, countW);
				
				double sum=0;
				if(totalCount.containsKey(rna)){sum= totalCount.get(rna);}
				sum += freq;
				totalCount.put(rna, sum);
			}
			 
			// Progress goes to stderr every 100000 clusters, starting with cluster 0.
			if(counter%100000==0){System.err.println(counter);}
			counter++;
		}
		data.close();
		write(dnaClusters, totalClusters, dnaClustersW, totalClustersW, dnaCount, totalCount);
	}
	
	/**
	 * An interval can list several RNA names, and each name counts once per interval. Intervals
	 * {A,B} and {A} give A=2 and B=1.
	 */
	private static Map<String, Integer> getFrequency(Collection<RNAInterval> rnaIntervals){
		Map<String, Integer> rtrn= new TreeMap<String, Integer>();
		
		for(RNAInterval interval: rnaIntervals){
			Collection<String> rnas= interval.getAllRNANames();
			for(String rna: rnas){
				int count=0;
				if(rtrn.containsKey(rna)){count= rtrn.get(rna);}
				count++;
				rtrn.put(rna, count);
			}
		}
		
		return rtrn;
	}

	private static void write(Map<String, Double> dnaClusters, Map<String, Double> totalClusters, Map<String, Double> dnaClustersW, Map<String, Double> totalClustersW, Map<String, Double> dnaCount, Map<String, Double> totalCount) {
		// Rows follow the sorted key order of totalClusters. The columns are DNA clusters, total
		// clusters, weighted DNA, weighted total, DNA reads and total reads.
		for(String rna: totalClusters.keySet()){
			double v1= get(dnaClusters, rna);
			double v2= totalClusters.get(rna);
			double v3= get(dnaClustersW, rna);
			double v4= get(totalClustersW, rna);
			double v5= get(dnaCount, rna);
			double v6= get(totalCount, rna);
			
			System.out.println(rna + "\t" + v1 + "\t" + v2 + "\t" + v3 + "\t" + v4 + "\t" + v5 + "\t" + v6);
		}
		
	}
	
	
	private static void write(Map<String, Double> dnaClusters, Map<String, Double> totalClusters, Map<String, Double> dnaClustersW, Map<String, Double> totalClustersW) {
		for(String rna: totalClusters.keySet()){
			double v1= get(dnaClusters, rna);
			double v2= totalClusters.get(rna);
			double v3= get(dnaClustersW, rna);
			double v4= get(totalClustersW, rna);
			
			System.out.println(rna + "\t" + v1 + "\t" + v2 + "\t" + v3 + "\t" + v4);
		}
		
	}

	private static void write(Map<String, Double> dnaClusters, Map<String, Double> totalClusters) {
		for(String rna: totalClusters.keySet()){
			double v1= get(dnaClusters, rna);
			double v2= totalClusters.get(rna);
			System.out.println(rna + "\t" + v1 + "\t" + v2);
		}
		
	}
	
	
	/**
	 * Returns 0 when the map lacks the RNA, as happens for an RNA seen only in clusters without
	 * DNA.
	 */
	private static double get(Map<String, Double> map, String rna) {
		if(map.containsKey(rna)){return map.get(rna);}
		return 0;
	}

	@SuppressWarnings("resource")
	public static void main(String[] args) throws IOException {
		BarcodingDataStreaming data= new BarcodingDataStreaming(new File(args[0]));
		computeCountsPerRNA(data);
	}

}
