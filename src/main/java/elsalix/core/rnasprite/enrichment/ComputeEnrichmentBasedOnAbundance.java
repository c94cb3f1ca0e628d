/*
 * Counts, for each RNA name and for a "total" track, how many size-filtered clusters touch each
 * genomic bin, and writes those counts as bedGraph files. It then divides each count by the 95th
 * percentile of a Poisson model of that count and writes the ratios as a second set of bedGraphs.
 * main builds the object, and the constructor runs the pipeline: count, write, normalize, write.
 * The other helpers read the same streaming cluster source, each draining it to the end and then
 * closing it. They build a bin-by-RNA matrix, random tracks, or simulated and expected joint hit
 * counts from cluster sizes.
 */
package elsalix.core.rnasprite.enrichment;

import elsalix.core.annotation.SingleInterval;
import elsalix.core.annotation.io.BEDFileIO;
import elsalix.core.datastructures.MatrixWithHeaders;
import elsalix.core.datastructures.Pair;
import elsalix.core.math.Statistics;
import elsalix.core.rnasprite.BarcodingDataStreaming;
import elsalix.core.rnasprite.Cluster;
import elsalix.core.rnasprite.RNAInterval;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.math3.distribution.PoissonDistribution;

public class ComputeEnrichmentBasedOnAbundance {
	
	int minCluster;
	int maxCluster;
	int binResolution=100000;
	/**
	 * Number of random tracks or simulated totals built by each getRandom overload.
	 */
	int numPerm=100;
	int minNum=10;
	
	public ComputeEnrichmentBasedOnAbundance(BarcodingDataStreaming data, String saveDir, int resolution, int min, int max, int minCount) throws IOException {
		this.minCluster=min;
		this.maxCluster=max;
		this.binResolution=resolution;
		// The output directories are created under saveDir, so saveDir must already exist; main
		// creates it.
		computeCoverage(data, minCluster, maxCluster, saveDir, minCount);
	}

	private void computeCoverage(BarcodingDataStreaming data, int min, int max, String saveDir, int minCount) throws IOException {
		Map<String, Map<SingleInterval, Double>> countsByRNA=computeCountsPerRNA(data, min, max);
		write(saveDir+"/counts/", countsByRNA);
		// Counts are written before normalizing, so the raw files exist even if normalization
		// fails.
		Map<String, Map<SingleInterval, Double>> normalized=normalize(countsByRNA, minCount);
		write(saveDir+"/normalized/", normalized);
	}
	
	/**
	 * Normalized based on the abundance of each gene
	 * @param countsByRNA
	 * @param minCount
	 * @return
	 */
	private Map<String, Map<SingleInterval, Double>> normalize(Map<String, Map<SingleInterval, Double>> countsByRNA, int minCount) {
		Map<String, Map<SingleInterval, Double>> rtrn=new TreeMap<String, Map<SingleInterval,Double>>();
		// "total" exists only if at least one cluster passed the size filter; with none, there is
		// nothing to normalize. The "total" entry is normalized too, with p=1.
		if(!countsByRNA.containsKey("total")) {return rtrn;}
		// The denominator is the sum over all bins of the total track, which is the number of
		// (cluster, bin) hits across every cluster that passed the filter.
		double totalNumRegions=sumTotal(countsByRNA.get("total"));
		for(String rna : countsByRNA.keySet()) {
			Map<SingleInterval, Double> enrichment=new TreeMap<SingleInterval, Double>();
			Map<SingleInterval, Double> map=countsByRNA.get(rna);
			double numRegions=Statistics.sum(countsByRNA.get(rna).values());
			// p is this RNA's share of all bin hits, and the "total" track gets p=1.
			double p=numRegions/totalNumRegions;
			for(SingleInterval region : map.keySet()) {
				//Get counts for this rna
				double observed=map.get(region);
				
				// The test is strict, so with minCount 5 a bin needs at least 6 hits; bins at or
				// below the cutoff are left out of the output map rather than set to zero.
				if(observed>minCount) {
					//Get total counts at this region
					double mean=countsByRNA.get("total").get(region)*p;
					// Example: if the total at this bin is 200 and p is 0.05, the mean is 10 and
					// the Poisson 95th percentile is 15. An observed count of 30 then gives 2.0.
					double expected=percentile(mean, .95);
					enrichment.put(region, observed/expected);
				}
			}
			rtrn.put(rna, enrichment);
		}
		return rtrn;
	}
	
	private double sumTotal(Map<SingleInterval, Double> map) {
		return Statistics.sum(map.values());
	}
	
	private void write(String save, Map<String, Map<SingleInterval, Double>> countsByRNA) throws IOException {
		// mkdir creates only the last directory level and ignores the result. Files inside it are
		// named after the RNA, or "total".
		new File(save).mkdir();
		for(String rna : countsByRNA.keySet()) {
			Map<SingleInterval, Double> map=countsByRNA.get(rna);
			BEDFileIO.writeBEDGraph(map, save+"/"+rna+".bedgraph");
		}
	}

	private Map<String, Map<SingleInterval, Double>> computeCountsPerRNA(BarcodingDataStreaming data, int min, int max) {
		Map<String, Map<SingleInterval, Double>> rtrn=new TreeMap<String, Map<SingleInterval,Double>>();
		int counter=0;
		while(data.hasNext()) {
			Cluster c=data.next();
			if(c.getClusterSize()>=minCluster && c.getClusterSize()<=maxCluster) {
				Cluster binned=c.bin(binResolution);
				Collection<SingleInterval> regions=binned.getAllDNAIntervals();
				Collection<String> rnaRegions=c.getRNANames();
				// Adding "total" to each passing cluster's names makes update count its bins once
				// more in the total track.
				rnaRegions.add("total");
				
				//Update count map
				update(rtrn, rnaRegions, regions);
			}
			
			// Progress goes to stderr every 100000 clusters read, counting clusters that were
			// filtered out too.
			if(counter%100000==0) {System.err.println(counter);}
			counter++;
		}
		data.close();
		
		return rtrn;
	}
	
	private void update(Map<String, Map<SingleInterval, Double>> rtrn, Collection<String> rnaRegions, Collection<SingleInterval> regions) {
		for(String rna : rnaRegions) {
			// A map for each name is created the first time that name is seen. Each of the
			// cluster's bins then gains one, so a cluster adds at most one per bin.
			if(!rtrn.containsKey(rna)) {rtrn.put(rna, new TreeMap<SingleInterval, Double>());}
			Map<SingleInterval, Double> map=rtrn.get(rna);
			for(SingleInterval region : regions) {
				double count=0;
				if(map.containsKey(region)) {
					count=map.get(region);
				}
				count++;
				map.put(region,  count);
			}
		}
	}
		
	/**
	 * Compute observed/expected
	 * @param mwh
	 * @return
	 */
	private MatrixWithHeaders normalize(MatrixWithHeaders mwh) {
		MatrixWithHeaders rtrn=new MatrixWithHeaders(mwh.getRowNames(), mwh.getColumnNames());
		// p comes from the "num regions" row, the same bin-hit share used by the map version, with
		// the "total" column as denominator.
		double totalNumRegions=mwh.get("num regions", "total");
		for(String column : mwh.getColumnNames()) {
			System.err.println(column);
			double numRegions=mwh.get("num regions", column);
			double p=numRegions/totalNumRegions;
			for(String row : mwh.getRowNames()) {
				//Get counts for this rna
				double observed=mwh.get(row, column);
				
				//Get total counts at this region
				double mean=mwh.get(row, "total")*p;
				
				double expected=percentile(mean, .95);
				rtrn.set(row, column, observed/expected);
			}
		}
		return rtrn;
	}
	
	private static double percentile(double mean, double percentile) {
		double rtrn=1.0;
		if(mean>0) {
			PoissonDistribution dist=new PoissonDistribution(mean);
			// The result never drops below 1, so the observed/expected division never divides by
			// zero. A mean of 0 or less skips the distribution and gives 1.
			rtrn=Math.max(rtrn, dist.inverseCumulativeProbability(percentile));
		}
		return rtrn;
	}

	private MatrixWithHeaders filter(MatrixWithHeaders mwh, int minNumClusters) {
		Collection<String> rnas=new ArrayList<String>();
		for(String rna : mwh.getColumnNames()) {
			double count=mwh.get("num clusters", rna);
			// The test is strict, so a column needs more than minNumClusters clusters.
			if(count>minNumClusters) {
				rnas.add(rna);
			}
		}
		// The returned matrix keeps only the columns that passed, in their original order.
		return mwh.submatrixByColumnNames(rnas);
	}

	/**
	 * Rows will be genomic coordinates, columns RNAs
	 * Also includes "total" and "all RNA" columns and "num regions" and "num clusters" rows
	 * @param data
	 * @param minCluster
	 * @param maxCluster
	 */
	private MatrixWithHeaders computeCoverageMatrix(BarcodingDataStreaming data, int minCluster, int maxCluster) {
		List<String> genomeBins=new ArrayList<String>();
		List<String> rnas=new ArrayList<String>();
		rnas.add("total");
		rnas.add("all RNA");
		// getRNAList and getAllGenomic each drain and close the stream before the counting loop
		// below reads it again. The row labels cover every cluster's bins, including clusters the
		// size filter later skips.
		rnas.addAll(getRNAList(data));
		genomeBins.add("num regions");
		genomeBins.add("num clusters");
		genomeBins.addAll(getAllGenomic(data));

		MatrixWithHeaders rtrn=new MatrixWithHeaders(genomeBins, rnas);
		int counter=0;
		while(data.hasNext()) {
			Cluster c=data.next();
			if(c.getClusterSize()>=minCluster && c.getClusterSize()<=maxCluster) {
				Cluster binned=c.bin(binResolution);
				Collection<SingleInterval> regions=binned.getAllDNAIntervals();
				Collection<String> rnaRegions=c.getRNANames();
				
				//Update total count
				update(rtrn, "total", regions);
				
				// Clusters with no RNA still add to "total", but only clusters with at least one
				// RNA add to "all RNA" and the RNA columns.
				if(rnaRegions.size()>0) {
					//Update for total count for RNA column
					update(rtrn, "all RNA", regions);

					//update for each of the RNA columns
					for(String rna : rnaRegions) {
						update(rtrn, rna, regions);
					}
				}
			}
			if(counter%100000==0) {System.err.println(counter);}
			counter++;
		}
		data.close();
		return rtrn;
	}

	private Collection<String> getAllGenomic(BarcodingDataStreaming data) {
		Collection<String> rtrn=new TreeSet<String>();
		while(data.hasNext()) {
			Cluster c=data.next();
			Cluster binned=c.bin(binResolution);
			for(SingleInterval r : binned.getAllDNAIntervals()) {
				rtrn.add(r.toUCSC());
			}
		}
		data.close();
		return rtrn;
	}

	private void update(MatrixWithHeaders rtrn, String column, Collection<SingleInterval> regions) {
		for(SingleInterval row : regions) {
			// Rows are keyed by the bin's UCSC-style string, so the bin must be among the rows
			// built by getAllGenomic.
			double score=rtrn.get(row.toUCSC(), column);
			score++;
			rtrn.set(row.toUCSC(), column, score);
		}
		// Each call adds 1 to the column's cluster count and adds the number of bins to its region
		// count. These header rows feed the filter and the matrix normalize.
		rtrn.incrementCount("num clusters", column, 1);
		rtrn.incrementCount("num regions", column, regions.size());
	}
	
	private List<String> getRNAList(BarcodingDataStreaming data) {
		Collection<String> temp=new TreeSet<String>();
		
		while(data.hasNext()) {
			Cluster c=data.next();
			temp.addAll(c.getRNANames());
		}
		data.close();
		List<String> rtrn=new ArrayList<String>();
		rtrn.addAll(temp);
		return rtrn;
	}


	/**
	 * Return genomic coverage
	 * @param data
	 * @param resolution
	 * @return
	 */
	private Map<SingleInterval, Integer> computeCoverage(BarcodingDataStreaming data, int resolution, int min, int max,boolean rna) {
		Map<SingleInterval, Integer> rtrn=new TreeMap<SingleInterval, Integer>();
		while(data.hasNext()) {
			Cluster c=data.next();
			// With rna false, all size-passing clusters count. With rna true, only those for which
			// hasRNA is true count.
			if(c.getClusterSize()>=min && c.getClusterSize()<=max && (!rna || (rna && c.hasRNA()))) {
				Cluster binned=c.bin(resolution);
				for(SingleInterval bin : binned.getAllDNAIntervals()) {
					int count=0;
					if(rtrn.containsKey(bin)){count=rtrn.get(bin);}
					count++;
					rtrn.put(bin, count);
				}
			}
		}
		data.close();
		return rtrn;
	}
	
	private double[] maxRandom(Map<SingleInterval, Double>[] randomScores) {
		double[] rtrn=new double[randomScores.length];
		for(int i=0; i<randomScores.length; i++) {
			// One value per random track: the highest bin score in that track.
			rtrn[i]=Statistics.max(randomScores[i].values());
		}
		return rtrn;
	}

	private double[] getScores(Map<SingleInterval, Double>[] randomScores, SingleInterval region) {
		double[] rtrn=new double[randomScores.length];
		for(int i=0; i<randomScores.length; i++) {
			// A track that never reached this bin gives 0 for it.
			rtrn[i]=get(randomScores[i], region);
		}
		return rtrn;
	}
	
	private double get(Map<SingleInterval, Double> map, SingleInterval region) {
		if(map.containsKey(region)) {
			return map.get(region);
		}
		return 0;
	}
	
	private Map<SingleInterval, Double>[] getRandom(BarcodingDataStreaming data, double rnaFreq) {
		Map[] rtrn=new TreeMap[numPerm];
		for(int i=0; i<numPerm; i++) {
			rtrn[i]=random(data, rnaFreq);
			System.err.println(i+" "+rtrn[i].size());
		}
		return rtrn;
	}

	private Map<SingleInterval, Double> random(BarcodingDataStreaming data, double rnaFreq) {
		Map<SingleInterval, Double> rtrn=new TreeMap<SingleInterval, Double>();
		while(data.hasNext()) {
			Cluster c=data.next();
			if(c.getClusterSize()>=minCluster && c.getClusterSize()<=maxCluster) {
				Cluster binned=c.bin(binResolution);
				// The Poisson mean grows with the cluster's RNA size. Example: 4 RNAs at frequency
				// 0.05 give a mean of 0.2, and the cluster's bins are counted only when a draw is
				// 1 or more.
				double p=c.getRNAClusterSize()*rnaFreq;
				if(p>0) {
					PoissonDistribution poiss=new PoissonDistribution(p);
					int count=poiss.sample();
					if(count>=1) {
						addDNA(rtrn, binned);
					}
				}
			}
		}
		data.close();
		return rtrn;
	}

	private void addDNA(Map<SingleInterval, Double> rtrn, Cluster binned) {
		for(SingleInterval region : binned.getAllDNAIntervals()) {
			double score=0;
			if(rtrn.containsKey(region)){score=rtrn.get(region);}
			score++;
			rtrn.put(region, score);
		}
	}

	private double[] getRandom(double rnaFreq, double dnaFreq, List<Pair<Integer>> sizes) {
		double[] random=new double[numPerm];
		for(int i=0; i<numPerm; i++) {
			random[i]=random(rnaFreq, dnaFreq, sizes);
		}
		return random;
	}

	private double random(double rnaFreq, double dnaFreq, List<Pair<Integer>> sizes) {
		double hits=0;
		for(Pair<Integer> clusterSize : sizes) {
			boolean dnaHit=false;
			boolean rnaHit=false;
			// Each DNA and RNA element is an independent trial. The cluster counts as one hit only
			// if at least one DNA trial and one RNA trial fall under their frequencies.
			for(int i=0; i<clusterSize.getValue1(); i++) {
				double rand=Math.random();
				if(rand<dnaFreq) {
					dnaHit=true;
				}
			}
			for(int i=0; i<clusterSize.getValue2(); i++) {
				double rand=Math.random();
				if(rand<rnaFreq) {
					rnaHit=true;
				}
			}
			if(dnaHit && rnaHit) {
				hits++;
			}
		}
		return hits;
	}
	
	
	private double getRNAFrequencies(BarcodingDataStreaming data, String rnaName) {
		double specificCount=0;
		double totalCount=0;
		while(data.hasNext()) {
			Cluster c=data.next();
			for(RNAInterval rna : c.getAllRNARegions()) {
				if(rna.getName().equals(rnaName)) {specificCount++;}
				totalCount++;
			}
		}
		data.close();
		// With no RNA intervals in the stream, this is 0/0 and returns NaN.
		return specificCount/totalCount;
	}
	
	private double getExpected(double rnaFreq, double dnaFreq, List<Pair<Integer>> sizes) {
		double rtrn=0;
		for(Pair<Integer> clusterSize : sizes) {
			double dnaHits=dnaFreq*clusterSize.getValue1();
			double rnaHits=rnaFreq*clusterSize.getValue2();
			// Expected joint hits for one cluster is the product of its expected DNA and RNA hits.
			// Example: 10 bins at 0.01 and 5 RNAs at 0.02 give 0.1×0.1=0.01.
			double joint=dnaHits*rnaHits;
			rtrn+=joint;
		}
		return rtrn;
	}
	
	private Map<SingleInterval, Double> getGenomicFrequencies(BarcodingDataStreaming data, Set<SingleInterval> regions, int resolution) {
		Map<SingleInterval, Double> rtrn=new TreeMap<SingleInterval, Double>();
		double allGenomicCount=0;
		while(data.hasNext()) {
			Cluster c=data.next();
			Cluster binned=c.bin(resolution);
			for(SingleInterval region : binned.getAllDNAIntervals()) {
				double count=0;
				if(rtrn.containsKey(region)) {
					count=rtrn.get(region);
				}
				count++;
				rtrn.put(region, count);
				allGenomicCount++;
			}
		}
		data.close();
		Map<SingleInterval, Double> normMap=new TreeMap<SingleInterval, Double>();
		for(SingleInterval region : rtrn.keySet()) {
			double count=rtrn.get(region);
			// Each bin's value is its share of all bin hits across every cluster, with no size
			// filter, so the values sum to 1.
			double norm=count/allGenomicCount;
			normMap.put(region, norm);
		}
		return normMap;
	}
	
	private List<Pair<Integer>> getClusterSizes(BarcodingDataStreaming data, int resolution) {
		List<Pair<Integer>> rtrn=new ArrayList<Pair<Integer>>();
		while(data.hasNext()) {
			Cluster c=data.next();
			Cluster binned=c.bin(resolution);
			// The DNA size is taken after binning, while the RNA size comes from the unbinned
			// cluster.
			int dnaSize=binned.getDNAClusterSize();
			int rnaSize=c.getRNAClusterSize();
			Pair<Integer> sizes=new Pair<Integer>(dnaSize, rnaSize);
			rtrn.add(sizes);
		}
		data.close();
		return rtrn;
	}
	
	
	static String usage="args[0]=cluster file \n args[1]=save directory \n args[2]=resolution \n args[3]=min cluster size \n args[4]=maxCluster size \n args[5]=min count";

	public static void main(String[] args) throws IOException {
		// At least six arguments are needed; with fewer, only the usage text is printed.
		if(args.length>5) {
		BarcodingDataStreaming data=new BarcodingDataStreaming(new File(args[0]));
		String saveDir=args[1];
		new File(saveDir).mkdir();
		
		int resolution=Integer.parseInt(args[2]);
		int min=Integer.parseInt(args[3]);
		int max=Integer.parseInt(args[4]);
		int minCount=Integer.parseInt(args[5]);
		
		new ComputeEnrichmentBasedOnAbundance(data, saveDir, resolution, min, max, minCount);
		}else {System.err.println(usage);}
	}

}
