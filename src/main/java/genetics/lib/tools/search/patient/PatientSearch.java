/*
 * Finds patients across a set of projects by ID or by part of their name, and reports progress to
 * an optional listener. Projects come from `loadFolder` or `setProjects`; the last call wins. Each
 * hit carries the patient's variant count from the project's variant store.
 */
package genetics.lib.tools.search.patient;

import genetics.apps.framework.data.internal.patients.Patient;
import genetics.apps.framework.data.internal.patients.Patients;
import genetics.apps.framework.data.internal.project.Project;
import genetics.lib.data.variants.KnownVariants;
import genetics.lib.interfaces.ProgressListener;
import genetics.lib.tools.search.SearchUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PatientSearch {

  /**
   * Starts empty, so a search before loading returns no results and reports only 0 and finish.
   */
  private List<Project> projects = Collections.emptyList();

  public void loadFolder(File... folders) throws IOException {
    projects = SearchUtils.getKnownProjects(folders);
  }

  public void setProjects(List<Project> projects) {
    this.projects = projects;
  }

  /**
   * The ID must match exactly, ignoring case, and takes priority. Otherwise the name is matched as
   * a case-insensitive substring of the full, first or last name. If both ID and name are empty,
   * nothing matches.
   */
  public List<PatientResult> searchPatient(String id, String name, String phenotype, ProgressListener<PatientSearch> listener) {
    List<PatientResult> results = new ArrayList<>();
    int checked = 0;
    if (listener != null) {
      listener.progressChanged(this, 0);
    }
    for (Project project : projects) {
      Patients patients = project.getPatients(true);
      // Variants are loaded lazily, at most once per project and only if a patient in it matched.
      KnownVariants variants = null;
      for (Patient patient : patients.getPatients()) {
        boolean found = false;
        if (!id.isEmpty() && patient.getPatientId().equalsIgnoreCase(id)) {
          found = true;
        } else if (!name.isEmpty()) {
          if (patient.getName().toLowerCase().contains(name.toLowerCase())) {
            found = true;
          } else if (patient.getFirstName().toLowerCase().contains(name.toLowerCase())) {
            found = true;
          } else if (patient.getLastName().toLowerCase().contains(name.toLowerCase())) {
            found = true;
          }
        }
        if (found) {
          if (variants == null) {
            variants = project.getVariants();
          }
          results.add(new PatientResult(project.getProjectLocation(), patient, project.getBestName(), variants.getVariants(project.getProjectLocation(), patient.getPatientIdInternal()).size()));
        }
      }
      checked++;
      if (listener != null) {
        // Percent of projects checked, truncated: 1 of 3 gives 33 and 3 of 4 gives 75.
        listener.progressChanged(this, (int) ((double) checked / projects.size() * 100d));
      }
    }
    if (listener != null) {
      listener.jobFinished(this);
    }
    return results;
  }

  /**
   * Demo entry point that loads one folder and prints patients with ID `1234`.
   */
  public static void main(String[] args) throws IOException {
    PatientSearch search = new PatientSearch();
    search.loadFolder(new File("/home/user/Data/"));
    for (PatientResult result : search.searchPatient("1234", "", "", null)) {
      System.out.println("Found " + result.getPatient().getName() + " " + result.getProject());
    }
  }

}
