/*
 * Immutable search hit pairing a patient with the location and display name of its project and the
 * number of variants recorded for it.
 */
package genetics.lib.tools.search.patient;

import genetics.apps.framework.data.internal.patients.Patient;

public class PatientResult {

  private final Patient patient;
  private final String project;
  private final String projectName;
  /**
   * Only a count of the patient's variants, not the variants themselves.
   */
  private final int variants;

  public PatientResult(String project, Patient patient, String projectName, int variants) {
    this.patient = patient;
    this.project = project;
    this.projectName = projectName;
    this.variants = variants;
  }

  public Patient getPatient() {
    return patient;
  }

  public String getProject() {
    return project;
  }

  public String getProjectName() {
    return projectName;
  }

  public int getVariants() {
    return variants;
  }
}
