/*
 * Entrez binding; getID parses the text after the last slash, 413790 for the sample, with -1 as
 * the default given to Utils.parseInt.
 */
package genetics.lib.resources.pathways.wikipathway.json.details;

import genetics.lib.tools.Utils;

public class WikiPathwayEntrez {
	private String value; // http://identifiers.org/ncbigene/413790

	public int getID()
	{
		return Utils.parseInt(value.substring(value.lastIndexOf("/") + 1), -1);
	}
}
