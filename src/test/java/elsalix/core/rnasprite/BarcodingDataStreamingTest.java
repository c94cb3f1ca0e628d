/*
 * Checks the streaming reader and Cluster against clusters.txt. It covers parsing of DNA reads and
 * of RNA reads with several names, binning, rewinding on close, and all-or-any filtering by kmer.
 */
package elsalix.core.rnasprite;

import static org.junit.Assert.assertEquals;

import elsalix.core.annotation.SingleInterval;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Test;

public class BarcodingDataStreamingTest {

	private static BarcodingDataStreaming open() throws Exception{
		return new BarcodingDataStreaming(new File("src/test/resources/clusters.txt"));
	}

	/**
	 * Each interval is turned into its chr:start-end string so that assertions compare both
	 * content and order.
	 */
	private static List<String> regions(Collection<? extends SingleInterval> intervals){
		List<String> rtrn= new ArrayList<String>();
		for(SingleInterval interval: intervals){rtrn.add(interval.toUCSC());}
		return rtrn;
	}

	@Test
	public void parsesDNAAndRNAReadsWithSeveralNames() throws Exception{
		BarcodingDataStreaming data= open();
		// This skips B1 so that c is B2.
		data.next();
		Cluster c= data.next();
		data.close();
		assertEquals(Arrays.asList("chr1:250-300"), regions(c.getAllDNAIntervals()));
		assertEquals(Arrays.asList("chr11:700-750", "chrX:1100-1150"), regions(c.getAllRNARegions()));
		RNAInterval first= c.getAllRNARegions().iterator().next();
		assertEquals("Malat1,Neat1", first.getName());
		assertEquals(Arrays.asList("Malat1", "Neat1"), new ArrayList<String>(first.getAllRNANames()));
		// The names of every RNA read are merged into one sorted set.
		assertEquals(Arrays.asList("Malat1", "Neat1", "Xist"), new ArrayList<String>(c.getRNANames()));
		// One DNA read plus two RNA reads make 3.
		assertEquals(3, c.getClusterSize());
	}

	@Test
	public void binFoldsTwoReadsOfOneBinIntoOne() throws Exception{
		BarcodingDataStreaming data= open();
		Cluster c= data.next();
		data.close();
		Cluster binned= c.bin(100);
		// The DNA set is sorted by start, so 100 comes before 120.
		assertEquals(Arrays.asList("chr1:100-150", "chr1:120-170"), regions(c.getAllDNAIntervals()));
		// 100/100*100 and 120/100*100 are both 100, so both reads map to chr1:100-200 and the set
		// keeps one.
		assertEquals(Arrays.asList("chr1:100-200"), regions(binned.getAllDNAIntervals()));
		// Binning leaves the RNA untouched: B1's two Xist reads remain.
		assertEquals(2, binned.getRNAClusterSize());
	}

	@Test
	public void closeRewindsToTheFirstLine() throws Exception{
		BarcodingDataStreaming data= open();
		data.next();
		data.next();
		data.close();
		// next calls hasNext, which reopens the file after close, so B1 is read again.
		assertEquals(Arrays.asList("chr1:100-150", "chr1:120-170"), regions(data.next().getAllDNAIntervals()));
		data.close();
	}

	@Test
	public void getRNAClustersNeedsEveryNameOrAnyName() throws Exception{
		BarcodingDataStreaming data= open();
		Kmer kmer= new Kmer(Arrays.asList("Malat1", "Xist"));
		// getRNAClusters reads to the end and closes, which rewinds, so the second call scans from
		// the first line again.
		Collection<Cluster> all= data.getRNAClusters(kmer, true);
		assertEquals(1, all.size());
		// B2 is the only cluster holding both Malat1 and Xist, and its names are Malat1, Neat1 and
		// Xist.
		assertEquals(3, all.iterator().next().getRNANames().size());
		// B1, B2 and B3 each hold one of the two; B4 has no RNA.
		assertEquals(3, data.getRNAClusters(kmer, false).size());
	}

}
