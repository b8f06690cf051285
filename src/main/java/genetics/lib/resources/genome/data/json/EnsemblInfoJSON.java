/*
 * Gson target for a version's Ensembl block; version stays at Integer.MAX_VALUE when its key is
 * omitted.
 */
package genetics.lib.resources.genome.data.json;

public class EnsemblInfoJSON {

	private String url;
	private int version = Integer.MAX_VALUE;
	
	public String getUrl() {return url;}
	public int getVersion() {return version;}
	
}
