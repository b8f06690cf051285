/*
 * Gson target for the SPARQL results object; missing bindings yield an empty array.
 */
package genetics.lib.resources.pathways.wikipathway.json.details;

public class PathwayDetailResults {
	private PathwayResultPathways[] bindings;

	public PathwayResultPathways[] getBindings()
	{
		if (bindings == null)
			return new PathwayResultPathways[0];
		return bindings;
	}
	
}
