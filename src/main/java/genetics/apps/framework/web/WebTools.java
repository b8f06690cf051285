package genetics.apps.framework.web;

import genetics.apps.framework.data.internal.project.Project;
import genetics.apps.framework.data.internal.project.XMLProject;

import java.io.File;

public class WebTools {

	/**
	 * folderID indexes the configured project folder list, so an out-of-range ID makes List.get
	 * throw. Returns null when no file with that name exists in the folder.
	 */
	public static Project getProject(int folderID, String name, boolean readOnly) {
		WebConfig config = WebConfig.getInstance();
		
		String folder = config.getProjectFolders().get(folderID);
		
		File projectFile = new File(folder+File.separatorChar+name);
		if (projectFile.exists()) {
			XMLProject project = new XMLProject(projectFile.getAbsolutePath(), "", readOnly);
			return project;
		}
		return null;
	}
	
}
