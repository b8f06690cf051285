/*
 * Gson target for one element of the array SpeciesLoader reads; field initializers supply the
 * values for absent keys, such as ploidity 2 and ncbi -1.
 */
package genetics.lib.resources.genome.data.json;

import java.util.List;

public class SpeciesJSON {

	private int id;
	private String name = "";
	/**
	 * No default: SpeciesLoader needs this array present and matches each version's chromosome
	 * keys against it.
	 */
	private String[] chromosomes;
	private int ploidity = 2;
	private String ensemblID = "";
	private String ensemblName = "";
	private String keggID = "";
	/**
	 * Filled from a JSON key spelled "GO", because Gson matches keys to field names.
	 */
	private String GO = "";
	private int ncbi = -1;
	private String wp = "";
	
	private List<VersionJSON> versions;

	public int getId() {return id;}
	public String getName() {return name;}
	public String[] getChromosomes() {return chromosomes;}
	public String getEnsemblID() {return ensemblID;}
	public List<VersionJSON> getVersions() {return versions;}
	
	public String getEnsemblName() {return ensemblName;}
	public String getKeggID() {return keggID;}
	public String getGOID() {return GO;}
	public int getNCBI() {return ncbi;}
	public String getWp() {return wp;}
	public void setWp(String wp) {this.wp=wp;}
	public int getPloidity() {return ploidity;}
	
}
