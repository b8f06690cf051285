/*
 * Builds the HTML strings and text colours shown in variant table cells and their tooltips.
 * getKnownTooltip sorts previously stored occurrences of a variant newest first, summarises them
 * by count, project and marked type, then renders individual entries through appendVariantDetails.
 * The gene helpers describe each nearby gene relative to the variant's start and end positions.
 * The prediction helpers turn SIFT, PolyPhen and consensus predictions into tooltip text or into a
 * caller-supplied good or bad colour.
 */
package genetics.lib.gui.tables.variants;

import genetics.lib.algos.statistics.ElementCounter;
import genetics.lib.data.genes.Gene;
import genetics.lib.data.variants.VariantStored;
import genetics.lib.gui.variants.VariantGuiUtils;
import genetics.lib.resources.variants.data.ConsensusConsequence;
import genetics.lib.resources.variants.data.PolyPhen2;
import genetics.lib.resources.variants.data.SIFT;
import genetics.lib.resources.variants.data.Variant;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.tools.Colors;
import genetics.lib.tools.Config;
import genetics.lib.tools.Utils;
import genetics.lib.tools.enums.ValidationState;
import genetics.lib.tools.variants.Consequence;

import java.awt.Color;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VariantCellRendererUtils {

  public static final Color LOCALY_KNOWN = Colors.ORANGE;

  public static final int MINIMUM_COVERAGE = 15;
  
  /**
   * Orders stored variants by descending severeness, then validated before non-validated, then
   * newest save time first. For example, severeness 3 against 1 returns 1 - 3 = -2, so the more
   * severe variant sorts first.
   */
  public static final Comparator<VariantStored> VARIANT_SORTER = new Comparator<VariantStored>() {
    
    @Override
    public int compare(VariantStored o1, VariantStored o2) {
      if (o1.getType().severeness == o2.getType().severeness) {
        
        // different validation states first to favor locally validated to non-validated
        if (o1.getValidationState() == ValidationState.Validated && o2.getValidationState() != ValidationState.Validated) {
          return -1;
        }
        if (o1.getValidationState() != ValidationState.Validated && o2.getValidationState() == ValidationState.Validated) {
          return 1;
        }
        
        // pick by date if equal
        if (o2.getSaveTime() > o1.getSaveTime()) {
          return 1;
        }
        if (o1.getSaveTime() > o2.getSaveTime()) {
          return -1;
        }

        // same save time, assume equality
        return 0;
      }
      // The subtraction is reversed (o2 - o1) so that higher severeness sorts earlier.
      return o2.getType().severeness - o1.getType().severeness;
    }
  };

  /**
   * Sorts newest first: it returns 1 when o2 was saved later, which places o2 before o1.
   */
  public static final Comparator<VariantStored> VARIANT_SORTER_TIME = new Comparator<VariantStored>() {

    @Override
    public int compare(VariantStored o1, VariantStored o2) {
      if (o2.getSaveTime() > o1.getSaveTime()) {
        return 1;
      }
      if (o1.getSaveTime() > o2.getSaveTime()) {
        return -1;
      }
      return 0;
    }
  };

  
  /**
   * Returns null for a null or empty list. Otherwise the list is sorted in place, so the caller's
   * list order changes.
   */
  public static String getKnownTooltip(List<VariantStored> localVariants) {
    if (localVariants == null || localVariants.size() == 0) {
      return null;
    }

    // A failed sort, such as on an unmodifiable list, is only logged, and the tooltip is then
    // built from the list's existing order.
    try {
      Collections.sort(localVariants, VARIANT_SORTER_TIME);
    } catch (Exception e) {
      Utils.logException(e);
    }

    ElementCounter<String> projectCounter = new ElementCounter<>();
    // Sized to every MarkedType constant and indexed by ordinal, so each variant's type increments
    // its own slot.
    int[] typeCounter = new int[VariantGensearch.MarkedType.values().length];

    for (VariantStored stored : localVariants) {
      projectCounter.addValue(stored.getProjectName(), 1);
      typeCounter[stored.getType().ordinal()]++;
    }

    StringBuilder html = new StringBuilder();
    html.append("<html>");

    // The summary header appears only for two or more variants, and the project count only when
    // they span more than one project. For example, three variants from two projects give "Found 3
    // variants in 2 projects".
    if (localVariants.size() > 1) {
      html.append("<b>Found " + localVariants.size() + " variants</b>");
      if (projectCounter.getUniques() > 1) {
        html.append(" in " + projectCounter.getUniques() + " projects");
      }
      html.append("<br>");
      boolean foundType = false;
      for (VariantGensearch.MarkedType type : VariantGensearch.MarkedType.values()) {
        // NotMarked entries are counted but left out of the type summary. The foundType flag
        // places commas only between listed types.
        if (type == VariantGensearch.MarkedType.NotMarked) {
          continue;
        }
        if (typeCounter[type.ordinal()] > 0) {
          if (foundType) {
            html.append(", ");
          }
          foundType = true;
          html.append(typeCounter[type.ordinal()] + " " + type.name);
        }
      }
      html.append("<br><br>");
    }

    // Up to three variants are all listed. With more, only the two newest and the oldest are
    // shown. With five variants, after the newest-first sort, those are indices 0, 1 and 4.
    if (localVariants.size() <= 3) {
      for (int i=0; i<localVariants.size(); i++) {
        VariantStored stored = localVariants.get(i);
        appendVariantDetails(stored, html);
        if (i != localVariants.size()-1) {
          html.append("<br>");
        }
      }
    } else {
      html.append("Last 2 occurences:<br>");
      appendVariantDetails(localVariants.get(0), html);
      html.append("<br>");
      appendVariantDetails(localVariants.get(1), html);
      html.append("<br>");
      html.append("<br>");
      html.append("First discovery:<br>");
      appendVariantDetails(localVariants.get(localVariants.size()-1), html);
    }

    html.append("</html>");
    return html.toString();
  }

  /**
   * Appends one variant's lines to the shared builder. Every line ends with <br>, so consecutive
   * entries never run together.
   */
  private static void appendVariantDetails(VariantStored stored, StringBuilder html) {
    // The project and patient lines are written only when a non-empty project name exists.
    if (stored.getProjectName() != null && !stored.getProjectName().isEmpty()) {
      html.append("<b>Project: " + stored.getProjectName() + "</b><br>");
      html.append("Patient: " + stored.getPatientName());
      html.append("<br>");
    }
    html.append("HGVS: " + stored.getGenomicHGVS());
    html.append("<br>");

    html.append("Type: ");
    // Validated types are underlined and rejected types struck through. The tags opened here are
    // closed by the matching check after the name.
    if (stored.getValidationState() == ValidationState.Validated) {
      html.append("<u>");
    } else if (stored.getValidationState() == ValidationState.Rejected) {
      html.append("<s>");
    }
    html.append("<i>" + stored.getType().name + "</i>");
    if (stored.getValidationState() == ValidationState.Validated) {
      html.append("</u>");
    } else if (stored.getValidationState() == ValidationState.Rejected) {
      html.append("</s>");
    }
    html.append("<br>");

    // Only the first reporter is named, and the rest are counted. Three reporters give "X (and 2
    // others)". The date is added only for a positive save time.
    if (stored.getReportersName().size() > 0) {
      html.append("Reporter: ");
      html.append(stored.getReportersName().get(0));
      if (stored.getReportersName().size() > 1) {
        html.append(" (and " + (stored.getReportersName().size() - 1) + " others)");
      }
      if (stored.getSaveTime() > 0) {
        html.append(", ");
        html.append(Utils.timestampToDate(stored.getSaveTime()));
      }
      html.append("<br>");
    } else if (stored.getSaveTime() > 0) {
      html.append("Date: ");
      html.append(Utils.timestampToDate(stored.getSaveTime()));
      html.append("<br>");
    }

    // getPhenotype and getComment are expected to be non-null, because isEmpty is called on them
    // directly.
    if (!stored.getPhenotype().isEmpty()) {
      html.append("Phenotype: " + stored.getPhenotype());
      html.append("<br>");
    }
    if (!stored.getComment().isEmpty()) {
      html.append("Comment: " + stored.getComment());
      html.append("<br>");
    }
  }


  /**
   * Returns null for an empty gene list. Otherwise it lists gene names separated by spaces, in
   * plain text for genes overlapping the variant range and in italics for the others. The nowrap
   * style keeps the list on one line.
   */
  public static String getGeneText(int positionStart, int positionStop, List<Gene> genes, Consequence consequence) {
    if (genes.size() == 0) {
      return null;
    }

    String text = "<html><body style=\"white-space:nowrap\">";
    for (int i = 0; i < genes.size(); i++) {
      Gene gene = genes.get(i);
      boolean isInsideGene = genes.get(i).isOverlapping(positionStart, positionStop);
      if (isInsideGene) {
        text += gene.getName();
      } else {
        text += "<i>" + gene.getName() + "</i>";
      }
      if (i < genes.size() - 1) {
        text += " ";
      }
    }
    text += "</body></html>";
    return text;
  }

  /**
   * An empty gene list yields just "<html></html>", not null. The causative gene, the one equal to
   * the consequence's affected gene, is underlined.
   */
  public static String getGeneTooltip(int positionStart, int positionEnd,
      List<Gene> genes, Consequence consequence) {
    String tooltip = "<html>";
    for (int i = 0; i < genes.size(); i++) {
      Gene gene = genes.get(i);
      boolean isInsideGene = gene.isOverlapping(positionStart, positionEnd);
      boolean causativeGene = consequence != null && gene.equals(consequence.getAffectedGene());

      if (causativeGene) {
        tooltip += "<u>";
      }
      tooltip += gene.getName();
      if (causativeGene) {
        tooltip += "</u>";
      }

      if (isInsideGene) {
        tooltip += " is affected";
        // Exon details are added only for the causative gene on the transcript the consequence
        // flags. A positive value is an exon number, a negative one an intron number, and zero
        // adds nothing. For example, -3 prints "in intron 3".
        if (causativeGene && consequence != null && consequence.isOnRoITranscript()) {
          if (consequence.getExon() > 0) {
            tooltip += " on exon " + consequence.getExon();
          } else if (consequence.getExon() < 0) {
            tooltip += " in intron " + (-1 * consequence.getExon());
          }
        }
      } else {
        // A gene starting beyond the variant's end lies upstream on the forward strand. The
        // direction is flipped for reverse-strand genes.
        boolean isUpstream = gene.getStart() > positionEnd;
        if (gene.isReverse()) {
          isUpstream = !isUpstream;
        }
        tooltip += " is within 5000 bases ";
        if (isUpstream) {
          tooltip += "upstream";
        } else {
          tooltip += "downstream";
        }
        // The reported distance is the smaller of the gene's distances to the variant's two ends.
        tooltip += " of variant ("
            + Math.min(gene.getDistance(positionStart), gene.getDistance(positionEnd)) + "bp)";
      }

      tooltip += "<br>";
      if (gene.getDescription() != null && !gene.getDescription().isEmpty()) {
        tooltip += "<i>" + VariantGuiUtils.getDescriptionText(gene.getDescription(), false)
            + "</i><br><br>";
      }
    }

    tooltip += "</html>";
    return tooltip;
  }

  /**
   * Returns null when the variant has no prediction, unless this is a developer build, which then
   * dumps the raw enum names. The source must be non-null. An empty source omits the "Source"
   * line.
   */
  public static String getPredictionTooltip(VariantGensearch variant, String source) {
    String tooltip = null;
    if (variant.hasPrediction()) {
      tooltip = "<html>";
      if (!source.isEmpty()) {
        tooltip += "Source " + source + "<br>";
      }

      // SIFT and PolyPhen lines are skipped when their prediction is Unknown. The clinical line is
      // always written.
      if (variant.getSiftPrediction() != SIFT.Unknown) {
        tooltip += "SIFT: " + variant.getSiftScore()
            + ", " + variant.getSiftPrediction() + "<br>";
      }
      if (variant.getPolyPhen2Prediction() != PolyPhen2.Unknown) {
        tooltip += " PolyPhen: " + variant.getPolyPhen2Score()
            + ", " + variant.getPolyPhen2Prediction() + "<br>";
      }

      tooltip += "Clinical prediction: " + variant.getClinicalSignificance().name;
      tooltip += "</html>";

    } else if (Config.BUILD.isDeveloperBuild()) {
      // debugging
      tooltip = "<html>";

      tooltip += "clin: " + variant.getClinicalSignificance().name() + "<br>";
      tooltip += "sift: " + variant.getSiftPrediction().name() + "<br>";
      tooltip += "poly: " + variant.getPolyPhen2Prediction().name() + "<br>";
      tooltip += "all: " + variant.getPrediction().name();

      tooltip += "</html>";
    }
    return tooltip;
  }

  /**
   * Returns null when the MAF source is None, so no tooltip is shown.
   */
  public static String getMAFTooltip(VariantGensearch variant) {
    String tooltip = null;

    if (variant.getMAFSource() != Variant.MAFSource.None) {
      tooltip = "MAF source : " + variant.getMAFSource().getName();
    }

    return tooltip;
  }

  /**
   * Black is used for variants without a prediction. Otherwise the colour comes from the consensus
   * overload.
   */
  public static Color getPredictionColor(VariantGensearch variant, Color good, Color bad) {
    Color textColor = Color.black;
    if (variant.hasPrediction()) {
      textColor = getPredictionColor(variant.getPrediction(), good, bad);
    }
    return textColor;
  }
  
  /**
   * Basic maps to the good colour, and Important or Pathogenic to the bad colour. Null and every
   * other consensus value stay black.
   */
  public static Color getPredictionColor(ConsensusConsequence consequence, Color good, Color bad) {
    Color textColor = Color.black;
    if (consequence != null) {
      if (consequence == ConsensusConsequence.Basic) {
        textColor = good;
      } else if (consequence == ConsensusConsequence.Important
          || consequence == ConsensusConsequence.Pathogenic) {
        textColor = bad;
      }   
    }
    return textColor;
  }

}
