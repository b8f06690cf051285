/*
 * Mutable holder for one archived patient, stored as one line of the archive's patients file.
 * FileArchiveBackend assigns the archived id as one more than the highest stored id, and part
 * files refer to patients only by that id.
 */
package genetics.lib.resources.variants.archive;

/**
 * Basic patient information stored with archived variants, referenced by its archived id.
 */
public class ArchivedPatient {

	private int archivedId;
	private String patientId;
	private String projectPath;
	private String relativeProjectPath;
	
	public int getArchivedId() {
		return archivedId;
	}
	public void setArchivedId(int archivedId) {
		this.archivedId = archivedId;
	}
	public String getPatientId() {
		return patientId;
	}
	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}
	public String getProjectPath() {
		return projectPath;
	}
	public void setProjectPath(String projectPath) {
		this.projectPath = projectPath;
	}
	public String getRelativeProjectPath() {
		return relativeProjectPath;
	}
	public void setRelativeProjectPath(String relativeProjectPath) {
		this.relativeProjectPath = relativeProjectPath;
	}
	
	
	
}
