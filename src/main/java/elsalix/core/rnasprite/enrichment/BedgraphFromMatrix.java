/*
 * Extracts one named column of a tab-separated matrix as bedgraph lines. The first line is a
 * header, and the column whose name equals the rna argument supplies the values. Each later line
 * starting with "chr" has its first field parsed as a SingleInterval and is written through
 * toBedgraph with that column's value. Other lines are skipped.
 */
package elsalix.core.rnasprite.enrichment;

import elsalix.core.annotation.SingleInterval;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class BedgraphFromMatrix {
	
	static String usage=" args[0]=matrix \n args[1]=save \n args[2]=rna";
	
	public static void main(String[] args) throws IOException {
		if(args.length > 2){
			BufferedReader reader= new BufferedReader(new InputStreamReader(new FileInputStream(args[0])));
			String save= args[1];
			String rna= args[2];
			
			FileWriter writer= new FileWriter(save);
			int index=-1;
			String nextLine="";
			int counter=0;
			while((nextLine= reader.readLine()) != null){
				if(counter == 0){
					// Only the header line is searched, and getIndex returns the first exact match
					// or -1.
					index= getIndex(nextLine, rna);
				}else{
					if(nextLine.startsWith("chr")){
						String[] tokens= nextLine.split("\t");
						SingleInterval region= new SingleInterval(tokens[0]);
						writer.write(region.toBedgraph(Double.parseDouble(tokens[index])) + "\n");
					}
				}
				counter++;
			}
			reader.close();
			writer.close();
		}else{
			System.err.println(usage);
		}

	}

	private static int getIndex(String nextLine, String rna) {
		String[] tokens= nextLine.split("\t");
		for(int i=0; i < tokens.length; i++){
			if(tokens[i].equals(rna)){return i;}
		}
		return -1;
	}
	
	/**
	 * Opens one writer per header column after the first, named saveDir/<column>.bedgraph, and
	 * leaves closing them to the caller, for example through close.
	 */
	private static FileWriter[] parseHeader(String nextLine, String saveDir) throws IOException{
		String[] tokens= nextLine.split("\t");
		FileWriter[] rtrn= new FileWriter[tokens.length - 1];
		for(int i=1; i < tokens.length; i++){
			rtrn[i-1]= new FileWriter(saveDir + "/" + tokens[i] + ".bedgraph");
		}
		return rtrn;
	}
	
	private static void close(FileWriter[] writers) throws IOException{
		for(int i=0; i < writers.length; i++){writers[i].close();}
	}

}
