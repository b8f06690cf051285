package genetics.lib.resources.genome;

/**
 * One reference genome version of a species. Ids can repeat, so compare them together with the
 * species.
 */
public interface GenomeVersion {

	/**
	 * Retrieve the id of the version, note that this is not necessarly unique. 
	 * @return the id of the version
	 */
	public int getID();
	
	/**
	 * Get the short name of the genome.
	 * @return the short name of the genome
	 */
	public String getShortName();
	
	/**
	 * Get a longer name of th genome assembly.
	 * @return the long name of the genome assembly
	 */
	public String getLongName();
}
