package genetics.apps.framework.data.internal.project;

import genetics.lib.tools.FileTools;

import java.io.IOException;

public class ProjectFactory {
	public enum ResourceType {
		XML,
		REST
	}
	
	/**
	 * Any location starting with "http", so also "https", is treated as REST. Everything else,
	 * including relative paths, is treated as an XML file. A null location throws
	 * NullPointerException.
	 */
	public static ResourceType getType(String location) {
		if (location.startsWith("http")) {
			return ResourceType.REST; 
		}
		
		return ResourceType.XML;
	}
	
	/**
	 * Create the Resource with the given location
	 * 
	 * @param location content location
	 * @param username user opening the resource
	 * @param readonly whether to open the resource as readonly
	 * @return The resource
	 * @throws IOException When location cannot be found
	 */
	public static Project createProject(String location, String username, boolean readonly) throws IOException {
		if (getType(location) == ResourceType.REST) {
			return new RESTProject(location, readonly);
		}
		return new XMLProject(location, username, readonly);
	}
	
	/**
	 * Check if the given project is available at this moment
	 * 
	 * @param location Project location
	 * @return Whether the project is available
	 */
	public static boolean isProjectAvailable(String location) {
		// REST locations are reported as available without contacting the server; only file
		// locations are checked.
		if (getType(location) == ResourceType.REST) {
			return true; 
		}
		return FileTools.exists(location);
	}
}
