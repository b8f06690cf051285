/*
 * HGNC binding; getName keeps the text after the last slash, or the whole value if there is none.
 */
package genetics.lib.resources.pathways.wikipathway.json.details;

public class WikiPathwayHGNC {
	private String value;

	public String getName()
	{
		return value.substring(value.lastIndexOf("/") + 1);
	}
}
