/*
 * Gson target for one chromosome entry of a version; the -1 ploidy defaults remain when a key is
 * absent and mark the value as not given, which SpeciesLoader replaces with the species value for
 * ploidity.
 */
package genetics.lib.resources.genome.data.json;

public class ChromosomeJSON {

	private String ncbi = "";
	private long size;
	private int ploidity = -1;
	private int ploidityM = -1;
	private int ploidityF = -1;
	private boolean mitochondrian = false;
	
	public String getNcbi() {return ncbi;}
	public long getSize() {return size;}
	public boolean isMitochondriand() {return mitochondrian;}
	public int getPloidity() {return ploidity;}
	public int getPloidityM() {return ploidityM;}
	public int getPloidityF() {return ploidityF;}
	
	
}
