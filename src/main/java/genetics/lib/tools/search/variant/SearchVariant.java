/*
 * Mutable result holder for one patient in a variant search. It records the patient and project it
 * came from, the matching or deduced variant, and a status text set by the searcher. When no
 * variant was found, the variant stays null.
 */
package genetics.lib.tools.search.variant;

import genetics.apps.framework.data.internal.patients.Patient;
import genetics.apps.framework.data.internal.project.Project;
import genetics.lib.resources.variants.data.VariantGensearch;

public class SearchVariant {

  /**
   * Labels describing where a result came from; `toString` returns the display label.
   */
  public static enum Source {

    VariantFile("Var file"),
    Alignment("Alignment"),
    NoAlignment("No alignment"),
    ReadError("Read error");

    private final String name;

    private Source(String name) {
      this.name = name;
    }

    @Override
    public String toString() {
      return name;
    }
  }

  private Patient patient = null;
  private Project project = null;
  private VariantGensearch variant = null;
  /**
   * True when the variant was derived from alignment reads rather than found in a variant list.
   */
  private boolean deducedVariant = false;
  /**
   * Free text such as "Scanned", "Deduced", "No alignment", "Exception" or "Nothing found".
   */
  private String status;

  public void setSource(Patient patient, Project project) {
    this.patient = patient;
    this.project = project;
  }

  public Patient getPatient() {
    return patient;
  }

  public Project getProject() {
    return project;
  }

  public VariantGensearch getVariant() {
    return variant;
  }
  
  public void setVariant(VariantGensearch variant) {
    this.variant = variant;
  }

  public void setDeducedVariant(boolean deduced) {
    deducedVariant = deduced;
  }

  public boolean isDeducedVariant() {
    return deducedVariant;
  }
  
  public String getStatus() {
    return status;
  }
  
  public void setStatus(String status) {
    this.status = status;
  }
}
