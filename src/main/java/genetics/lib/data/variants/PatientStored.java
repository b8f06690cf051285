package genetics.lib.data.variants;

/**
 * A patient of a known variants store, as handed out by {@link KnownVariants#getPatient}. All
 * fields start as empty strings.
 */
public class PatientStored
{
	private String id = "";
	private String project = "";
	private String projectType = "";
	
	public PatientStored()
	{
		
	}

	/**
	 * @return The internal id of the patient within its project
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return Location of the project file the patient belongs to
	 */
	public String getProject() {
		return project;
	}

	public void setProject(String project) {
		this.project = project;
	}

	public void setProjectType(String projectType) {
		this.projectType = projectType;
	}
}
