package genetics.apps.framework.gui.cli;

import genetics.apps.framework.controller.FrameWorkGui;
import genetics.apps.framework.data.internal.patients.Patients;
import genetics.apps.framework.data.internal.project.Project;

/**
 * User interface of the headless mode: it reports on the console what the controller opens. The
 * program keeps running as long as the controller serves the network, and closes the project when
 * it ends.
 */
public class CLIGui implements FrameWorkGui {

	@Override
	public void showProject(Project project) {
		System.out.println("Project " + project.getBestName() + " opened: " + project.getProjectLocation() + (project.isReadOnly() ? " (read only)" : ""));
		Patients patients = project.getPatients(true);
		System.out.println("Patients: " + (patients == null ? 0 : patients.getPatients().size()));
	}
}
