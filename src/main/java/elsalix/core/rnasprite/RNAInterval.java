package elsalix.core.rnasprite;

import elsalix.core.annotation.SingleInterval;

import java.util.Arrays;
import java.util.Collection;

/**
 * An RNA read: its interval and the names it carries, separated by commas (Malat1,Neat1).
 */
public class RNAInterval extends SingleInterval {

	private String name;

	public RNAInterval(String name, String region){
		super(region);
		this.name= name;
	}

	/**
	 * The names as the cluster file writes them.
	 */
	public String getName(){return name;}

	public Collection<String> getAllRNANames(){
		return Arrays.asList(name.split(","));
	}

}
