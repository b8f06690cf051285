/*
 * Pathway URI binding; getID keeps the text between the last slash and the last underscore, giving
 * WP302 for the sample value.
 */
package genetics.lib.resources.pathways.wikipathway.json.details;

public class WikiPathwayDetail {
	private String type; // uri
	private String value; // http://www.wikipathways.org/instance/WP302_r95504

	public String getID()
	{
		return value.substring(value.lastIndexOf("/") + 1, value.lastIndexOf("_"));
	}
}
