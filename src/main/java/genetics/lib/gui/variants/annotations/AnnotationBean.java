package genetics.lib.gui.variants.annotations;

import genetics.lib.resources.annnotations.GeneAnnotation;

import java.util.Collections;
import java.util.List;

/**
 * One row of the annotation explorer: an annotation and the annotations it was inferred from.
 * Two beans are equal when their annotations are equal, so the same annotation of several genes
 * gives one row.
 */
public class AnnotationBean {

  public final GeneAnnotation annotation;
  /**
   * Annotations of the gene that lead to this one, e.g. child ontologies. Empty for an annotation
   * the gene has directly.
   */
  public List<? extends GeneAnnotation> sources = Collections.emptyList();

  public AnnotationBean(GeneAnnotation annotation) {
    this.annotation = annotation;
  }

  @Override
  public int hashCode() {
    return annotation == null ? 0 : annotation.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof AnnotationBean)) {
      return false;
    }
    AnnotationBean other = (AnnotationBean) obj;
    return annotation == null ? other.annotation == null : annotation.equals(other.annotation);
  }
}
