package genetics.apps.framework.controller;

import genetics.apps.framework.data.internal.project.Project;

/**
 * A user interface of the framework, the main window or the console of the headless mode.
 */
public interface FrameWorkGui {

	/**
	 * Shows the project the controller has just opened.
	 * 
	 * @param project the open project
	 */
	void showProject(Project project);
}
