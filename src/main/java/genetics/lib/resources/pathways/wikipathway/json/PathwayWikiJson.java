package genetics.lib.resources.pathways.wikipathway.json;

/**
 * Gson target for one entry of listPathways. Field names match the JSON keys.
 */
public class PathwayWikiJson {
	private String id;
	private String name;

	/**
	 * @return WikiPathways ID, such as "WP302"
	 */
	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}
}
