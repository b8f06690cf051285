/*
 * Holds the list of project folders for the web layer in a single lazily created instance.
 * getInstance is synchronized, so concurrent first calls share one object. The setter stores the
 * caller's list reference as given.
 */
package genetics.apps.framework.web;

import java.util.ArrayList;
import java.util.List;

public class WebConfig {
	private static WebConfig instance = null;
	private List<String> projectFolders = new ArrayList<String>();
	
	private WebConfig() {
		
	}
	
	public synchronized static WebConfig getInstance() {
		if (instance == null) {
			instance = new WebConfig();
		}
		return instance;
	}
	
	public void setProjectFolders(List<String> projectFolders) {
		this.projectFolders = projectFolders;
	}
	
	public List<String> getProjectFolders() {
		return projectFolders;
	}
}
