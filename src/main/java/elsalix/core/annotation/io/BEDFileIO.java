package elsalix.core.annotation.io;

import elsalix.core.annotation.SingleInterval;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

public class BEDFileIO {

	/**
	 * Writes one bedgraph line per entry, in the map's order.
	 */
	public static void writeBEDGraph(Map<SingleInterval, Double> map, String save) throws IOException{
		FileWriter writer= new FileWriter(save);
		for(SingleInterval region: map.keySet()){
			writer.write(region.toBedgraph(map.get(region)) + "\n");
		}
		writer.close();
	}

}
