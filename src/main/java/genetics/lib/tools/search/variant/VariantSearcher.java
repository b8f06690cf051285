/*
 * Looks for one variant in every patient of the projects found in the configured folders and
 * known-variants files. For each patient it produces exactly one `SearchVariant`, taken from a
 * stored variant list if possible, otherwise deduced from the alignment reads. Listeners receive
 * progress, exceptions and a final finish event. Results accumulate in a shared list read through
 * `getResult`.
 */
package genetics.lib.tools.search.variant;

import genetics.apps.framework.data.external.compare.variants.VariantComparator;
import genetics.apps.framework.data.internal.patients.Patient;
import genetics.apps.framework.data.internal.patients.Patients;
import genetics.apps.framework.data.internal.patients.ngs.PatientRawData;
import genetics.apps.framework.data.internal.patients.ngs.ReferenceAlignment;
import genetics.apps.framework.data.internal.project.Project;
import genetics.apps.framework.gui.tools.variants.VariantListTools;
import genetics.lib.data.alignments.bam.SequenceBAM;
import genetics.lib.data.variants.Variants;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.tools.OnlineLogger;
import genetics.lib.tools.Utils;
import genetics.lib.tools.search.SearchListener;
import genetics.lib.tools.search.SearchUtils;
import genetics.lib.tools.variants.HGVSDNA;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VariantSearcher {

  private final List<File> projectFolders;
  private final List<File> knownVariants;
  /**
   * Being a set, adding the same listener twice still notifies it once per event.
   */
  private final Set<SearchListener<VariantSearcher>> listeners = new HashSet<>();
  
  /**
   * Never cleared, so results from repeated `searchVariant` calls pile up in one list.
   */
  private final List<SearchVariant> variants = new ArrayList<>();

  public VariantSearcher(List<File> projectFolders, List<File> knownVariants) {
    this.projectFolders = projectFolders;
    this.knownVariants = knownVariants;
  }

  public void addSearchListener(SearchListener<VariantSearcher> listener) {
    listeners.add(listener);
  }

  public void searchVariant(VariantGensearch variant) {
    long start = System.currentTimeMillis();
    int projectCounter = 0;
    int patientCounter = 0;
    try {
      List<Project> projects = SearchUtils.getProjects(projectFolders, knownVariants);
      search:
      for (Project project : projects) {
        Patients patients = project.getPatients(false);
        for (Patient patient : patients.getPatients()) {
          variants.add(getVariantFromPatient(project, patient, variant));
          for (SearchListener<VariantSearcher> listener : listeners) {
            // Reports the fraction of projects fully done, repeated for every patient. With 2 of 5
            // projects done, every patient in the third reports 0.4; 1.0 is never sent.
            listener.searchProgress(this, (double) projectCounter / (double) projects.size());
          }
          patientCounter++;
          // Interruption is checked after each patient and leaves both loops; listeners still get
          // `searchFinished`.
          if (Thread.currentThread().isInterrupted()) {
            break search;
          }
        }
        projectCounter++;
      }
    } catch (IOException ex) {
      for (SearchListener<VariantSearcher> listener : listeners) {
        listener.searchException(this, ex);
      }
    }
    for (SearchListener<VariantSearcher> listener : listeners) {
      listener.searchFinished(this);
    }
    
    // Logs the projects completed, the patients visited and the elapsed milliseconds.
    Map<String, String> options = new HashMap<>();
    options.put("Prj", projectCounter+"");
    options.put("Pts", patientCounter+"");
    OnlineLogger.logFeature(Utils.getUsername(), "Variant search", System.currentTimeMillis() - start, options);
  }
  
  /**
   * Checks every alignment on the variant's chromosome whose region covers its position. The first
   * exact match in a stored variant list returns at once as "Scanned". Otherwise the entries from
   * the checked alignments are kept, and the first one is returned, whether deduced, without
   * alignment or failed. A patient with no covering alignment gets "Nothing found".
   */
  private SearchVariant getVariantFromPatient(Project project, Patient patient, VariantGensearch variant) {
    List<SearchVariant> variants = new ArrayList<>();
    for (PatientRawData rawReads : patient.getReads()) {
      for (ReferenceAlignment alignment : rawReads.getAlignments()) {
        if (alignment.getReferenceChromosome().equals(variant.getChromosome())) {
          try {
            if (alignment.getReferenceRegion().isPointInside(variant.getPosition())) {
              SearchVariant searchResult = new SearchVariant();
              searchResult.setSource(patient, project);

              VariantGensearch matchingVariant = searchVariant(alignment, variant);

              if (matchingVariant == null) {
                // An empty alignment file path means there are no reads to deduce from.
                if (!alignment.getRawAlignment().getAlignmentFile().isEmpty()) {
                  try {
                    SequenceBAM bam = new SequenceBAM(alignment.getRawAlignment().getAlignmentFile(), null, alignment.getReferenceChromosomeName(), alignment.getReferenceGene(), alignment.getReferenceOffset());
                    // Builds the variant from the BAM reads at that location and marks it as
                    // deduced.
                    VariantGensearch deducedVariant = VariantComparator.getLocationInfo(bam, variant);
                    searchResult.setVariant(deducedVariant);
                    searchResult.setDeducedVariant(true);
                    searchResult.setStatus("Deduced");
                  } catch (IOException ex) {
                    searchResult.setStatus("Exception");
                    Utils.logException(ex);
                  }
                } else {
                  searchResult.setStatus("No alignment");
                }
                variants.add(searchResult);
              } else {
                searchResult.setVariant(matchingVariant);
                searchResult.setStatus("Scanned");
                return searchResult;
              }
            }
          } catch (IOException ex) {
            SearchVariant errorResult = new SearchVariant();
            errorResult.setSource(patient, project);
            errorResult.setStatus("Exception");
            variants.add(errorResult);
            Utils.logException(ex);
          }
        }
      }
    }
    if (variants.size() > 0) {
      return variants.get(0);
    } else {
      SearchVariant searchResult = new SearchVariant();
      searchResult.setSource(patient, project);
      searchResult.setStatus("Nothing found");
      return searchResult;
    }
  }

  /**
   * Scans the alignment's whole variant list for the same chromosome and position, then compares
   * simplified HGVS names, so a different change at the same position is not a match. Returns null
   * if nothing matches.
   */
  private VariantGensearch searchVariant(ReferenceAlignment alignment, VariantGensearch variant) throws IOException {
    Variants reader = VariantListTools.loadVariants(alignment, false);
    String varName = HGVSDNA.getSimpleVariantName(variant);
    for (VariantGensearch temp : reader.getAll()) {
      if (temp.getPosition() == variant.getPosition() && temp.getChromosome().equals(variant.getChromosome())) {
        String tempName = HGVSDNA.getSimpleVariantName(temp);
        if (varName.equals(tempName)) {
          return temp;
        }
      }
    }
    return null;
  }

  public List<SearchVariant> getResult() {
    return variants;
  }
}
