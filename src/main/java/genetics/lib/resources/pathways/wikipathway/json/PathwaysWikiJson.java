/*
 * Gson target for the listPathways reply; pathways stays null when absent.
 */
package genetics.lib.resources.pathways.wikipathway.json;

public class PathwaysWikiJson {
	private PathwayWikiJson[] pathways;

	public PathwayWikiJson[] getPathways()
	{
		return pathways;
	}
	
}
