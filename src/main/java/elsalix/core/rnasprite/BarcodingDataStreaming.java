package elsalix.core.rnasprite;

import elsalix.core.annotation.SingleInterval;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Streams a cluster file, one cluster a line: the barcode, then one tab-separated field a read,
 * DPM_chr1:100-150 for DNA or RPM_Malat1,Neat1_chr11:700-750 for RNA. close() rewinds, so the
 * next hasNext() starts again at the first line.
 */
public class BarcodingDataStreaming implements Iterator<Cluster>, Closeable {

	private File file;
	private BufferedReader reader;
	private String nextLine;

	public BarcodingDataStreaming(File file) throws IOException{
		this.file= file;
		open();
	}

	private void open() throws IOException{
		reader= new BufferedReader(new FileReader(file));
		nextLine= reader.readLine();
	}

	@Override
	public boolean hasNext(){
		try{
			if(reader == null){open();}
			return nextLine != null;
		}catch(IOException e){throw new UncheckedIOException(e);}
	}

	@Override
	public Cluster next(){
		if(!hasNext()){throw new NoSuchElementException();}
		Cluster rtrn= parse(nextLine);
		try{
			nextLine= reader.readLine();
		}catch(IOException e){throw new UncheckedIOException(e);}
		return rtrn;
	}

	private static Cluster parse(String line){
		String[] tokens= line.split("\t");
		Collection<SingleInterval> dna= new ArrayList<SingleInterval>();
		List<RNAInterval> rna= new ArrayList<RNAInterval>();
		for(int i=1; i < tokens.length; i++){
			String read= tokens[i];
			if(read.startsWith("RPM_")){
				int last= read.lastIndexOf('_');
				rna.add(new RNAInterval(read.substring(4, last), read.substring(last + 1)));
			}else{
				dna.add(new SingleInterval(read.substring(read.indexOf('_') + 1)));
			}
		}
		return new Cluster(tokens[0], dna, rna);
	}

	/**
	 * Reads to the end and closes. Keeps the clusters whose RNA names hold every name of kmer
	 * when all is true, or at least one when it is false.
	 */
	public Collection<Cluster> getRNAClusters(Kmer kmer, boolean all){
		Collection<Cluster> rtrn= new ArrayList<Cluster>();
		while(hasNext()){
			Cluster c= next();
			Collection<String> names= c.getRNANames();
			if(all ? names.containsAll(kmer.getRNANames()) : !Collections.disjoint(names, kmer.getRNANames())){rtrn.add(c);}
		}
		close();
		return rtrn;
	}

	@Override
	public void close(){
		try{
			reader.close();
		}catch(IOException e){throw new UncheckedIOException(e);}
		reader= null;
	}

}
