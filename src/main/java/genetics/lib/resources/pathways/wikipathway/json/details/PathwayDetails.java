/*
 * Root of the SPARQL JSON reply; getBindings returns an empty array when results or bindings is
 * missing.
 */
package genetics.lib.resources.pathways.wikipathway.json.details;

public class PathwayDetails {
	private PathwayDetailResults results;

	public PathwayResultPathways[] getBindings()
	{
		if (results == null)
			return new PathwayResultPathways[0];
		return results.getBindings();
	}
	
}
