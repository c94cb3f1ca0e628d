/*
 * Runs each command-line tool end to end and compares what it prints or writes against fixed
 * expected text. Output files go into a fresh temporary folder for each test, reached through save
 * and read. capture swaps standard output and standard error for in-memory buffers while a tool
 * runs.
 */
package elsalix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import elsalix.core.proteincloning.LayoutProteins;
import elsalix.core.rnasprite.BarcodingDataStreaming;
import elsalix.core.rnasprite.Kmer;
import elsalix.core.rnasprite.MultiwayRNAHubs;
import elsalix.core.rnasprite.enrichment.BedgraphFromMatrix;
import elsalix.core.rnasprite.enrichment.ChromatinEnrichment;
import elsalix.core.rnasprite.enrichment.ComputeEnrichmentBasedOnAbundance;
import elsalix.core.rnasprite.enrichment.ComputeEnrichmentForSpecificRNA_test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs each tool as its users do, on src/test/resources/clusters.txt: four clusters, B1 with two
 * DNA reads in one 100-base bin and Xist twice, B2 with Malat1,Neat1 and Xist, B3 with RNA only
 * and B4 with DNA only.
 */
public class JobsTest {

	static String clusters= "src/test/resources/clusters.txt";

	@Rule
	public TemporaryFolder folder= new TemporaryFolder();

	interface Tool {
		void run() throws Exception;
	}

	/**
	 * Returns what the tool printed to standard output and to standard error.
	 */
	private static String[] capture(Tool tool) throws Exception{
		// The original streams are kept so the finally block can restore them even when the tool
		// throws, which keeps later tests printing normally.
		PrintStream out= System.out;
		PrintStream err= System.err;
		ByteArrayOutputStream outBytes= new ByteArrayOutputStream();
		ByteArrayOutputStream errBytes= new ByteArrayOutputStream();
		System.setOut(new PrintStream(outBytes));
		System.setErr(new PrintStream(errBytes));
		try{
			tool.run();
		}finally{
			System.setOut(out);
			System.setErr(err);
		}
		// The bytes are decoded with the platform's default charset.
		return new String[]{outBytes.toString(), errBytes.toString()};
	}

	private String read(String file) throws Exception{
		return new String(Files.readAllBytes(new File(folder.getRoot(), file).toPath()));
	}

	private String save(String file){
		return new File(folder.getRoot(), file).getPath();
	}

	@Test
	public void layoutProteinsKeepsTheLargestPairPerProductAndPrintsUsageOnOneArgument() throws Exception{
		String[] printed= capture(() -> LayoutProteins.main(new String[]{"3", "4"}));
		// 24 is 3x8, 4x6, 6x4 and 8x3: 3^8 is the largest.
		assertTrue(printed[0].contains("\n24\t3\t8\t24\t6561.0\n"));
		// The output is expected to begin with the lines for products 9 and 12, in that order.
		assertTrue(printed[0].startsWith("9\t3\t3\t9\t27.0\n12\t3\t4\t12\t81.0\n"));

		printed= capture(() -> LayoutProteins.main(new String[]{"3"}));
		assertEquals("", printed[0]);
		// A single argument prints nothing to standard output and prints the usage text to
		// standard error. That text ends in the platform line separator, as println writes it.
		assertEquals(" args[0]=number of splits \n args[1]=number of rounds" + System.lineSeparator(), printed[1]);
	}

	@Test
	public void bedgraphFromMatrixWritesOneColumnForTheChromosomeRows() throws Exception{
		BedgraphFromMatrix.main(new String[]{"src/test/resources/matrix.txt", save("Malat1.bedgraph"), "Malat1"});
		// Only the Malat1 values of two 100-base chr1 regions are expected in the file.
		assertEquals("chr1\t100\t200\t2.0\nchr1\t200\t300\t3.0\n", read("Malat1.bedgraph"));
	}

	@Test
	public void chromatinEnrichmentTalliesEachRNA() throws Exception{
		String[] printed= capture(() -> ChromatinEnrichment.main(new String[]{clusters}));
		assertEquals(
				"Malat1\t1.0\t2.0\t0.3333333333333333\t1.3333333333333333\t1.0\t2.0\n"
				+ "Neat1\t1.0\t1.0\t0.3333333333333333\t0.3333333333333333\t1.0\t1.0\n"
				+ "Xist\t2.0\t2.0\t0.5833333333333333\t0.5833333333333333\t3.0\t3.0\n",
				printed[0].replace(System.lineSeparator(), "\n"));
	}

	@Test
	public void computeEnrichmentBasedOnAbundanceWritesCountsAndNormalizedBedgraphs() throws Exception{
		ComputeEnrichmentBasedOnAbundance.main(new String[]{clusters, save("enrichment"), "100", "1", "10", "0"});
		// The total counts sum to 4 bin hits. B1's two reads fold into chr1:100-200 and count once
		// there.
		assertEquals("chr1\t100\t200\t2.0\nchr1\t200\t300\t1.0\nchr2\t0\t100\t1.0\n", read("enrichment/counts/total.bedgraph"));
		// Xist has 2 of the 4 bin hits, so p=0.5: means 1 and 0.5 give 95th percentiles 3 and 2.
		assertEquals("chr1\t100\t200\t0.3333333333333333\nchr1\t200\t300\t0.5\n", read("enrichment/normalized/Xist.bedgraph"));
	}

	@Test
	public void computeEnrichmentBasedOnAbundanceKeepingNoClusterWritesEmptyDirectories() throws Exception{
		ComputeEnrichmentBasedOnAbundance.main(new String[]{clusters, save("none"), "100", "50", "60", "0"});
		// Calling list() on a missing directory gives null, so this line also checks that the
		// normalized directory is created even when it stays empty.
		assertEquals(0, new File(save("none/normalized")).list().length);
	}

	@Test
	public void computeEnrichmentForSpecificRNACountsClustersWithAndWithoutIt() throws Exception{
		ComputeEnrichmentForSpecificRNA_test.main(new String[]{clusters, "Xist", save("specific.txt")});
		assertEquals("Malat1\t1\t1\t2\nNeat1\t1\t0\t1\nXist\t2\t0\t2\n", read("specific.txt"));
	}

	@Test
	public void multiwayRNAHubsCountsRegionsInTheClustersHoldingTheKmer() throws Exception{
		BarcodingDataStreaming data= new BarcodingDataStreaming(new File(clusters));
		new MultiwayRNAHubs(data, new Kmer(Arrays.asList("Xist")), save("hubs.txt"));
		// Reads are counted by their written name within the clusters holding Xist. B1's two Xist
		// reads and B2's one make 3, and B2's Malat1,Neat1 read stays one key rather than two.
		assertEquals("Malat1,Neat1\t1\nXist\t3\n", read("hubs.txt"));
	}

}
