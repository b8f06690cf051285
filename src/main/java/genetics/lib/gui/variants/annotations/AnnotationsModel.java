/*
 * Table model with one row per distinct annotation, such as phenotype, pathway, ontology term or
 * tissue expression, across a list of genes. setGenes walks each gene's annotations through
 * addAnnotation, which records in geneMap which genes carry each annotation and keeps one
 * canonical bean per annotation in annotationMap. Rows are then taken from geneMap's keys.
 * Ontology terms reached only through a gene's more specific terms keep those terms as sources,
 * are shaded gray, and list the sources in tooltips.
 */
package genetics.lib.gui.variants.annotations;

import genetics.lib.data.genes.Gene;
import genetics.lib.gui.tables.TableModel;
import genetics.lib.gui.variants.VariantGuiUtils;
import genetics.lib.resources.annnotations.GeneAnnotation;
import genetics.lib.resources.expression.TissueExpression;
import genetics.lib.resources.ontology.GeneOntologyElement;
import genetics.lib.resources.pathways.Pathway;
import genetics.lib.resources.phenotypes.Phenotype;
import genetics.lib.tools.Colors;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AnnotationsModel extends TableModel<AnnotationBean> {

  private List<AnnotationBean> annotations = new ArrayList<>();
  /**
   * Beans that compare equal share one key, so an annotation carried by several genes becomes a
   * single row with all of those genes.
   */
  private Map<AnnotationBean, List<Gene>> geneMap = new HashMap<>();
  private Map<AnnotationBean, AnnotationBean> annotationMap = new HashMap<>();

  private static final String[] columns = new String[] {"Genes", "Type", "ID", "Name", "Description"};
  /**
   * Parallel to columns, in the same order as the GENES to DESC index constants.
   */
  private static final int[] sizes = new int[] {    30,  20,  20,  40,  80};

  private static final int GENES = 0;
  private static final int TYPE = 1;
  private static final int ID = 2;
  private static final int NAME = 3;
  private static final int DESC = 4;

  public AnnotationsModel() {}

  public void setGenes(List<Gene> genes) {
    geneMap.clear();

    for (Gene gene : genes) {
      for (Phenotype phenotype : gene.getPhenotypes()) {
        addAnnotation(gene, new AnnotationBean(phenotype));
      }
      for (Pathway pathway : gene.getPathways()) {
        addAnnotation(gene, new AnnotationBean(pathway));
      }
      for (GeneOntologyElement ontology : gene.getAllOntologies()) {
        AnnotationBean bean = new AnnotationBean(ontology);
        // Records which of the gene's direct ontology terms led to this term. The list is empty
        // when the term is itself direct.
        bean.sources = getSources(ontology, gene.getOntologies());
        addAnnotation(gene, bean);
      }
      for (TissueExpression expression : gene.getExpressedTissues()) {
        addAnnotation(gene, new AnnotationBean(expression));
      }
    }


    // Row order follows HashMap key iteration, not insertion order.
    annotations = new ArrayList<>(geneMap.keySet());
    
    fireTableDataChanged();

  }

  /**
   * Returns the direct terms that have base among their ancestors. For example, if a gene is
   * annotated directly with B and A is B's parent, then for A this returns [B].
   */
  private List<GeneOntologyElement> getSources(GeneOntologyElement base, List<GeneOntologyElement> sources) {
    if (sources.contains(base)) {
      return Collections.emptyList(); // same ontology is not a source
    }
    
    List<GeneOntologyElement> identified = new ArrayList<>();
    for (GeneOntologyElement source : sources) {
      Set<GeneOntologyElement> parents = new HashSet<>();
      // getAllParents fills the supplied set, so a fresh set per source keeps one term's ancestors
      // separate from the next.
      source.getAllParents(parents);
      if (parents.contains(base)) {
        identified.add(source);
      }
    }
    
    return identified;
  }

  private void addAnnotation(Gene gene, AnnotationBean annotation) {
    if (!geneMap.containsKey(annotation)) {
      geneMap.put(annotation, new ArrayList<Gene>());
    }

    List<Gene> affected = geneMap.get(annotation);
    // A gene is listed once per annotation even if it reaches the same annotation more than once.
    if (!affected.contains(gene)) {
      affected.add(gene);
    }

    if (annotationMap.containsKey(annotation)) {
      // a direct annotation replaces one only inferred through child ontologies
      if (annotationMap.get(annotation).sources.size() > 0 && annotation.sources.isEmpty()) {
        annotationMap.get(annotation).sources = Collections.emptyList();  
      }
    } else {
      annotationMap.put(annotation, annotation);
    }

    
  }


  @Override
  public int getRowCount() {
    return annotations.size();
  }

  @Override
  public int[] getPreferedSizes() {
    return sizes;
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    AnnotationBean bean = annotations.get(rowIndex);
    switch (columnIndex) {
      case GENES:
        String genes = "";

        // Joins the names of all genes carrying this annotation with single spaces.
        for (Gene gene : geneMap.get(bean)) {
          if (!genes.isEmpty()) {
            genes += " ";
          }
          genes += gene.getName();
        }

        return genes;
      case TYPE:
        return bean.annotation.getSourceName();
      case ID:
        return bean.annotation.getID();
      case NAME:
        return bean.annotation.getName();
      case DESC:
        return bean.annotation.getDescription();
    }

    // Reached only for a column index outside the five defined ones.
    return null;
  }

  @Override
  public Color getRowColor(int y) {
    // Rows inferred through child ontologies are shaded gray. Null leaves the default colour.
    if (!annotations.get(y).sources.isEmpty()) {
      return Colors.LIGHT_GRAY;
    }
    return null;
  }

  /**
   * Collects the union of genes for the given beans, with duplicates collapsed by the set. Each
   * bean must be a key in geneMap.
   */
  public Set<Gene> getGenes(List<AnnotationBean> beans) {
    Set<Gene> genes = new HashSet<>();
    for (AnnotationBean bean : beans) {
      for (Gene gene : geneMap.get(bean)) {
        genes.add(gene);
      }
    }
    return genes;
  }

  @Override
  public String getCellTooltip(int x, int y) {
    // Here x is the column and y the row. Name and ID cells without sources fall through to a null
    // result.
    if (x == DESC) {
      GeneAnnotation annotation = annotations.get(y).annotation;
      return VariantGuiUtils.getDescriptionText(annotation.getDescription());
    }
    // show source annotations
    if (x == NAME || x == ID) {
      AnnotationBean bean = annotations.get(y);
      if (!bean.sources.isEmpty()) {
        String tooltip = "<html>Source annotations:<br>";
        for (GeneAnnotation source : bean.sources) {
          tooltip += source.getID() + ": " + source.getName() + "<br>";
        }
        tooltip += "</html>";
        return tooltip;
      }
    }

    // Lists every gene for the row, each followed by its description in italics when one exists.
    if (x == GENES) {
      AnnotationBean bean = annotations.get(y);
      String tooltip = "<html>";
      for (Gene gene : geneMap.get(bean)) {
        tooltip += gene.getName() + "<br>";
        if (gene.getDescription() != null && !gene.getDescription().isEmpty()) {
          tooltip += "<i>" + VariantGuiUtils.getDescriptionText(gene.getDescription(), false) + "</i><br><br>";
        }
      }
      tooltip += "</html>";
      return tooltip;
    }

    return null;
  }

  @Override
  public String[] getColumnNames() {
    return columns;
  }

  @Override
  public boolean isSortable() {
    return true;
  }

  @Override
  public AnnotationBean getEntry(int y) {
    return annotations.get(y);
  }


}
