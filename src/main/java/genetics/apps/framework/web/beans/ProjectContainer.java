/*
 * Holds the folder index, project and name given to the constructor; only the name is read back.
 */
package genetics.apps.framework.web.beans;

public class ProjectContainer {
	private int folder;
	private String project;
	private String name;

	public ProjectContainer(int folder, String project, String name) {
		this.folder = folder;
		this.project = project;
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
