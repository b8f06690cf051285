/*
 * Binding for the query's name variable; getGeneName returns its raw value.
 */
package genetics.lib.resources.pathways.wikipathway.json.details;

public class WikiPathwayGene {
	private String type;
	private String value;

	public String getGeneName()
	{
		return value;
	}
	
}
