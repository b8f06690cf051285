/*
 * Classifies how a sequence variant affects nearby transcripts and ranks the results, so that each
 * variant can carry a single worst consequence. getConsequence places the variant relative to one
 * transcript: outside it, in the gap between two exons, or inside an exon. For protein-coding
 * exons, getExonConsequence rebuilds the reference codon from the Reference, applies the variant
 * and compares codon ids before and after. The worst-consequence methods walk the gene list that
 * setAffectedGenesForVariant stores on the variant, build one Consequence per transcript, and keep
 * the highest ConsequenceType severity, giving region-of-interest transcripts priority. Other
 * helpers compare bases through bit-coded ambiguity ids, summarize how stored known variants were
 * marked, and combine phenotype, severity, coverage and balance into one score.
 */
package genetics.lib.tools.variants;

import genetics.apps.framework.data.internal.roi.RegionsOfInterestCollectionXML;
import genetics.apps.visualization.viewer.gui.tools.VariantPopup;
import genetics.lib.data.genes.Exon;
import genetics.lib.data.genes.Gene;
import genetics.lib.data.genes.Transcript;
import genetics.lib.data.genes.Transcript.Status;
import genetics.lib.data.genes.Transcript.Type;
import genetics.lib.data.reference.Reference;
import genetics.lib.data.variants.KnownVariants;
import genetics.lib.data.variants.VariantStored;
import genetics.lib.resources.annnotations.id.AnnotationID;
import genetics.lib.resources.geneinfo.Genes;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.resources.variants.data.VariantGensearch.MarkedType;
import genetics.lib.tools.Colors;
import genetics.lib.tools.Pair;
import genetics.lib.tools.Utils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VariantTools {

  /**
   * Maps each of the 64 A/C/T/G triplets to one shared String instance. It is declared before the
   * static block so that it already exists when the block fills it.
   */
  private static final Map<String, String> TRIPLETS_CACHE = new HashMap<String, String>();

  private static byte[] BASE_A = new byte[] {65};
  private static byte[] BASE_C = new byte[] {67};
  private static byte[] BASE_T = new byte[] {84};
  private static byte[] BASE_G = new byte[] {71};
  private static byte[] EMPTY = new byte[0];

  /**
   * Returns a preallocated array for the single letters A, C, G and T, the same instance on every
   * call, and a shared empty array for "". Every other string, including lowercase letters and
   * longer sequences, is converted anew by Utils.stringToBytesASCII. Null input gives null.
   */
  public static byte[] getCachedBases(String base) {
    if (base == null) {
      return null;
    }
    if (base.length() == 1) {
      char c = base.charAt(0);
      switch (c) {
        case 'A':
          return BASE_A;
        case 'C':
          return BASE_C;
        case 'G':
          return BASE_G;
        case 'T':
          return BASE_T;
      }
    } else if (base.length() == 0) {
      return EMPTY;
    }
    return Utils.stringToBytesASCII(base);
  }

  /**
   * Swaps a codon string for its canonical cached instance, so consequences share String objects.
   * Strings that are not one of the 64 cached triplets, such as "---" or lowercase codons, come
   * back unchanged.
   */
  private static String getCachedTripplet(String value) {
    if (value == null) {
      return value;
    }
    String temp = TRIPLETS_CACHE.get(value);
    if (temp != null) {
      return temp;
    }
    return value;
  }

  static {
    // generate possible triplets
    char[] bases = new char[] {'A', 'C', 'T', 'G'};
    for (int first = 0; first < bases.length; first++) {
      for (int second = 0; second < bases.length; second++) {
        for (int third = 0; third < bases.length; third++) {
          String tripplet = "" + bases[first] + bases[second] + bases[third];
          TRIPLETS_CACHE.put(tripplet, tripplet);
        }
      }
    }
  }


  /**
   * Each constant carries a numeric code, a display name, a VEP-style name and a severity.
   * Severity alone decides ranking in worstConsequence: the list runs from ESSENTIAL_SPLICE_SITE
   * (1.0) down to UNCHECKED (0.0). Declaration order is not the ranking; REGULATORY_REGION (0.4)
   * is declared before SYNONYMOUS (0.3) but has the higher code.
   */
  public static enum ConsequenceType {
    ESSENTIAL_SPLICE_SITE(1, "Essential splice site", "essential_splice_site", 1.),
    STOP_GAINED(2, "Stop gained", "stop_gained", 0.981),
    STOP_LOST(3, "Stop lost", "stop_lost", 0.980),
    START_LOST(23, "Start lost", "start_lost", 0.97),
    COMPLEX_INDEL(4, "Complex indel", "complex_indel", 0.85), // eg indel that spans an exon/intron border
    FRAMESHIFT(5, "Frameshift", "frameshift", 0.80), // frameshift coding indel
    INFRAME_INSERTION(6, "Inframe insertion", "inframe_insertion", 0.751), // inframe coding indel
    INFRAME_DELETION(7, "Inframe deletion", "inframe_deletion", 0.75), // inframe coding indel
    MISSENSE(8, "Missense", "missense", 0.65),
    SPLICE_SITE(9, "Splice site", "splice_site", 0.6),
    REGULATORY_REGION(11, "Regulatory region", "regulatory_region_variant", 0.4),
    SYNONYMOUS(10, "Synonymous", "synonymous", 0.3),
    ACTIVE_MRNA(12, "Active mRNA", "active_mrna", 0.23),
    UTR5_VARIATION(13, "5prime UTR", "5_prime_UTR_variant", 0.22),
    UTR3_VARIATION(14, "3prime UTR", "3_prime_UTR_variant", 0.20),
    INTRONIC_VARIATION(15, "Intronic variation", "intron_variant", 0.10),
    NMD_TRANSCRIPT(16, "NMD transcript", "NMD_transcript_variant", 0.052),
    EXPERIMENTAL(21, "Experimental gene", "experimental_gene", 0.051),
    NON_CODING_GENE(17, "Non coding", "non_coding_transcript_variant", 0.050),
    DOWNSTREAM_VARIATION(19, "Downstream", "downstream_gene_variant", 0.041),
    UPSTREAM_VARIATION(18, "Upstream", "upstream_gene_variant", 0.040),
    INTERGENIC_VARIATION(20, "Intergenetic", "intergenetic_variant", 0.010),

    NO_CONSEQUENCE(22, "None", "no_consequence", 0.001),
    UNKNOWN(0, "Unknown", "unknown_consequence", 0.002),
    UNCHECKED(-1, "-", "unchecked_consequence", 0.0),
    ;

    public final double severity;
    public final int type;
    private final String name;
    private final String vepName;

    /**
     * Translates an older numbering in which codes 6 and up sit lower than in the current one.
     * Codes 6 and 7 gain 2 and higher codes gain 1: classic 6 becomes 8 (MISSENSE) and classic 9
     * becomes 10 (SYNONYMOUS). Codes below 6 pass through unchanged, and any code without a match
     * yields UNKNOWN.
     */
    public static ConsequenceType getConsequenceClassic(int type) {
      if (type >= 6) {
        if (type <= 7)
          type += 2;
        else
          type += 1;
      }
      for (ConsequenceType cons : ConsequenceType.values())
        if (cons.type == type)
          return cons;
      return UNKNOWN;
    }

    /**
     * Linear lookup by the current numeric code. -1 yields UNCHECKED, and unmatched codes fall
     * back to UNKNOWN, whose own code is 0.
     */
    public static ConsequenceType getConsequence(int type) {
      for (ConsequenceType cons : ConsequenceType.values())
        if (cons.type == type)
          return cons;
      return UNKNOWN;
    }

    /**
     * Colour is interpolated between red and a dark green by severity, so consequences that rank
     * higher also look different.
     */
    public Color getColor() {
      return Colors.getQualityColor(Color.red, Colors.LESS_DARK_GREEN, severity, 255);
    }

    private ConsequenceType(int type, String name, String vepName, double severity) {
      this.type = type;
      this.name = name;
      this.severity = severity;
      this.vepName = vepName;
    }

    public String getName() {
      return name;
    }

    public String getVEPLikeName() {
      return vepName;
    }

    @Override
    public String toString() {
      return name;
    }
  }

  /**
   * Returns a fixed human-readable explanation for each type. UNKNOWN, UNCHECKED and START_LOST
   * have no case of their own and get the generic "unknown" text from the default branch.
   */
  public static String getConsequenceDescription(ConsequenceType type) {
    switch (type) {
      case ACTIVE_MRNA:
        return "Located within a microRNA";

      case COMPLEX_INDEL:
        return "Insertion or deletion that spans an exon/intron or coding sequence/UTR border";

      case DOWNSTREAM_VARIATION:
        return "The variant is up to 5'000 bases downstream from the 3 prime region";

      case FRAMESHIFT:
        return "This variant introduces a frameshift";

      case INFRAME_DELETION:
        return "An inframe non synonymous variant that deletes bases from the coding sequence";

      case INFRAME_INSERTION:
        return "An inframe non synonymous variant that inserts bases into in the coding sequence";

      case INTERGENIC_VARIATION:
        return "The variant is more than 5'000 bases away from the nearest gene";

      case INTRONIC_VARIATION:
        return "The variant is between two exons";

      case MISSENSE:
        return "A non synonymous amino acid is created";

      case NMD_TRANSCRIPT:
        return "Located within a transcript predicted to undergo nonsense-mediated decay";

      case NON_CODING_GENE:
        return "The variant affects a non coding gene";

      case NO_CONSEQUENCE:
        return "None";

      case SPLICE_SITE:
        return "The variant is 1-3 bases in an exon or 3-8 bases in an intron";

      case ESSENTIAL_SPLICE_SITE:
        return "The variant is in the first 2 or last 2 bases of an intron";

      case REGULATORY_REGION:
        return "Regulatory region";

      case STOP_GAINED:
        return "A stop codon has been created with this variant";

      case STOP_LOST:
        return "A stop codon is lost trough this variant";

      case SYNONYMOUS:
        return "A synonymous amino acid is created";

      case UPSTREAM_VARIATION:
        return "The variant is up to 5'000 bases upstream from the 5 prime region";

      case UTR3_VARIATION:
        return "The variant is in the 3prime UTR untranslated region";

      case UTR5_VARIATION:
        return "The variant is in the 5prime UTR untranslated region";

      case EXPERIMENTAL:
        return "The variant touches an experimental gene with uncertain effects";

      default:
        return "The effect of this variant is unknown";
    }
  }

  @Deprecated
  public static String getConsequenceName(ConsequenceType type) {
    return type.getName();
  }

  /**
   * Builds an HTML tooltip from the variant's already stored worst consequence. It does not
   * compute one, so it returns null until that consequence has been set, for example by
   * loadVariantConsquences.
   */
  public static String getConsequenceTooltip(VariantGensearch variant) {
    Consequence cons = variant.getWorstConsequence();
    if (cons == null)
      return null;
    String tooltip = "<html>" + getConsequenceDescription(cons.getType()) + "<br>"
        + VariantPopup.getCodonChangeHtml(variant.getChromosome(), cons);
    if (cons.isOnRoITranscript())
      tooltip += "<br>Type calculation used region of interest transcript";
    tooltip += "</html>";
    return tooltip;
  }


  /**
   * Produces one entry per visible transcript, in visible order. A visible slot whose index
   * resolves to a negative transcript index gets NO_CONSEQUENCE bound to the gene's selected
   * transcript. A gene without transcripts yields an empty array, not null.
   */
  public static Consequence[] getVisibleConsequences(Reference ref, Gene gene, VariantGensearch variant) {
    if (gene.getTranscripts() > 0) {
      int visible = gene.getVisibleTranscripts();
      Consequence[] consequences = new Consequence[visible];
      for (int i = 0; i < consequences.length; i++) {
        int transcriptIndex = gene.getVisibleIndex(i);
        if (transcriptIndex >= 0) {
          consequences[i] = getConsequence(ref, gene.getTranscript(transcriptIndex), variant);
        } else
          consequences[i] = new Consequence(ConsequenceType.NO_CONSEQUENCE, gene.getSelectedTranscript());
      }
      return consequences;
    } else
      return new Consequence[0];
  }


  /**
   * Converts an array index to a 1-based exon number counted in transcript direction. With 5
   * exons, index 0 is exon 1 forward but exon 5 on the reverse strand.
   */
  private static short getExonNumber(int exonId, int exons, boolean forward) {
    if (forward)
      return (short) (exonId + 1);
    else
      return (short) (exons - exonId);
  }

  /**
   * Numbers the intron that follows exon index exonId in transcript direction, as a negative value
   * so it differs in sign from the positive exon numbers of getExonNumber. Forward, index 1 gives
   * -2. Reverse with 5 exons, index 1 gives -(5 - 2) = -3.
   */
  private static short getIntronNumber(int exonId, int exons, boolean forward) {
    if (forward)
      return (short) (-1 * (exonId + 1));
    else
      return (short) (-1 * (exons - (exonId + 1)));
  }


  /**
   * Distance in bases within which a variant outside a transcript still counts as upstream or
   * downstream. The same value sizes the gene search window in setAffectedGenesForVariant.
   */
  public static final int GENE_MARGIN = 5000;

  /**
   * Shared immutable result with no transcript, returned for every intergenic case instead of
   * allocating a new object each time.
   */
  private static final Consequence INTERGENETIC = new ImmutableConsequence(ConsequenceType.INTERGENIC_VARIATION, null);

  /**
   * Uses only variant.getPosition() to decide the position class. The variant's length matters
   * only for deletions, in the intron branch here and in the UTR branches of getExonConsequence.
   */
  public static Consequence getConsequence(Reference ref, Transcript transcript, VariantGensearch variant) {

    Consequence cons;
    int positionStart = variant.getPosition();
    // Before the transcript start, the side depends on strand: upstream for forward transcripts,
    // downstream for reverse ones. Example: start 10000, variant at 4000, diff 6000 > 5000, so the
    // result is intergenic unless the gene itself still covers position 4000.
    if (positionStart < transcript.getStart()) { // place is upstream or downstream of the region
      int diff = transcript.getStart() - positionStart;
      cons = null;
      if (diff > GENE_MARGIN && !transcript.getGene().isPointInside(positionStart))
        cons = INTERGENETIC;
      else if (transcript.isReverse())
        cons = new Consequence(ConsequenceType.DOWNSTREAM_VARIATION, transcript);
      else
        cons = new Consequence(ConsequenceType.UPSTREAM_VARIATION, transcript);
      return cons;

    } else if (positionStart > transcript.getStop()) { // place is upstream or downstream of the region
      // Mirror of the branch above. Past the stop, forward transcripts give downstream and reverse
      // transcripts give upstream.
      int diff = positionStart - transcript.getStop();
      cons = null;
      if (diff > GENE_MARGIN && !transcript.getGene().isPointInside(positionStart))
        cons = INTERGENETIC;
      else if (transcript.isReverse())
        cons = new Consequence(ConsequenceType.UPSTREAM_VARIATION, transcript);
      else
        cons = new Consequence(ConsequenceType.DOWNSTREAM_VARIATION, transcript);
      return cons;
    }


    // search exon
    if (transcript.getType() != Type.Protein) {
      if (transcript.getType() == Type.NonsenseMediatedDecay)
        return new Consequence(ConsequenceType.NMD_TRANSCRIPT, transcript);
      else if (transcript.getType() == Type.MicroRNA) {
        for (int exonId = 0; exonId < transcript.getExons(); exonId++) {
          Exon exon = transcript.getExon(exonId);
          if (exon.isPointInside(positionStart)) {
            cons = new Consequence(ConsequenceType.ACTIVE_MRNA, transcript,
                getExonNumber(exonId, transcript.getExons(), !transcript.isReverse()));
            return cons;
          }
        }
      } else if (transcript.getType() == Type.Unchecked) {
        return new Consequence(ConsequenceType.UNCHECKED, transcript);
      }
      return new Consequence(ConsequenceType.NON_CODING_GENE, transcript);
    }

    // Exons are expected in ascending genomic order, since each exon is paired with the next one
    // to find the gap between them.
    for (int exonId = 0; exonId < transcript.getExons(); exonId++) {
      Exon exon = transcript.getExon(exonId);

      if (exon.getStart() <= positionStart && exon.getStop() >= positionStart) {
        cons = getExonConsequence(ref, transcript, variant, positionStart, exonId, exon);
        // A null result means the position lies in the exon but in neither UTR nor coding range,
        // so the scan goes on and the position may end up as plain intronic at the end.
        if (cons != null)
          return cons;
      }

      if (exonId + 1 < transcript.getExons()) {
        Exon next = transcript.getExon(exonId + 1);

        // The intron class comes from the distance to the nearer exon edge. Before stop 200, next
        // start 300: position 202 gives distance 2 (ESSENTIAL_SPLICE_SITE), 205 gives 5
        // (SPLICE_SITE), and 250 gives 50 (INTRONIC_VARIATION).
        if (positionStart > exon.getStop() && positionStart < next.getStart()) { // between exons
          short exonID = getIntronNumber(exonId, transcript.getExons(), !transcript.isReverse());
          int exonDistance = getExonsDistance(exon, next, positionStart);
          ConsequenceType type = ConsequenceType.INTRONIC_VARIATION;
          if (exonDistance <= 2)
            type = ConsequenceType.ESSENTIAL_SPLICE_SITE;
          else if (exonDistance <= 8)
            type = ConsequenceType.SPLICE_SITE;

          // A deletion starting deep in an intron can still reach a splice site. Its last affected
          // position is estimated as position + length - 2; for example, length 10 at 290 gives
          // 298. That end is classified again, and the more severe of the two classes wins.
          if (variant.isDeletion()) { // check if stretches to next exon
            int delEnd = positionStart + variant.getLength() - 2;
            int exonDistance2 = getExonsDistance(exon, next, delEnd);
            if (exonDistance2 <= 8) {
              ConsequenceType secondType = ConsequenceType.SPLICE_SITE;
              if (exonDistance2 <= 2) {
                secondType = ConsequenceType.ESSENTIAL_SPLICE_SITE;

                // If the deletion end lands inside the next exon, getExonsDistance returns 0
                // there, and the deletion is treated as spanning the intron/exon border
                // (COMPLEX_INDEL).
                if (next.isPointInside(delEnd))
                  secondType = ConsequenceType.COMPLEX_INDEL;
              }
              if (secondType.severity > type.severity)
                type = secondType;
            }
          }

          return new Consequence(type, transcript, exonID);
        }
      }
    }
    // Reached when the position is inside the transcript bounds but matched no exon or gap, or
    // only exons that returned null. This result carries no exon or intron number.
    cons = new Consequence(ConsequenceType.INTRONIC_VARIATION, transcript);
    return cons;
  }

  /**
   * Distance to the nearer of the two flanking exon edges, clamped at 0 on each side, so any
   * position inside either exon gives 0. Before stop 200, after start 300, position 203: min(97,
   * 3) = 3.
   */
  private static int getExonsDistance(Exon before, Exon after, int position) {
    return Math.min(Math.max(0, after.getStart() - position), Math.max(0, position - before.getStop()));
  }

  /**
   * The 3' UTR is tested before the 5' UTR, and both before the coding range. A null return means
   * the position is in none of them, and getConsequence relies on that to keep scanning.
   */
  public static Consequence getExonConsequence(Reference ref, Transcript transcript, VariantGensearch variant,
      int positionStart, int exonId, Exon exon) {
    Consequence cons;
    if (exon.getUtr3Start() <= positionStart && exon.getUtr3Stop() >= positionStart) { // 3prim UTR
      ConsequenceType type = ConsequenceType.UTR3_VARIATION;

      // A deletion whose estimated end (position + length - 2) leaves the UTR range but stays
      // inside the transcript is raised to COMPLEX_INDEL. If the end falls outside the transcript
      // entirely, the UTR type is kept.
      if (variant.isDeletion()) {
        int delEnd = positionStart + variant.getLength() - 2;
        if (exon.getUtr3Start() > delEnd || exon.getUtr3Stop() < delEnd)
          // spans outside of the exon
          if (transcript.isPointInside(delEnd))
            type = ConsequenceType.COMPLEX_INDEL;
      }

      cons = new Consequence(type, transcript, getExonNumber(exonId, transcript.getExons(), !transcript.isReverse()));
      return cons;
    } else if (exon.getUtr5Start() <= positionStart && exon.getUtr5Stop() >= positionStart) { // 5prim UTR
      ConsequenceType type = ConsequenceType.UTR5_VARIATION;

      if (variant.isDeletion()) {
        int delEnd = positionStart + variant.getLength() - 2;
        if (exon.getUtr5Start() > delEnd || exon.getUtr5Stop() < delEnd)
          // spans outside of the exon
          if (transcript.isPointInside(delEnd))
            type = ConsequenceType.COMPLEX_INDEL;
      }

      cons = new Consequence(type, transcript, getExonNumber(exonId, transcript.getExons(), !transcript.isReverse()));
      return cons;
    }


    // The codon is located through the variant's offset in the coding sequence (cdsPosition), and
    // off = cdsPosition % 3 is the variant's index within its codon, 0 to 2. The window passed to
    // getRandomSequence always spans three bases, possibly split across two exons.
    if (exon.getCodingStart() <= positionStart && exon.getCodingStop() >= positionStart) { // coding region
      // derive correct codon and modify it
      String triBase = "";
      int off = 0;
      int cdsPosition;
      if (transcript.isReverse()) {
        // On the reverse strand the coding offset counts down from the exon's coding stop.
        // Example: coding stop 2000, cdsStart 0, position 1996 gives cds 4 and off 1, so the
        // window starts at 1995 and covers 1995-1997. The variant base at 1996 stays at index 1
        // after the reverse complement.
        cdsPosition = exon.getCodingStop() - positionStart;
        cdsPosition = exon.getCdsStart() + cdsPosition;
        off = cdsPosition % 3;
        int referencePosition = positionStart - (2 - off);
        // Fast path, taken when the whole three-base window fits within this exon's coding range.
        if (exon.getCodingStart() <= referencePosition && referencePosition + 3 <= exon.getCodingStop())
          triBase = ref.getRandomSequence(referencePosition, referencePosition + 3);
        else if (referencePosition + 3 > exon.getCodingStop()) { // last base but deletion/insertion spans two
          // exons
          int firstPart = Math.min(3, exon.getCodingStop() - referencePosition + 1);
          if (exonId + 1 >= transcript.getExons())
            firstPart = 3; // last exon
          triBase = ref.getRandomSequence(referencePosition, referencePosition + firstPart);
          if (firstPart < 3) {
            Exon nextExon = transcript.getExon(exonId + 1);
            triBase += ref.getRandomSequence(nextExon.getCodingStart(), nextExon.getCodingStart() + (3 - firstPart));
          }
        } else if (exonId > 0) { // first base but deletion/insertion spans another exon
          Exon lastExon = transcript.getExon(exonId - 1);
          // The window starts before this exon's coding start. The missing leading bases are taken
          // from the end of the previous exon's coding range and the remainder from this exon's
          // coding start.
          int firstPart = exon.getCodingStart() - referencePosition;
          if (exonId + 1 >= transcript.getExons())
            firstPart = 3; // last exon
          referencePosition = lastExon.getCodingStop() - firstPart + 1;
          triBase = ref.getRandomSequence(referencePosition, referencePosition + firstPart);
          if (firstPart < 3)
            triBase += ref.getRandomSequence(exon.getCodingStart(), exon.getCodingStart() + (3 - firstPart));
        } else
          triBase = ref.getRandomSequence(referencePosition, referencePosition + 3);

        // The window was read in genomic orientation. Reverse-complementing it turns it into the
        // codon as read on the transcript strand before codon ids are compared.
        triBase = Utils.reverseComplement(triBase);
      } else {
        // Forward example: coding start 1000, cdsStart 7, position 1005 gives cds 12 and off 0, so
        // the codon window starts at 1005. The same position with cdsStart 8 gives off 1 and a
        // window starting at 1004.
        cdsPosition = positionStart - exon.getCodingStart();
        cdsPosition += exon.getCdsStart();
        off = cdsPosition % 3;
        int referencePosition = positionStart - off;
        if (exon.getCodingStart() <= referencePosition && referencePosition + 3 <= exon.getCodingStop())
          triBase = ref.getRandomSequence(referencePosition, referencePosition + 3);
        else if (referencePosition + 3 > exon.getCodingStop()) { // last base but deletion/insertion spans two
          // exons
          int firstPart = Math.min(3, exon.getCodingStop() - referencePosition + 1);
          if (exonId + 1 >= transcript.getExons())
            firstPart = 3; // last exon
          triBase = ref.getRandomSequence(referencePosition, referencePosition + firstPart);
          if (firstPart < 3) {
            Exon nextExon = transcript.getExon(exonId + 1);
            triBase += ref.getRandomSequence(nextExon.getCodingStart(), nextExon.getCodingStart() + (3 - firstPart));
          }
        } else if (exonId > 0) { // first base but deletion/insertion spans another exon
          Exon lastExon = transcript.getExon(exonId - 1);
          // Example: coding start 500, position 500 with off 1 puts the window start at 499, so
          // firstPart is 1. With the previous exon's coding stop at 300, one base is read from 300
          // and two from 500.
          int firstPart = exon.getCodingStart() - referencePosition;
          if (exonId + 1 >= transcript.getExons())
            firstPart = 3; // last exon
          referencePosition = lastExon.getCodingStop() - firstPart + 1;
          triBase = ref.getRandomSequence(referencePosition, referencePosition + firstPart);
          if (firstPart < 3)
            triBase += ref.getRandomSequence(exon.getCodingStart(), exon.getCodingStart() + (3 - firstPart));
        } else
          triBase = ref.getRandomSequence(referencePosition, referencePosition + 3);
      }

      // Codon id of the reference triplet, resolved for the gene's chromosome. It is compared with
      // the id after applying the variant and checked against ProteinTools.STOP_CODON.
      int before = ProteinTools.getCodonId(transcript.getGene().getChromosome(), triBase);
      short exonID = getExonNumber(exonId, transcript.getExons(), !transcript.isReverse());
      // Equal-length alleles whose alternate does not start with '-' are handled as substitutions.
      // Every other combination goes to the indel branch below.
      if (variant.getReality().length() == variant.getReference().length()
          && (!(variant.getReality().length() > 0 && variant.getReality().charAt(0) == '-'))) {
        if (variant.getReality().length() == 0) {
          cons = new Consequence(ConsequenceType.UNKNOWN, transcript, exonID);
          return cons;
        }

        char reality = variant.getReality().charAt(0);
        // A non-ACGT alternate base means no variant codon can be built. '*' is classed as
        // COMPLEX_INDEL and anything else as MISSENSE, and both keep only the reference triplet.
        if (reality != 'A' && reality != 'C' && reality != 'T' && reality != 'G') {
          if (reality == '*')
            cons = new Consequence(ConsequenceType.COMPLEX_INDEL, transcript, exonID);
          else
            cons = new Consequence(ConsequenceType.MISSENSE, transcript, exonID);
          cons.setBaseTriple(getCachedTripplet(triBase));
          cons.setVariantTriple(null);
          return cons;
        }

        if (triBase.equals("---")) {
          cons = new Consequence(ConsequenceType.UNKNOWN, transcript, exonID);
          return cons;
        }

        char[] codon = triBase.toCharArray();
        if (transcript.isReverse()) {
          // Multi-base substitutions are written into the codon backwards from off on the reverse
          // strand, so they must fit at or below index 0. Example: off 0 with two bases gives 0 -
          // 2 = -2 < -1, so the change spills into the next codon and is reported as
          // COMPLEX_INDEL.
          if (off - variant.getReality().length() < -1) {
            cons = new Consequence(ConsequenceType.COMPLEX_INDEL, transcript, exonID);
            cons.setBaseTriple(getCachedTripplet(triBase));
            return cons;
          }

          for (int i = 0; i < variant.getReality().length(); i++)
            codon[off - i] = Utils.complement(variant.getReality().charAt(i));
        } else {
          // Forward counterpart: off 2 with a two-base change needs index 3, since 2 + 2 > 3, so
          // the change crosses the codon boundary and is reported as COMPLEX_INDEL.
          if (off + variant.getReality().length() > codon.length) {
            cons = new Consequence(ConsequenceType.COMPLEX_INDEL, transcript, exonID);
            cons.setBaseTriple(getCachedTripplet(triBase));
            return cons;
          }
          for (int i = 0; i < variant.getReality().length(); i++)
            codon[off + i] = variant.getReality().charAt(i);
        }

        String triBaseVar = new String(codon);
        int after = ProteinTools.getCodonId(transcript.getGene().getChromosome(), triBaseVar);
        if (before == after) {
          // An unchanged amino acid within 3 bases of either exon edge is reported as SPLICE_SITE
          // instead of SYNONYMOUS.
          if (positionStart - exon.getStart() >= 3 && exon.getStop() - positionStart >= 3)
            cons = new Consequence(ConsequenceType.SYNONYMOUS, transcript, exonID);
          else
            // synonymous change close to the exon border
            cons = new Consequence(ConsequenceType.SPLICE_SITE, transcript, exonID);
          cons.setBaseTriple(getCachedTripplet(triBase));
          cons.setVariantTriple(getCachedTripplet(triBaseVar));
          return cons;
        } else {
          // A change into a stop outranks every other coding change.
          if (after == ProteinTools.STOP_CODON)
            cons = new Consequence(ConsequenceType.STOP_GAINED, transcript, exonID);
          else if (before == ProteinTools.STOP_CODON) {
            // Losing a stop codon counts as STOP_LOST only at the transcript's final codon. With a
            // coding length of 300 that is codon 100. A stop anywhere else gives EXPERIMENTAL.
            if (transcript.getCodonPosition(positionStart) != (int) Math.ceil(transcript.getCodingLength() / 3.0))
              cons = new Consequence(ConsequenceType.EXPERIMENTAL, transcript, exonID);
            else
              cons = new Consequence(ConsequenceType.STOP_LOST, transcript, exonID);
          } else if (cdsPosition < 3)
            cons = new Consequence(ConsequenceType.START_LOST, transcript, exonID);
          else
            cons = new Consequence(ConsequenceType.MISSENSE, transcript, exonID);
          cons.setBaseTriple(getCachedTripplet(triBase));
          cons.setVariantTriple(getCachedTripplet(triBaseVar));
          return cons;
        }
      } else {
        // An indel starting on the exon's last base is classed as ESSENTIAL_SPLICE_SITE before any
        // frame check. Its number is exonId + 1 in array order, not the strand-adjusted numbering.
        if (positionStart == exon.getStop()) { // indel at the last base of the exon touches the splice site
          cons = new Consequence(ConsequenceType.ESSENTIAL_SPLICE_SITE, transcript, (short) (exonId + 1));
          return cons;
        }

        // Whether the frame is kept depends only on the length difference. Reference "A" with
        // alternate "ATTT" gives 3 (in frame), while "AT" gives 1 (frameshift).
        int length = Math.abs(variant.getReality().length() - variant.getReference().length());

        if (length % 3 == 0) {
          // These assignments run in order, so START_LOST at cdsPosition 0 overrides STOP_LOST,
          // which in turn overrides INFRAME_DELETION.
          if (variant.isDeletion()) {
            cons = new Consequence(ConsequenceType.INFRAME_DELETION, transcript, exonID);
            if (before == ProteinTools.STOP_CODON)
              cons = new Consequence(ConsequenceType.STOP_LOST, transcript, exonID);
            if (cdsPosition == 0)
              cons = new Consequence(ConsequenceType.START_LOST, transcript, exonID);
          } else {
            cons = new Consequence(ConsequenceType.INFRAME_INSERTION, transcript, exonID);
            // The inserted bases are whatever follows the reference allele in the alternate. Only
            // an insertion of exactly three bases is checked for being a stop codon.
            String insertedCodon = variant.getReality().substring(variant.getReference().length());
            if (insertedCodon.length() == 3) {
              int codinId = ProteinTools.getCodonId(transcript.getGene().getChromosome(), insertedCodon);
              if (codinId == ProteinTools.STOP_CODON)
                cons = new Consequence(ConsequenceType.STOP_GAINED, transcript, exonID);
            }
          }
        } else {
          cons = new Consequence(ConsequenceType.FRAMESHIFT, transcript, exonID);
          // Frameshifting insertions in the first codon stay FRAMESHIFT; only deletions there
          // become START_LOST.
          if (cdsPosition < 3 && variant.isDeletion())
            cons = new Consequence(ConsequenceType.START_LOST, transcript, exonID);
        }
        cons.setBaseTriple(getCachedTripplet(triBase));
        cons.setVariantTriple(null);
        return cons;
      }
    }
    // Reached when the position lies in the exon's range but in neither UTR nor coding range.
    return null;
  }



  /**
   * Starts from an UNCHECKED placeholder at NO_CONSEQUENCE severity, so an empty list, or one
   * holding only NO_CONSEQUENCE and UNCHECKED entries, returns that placeholder. The comparison is
   * strict, so among equal severities the first entry wins. The first region-of-interest
   * consequence replaces a non-RoI pick whatever its severity, and after that only RoI entries
   * compete.
   */
  public static Consequence worstConsequence(List<Consequence> consequences, boolean preferRoI) {
    ConsequenceType worst = ConsequenceType.NO_CONSEQUENCE;
    Consequence consequence = new ImmutableConsequence(ConsequenceType.UNCHECKED);
    for (Consequence cons : consequences) {
      if (consequence.isOnRoITranscript() && !cons.isOnRoITranscript())
        continue; // region of interest transcripts get priority

      if (worst.severity < cons.getType().severity
          || (!consequence.isOnRoITranscript() && cons.isOnRoITranscript())) {
        worst = cons.getType();
        consequence = cons;
      }
    }
    return consequence;
  }


  /**
   * Genes whose details cannot be loaded contribute nothing. For each gene, the region-of-interest
   * transcripts are used if there are any; otherwise every transcript is checked, and transcripts
   * whose status is not Known count as EXPERIMENTAL without position analysis.
   */
  public static Consequence getWorstConsequenceUsingRoI(Genes genes, Reference ref,
      RegionsOfInterestCollectionXML roi, Set<String> activeRegions, VariantGensearch var) {
    ArrayList<Consequence> consequences = new ArrayList<>();

    for (int i = 0; i < var.getGenesCount(); i++) {
      Gene gene = var.getGene(i);
      if (!genes.loadGeneDetails(gene))
        continue;

      boolean checkedRoI = false;
      if (roi != null) {
        for (Transcript transcript : roi.getDefaultTranscript(gene, activeRegions)) {
          checkedRoI = true;
          Consequence cons = getConsequence(ref, transcript, var);
          cons.setOnRoiTranscript(true);
          consequences.add(cons);
        }
      }


      if (!checkedRoI) { // no region of interest transcript: check all transcripts of the gene
        for (int transId = 0; transId < gene.getTranscripts(); transId++) {
          Transcript transcript = gene.getTranscript(transId);
          if (transcript.getStatus() == Status.Known) {
            Consequence temp = getConsequence(ref, transcript, var);
            consequences.add(temp);
          } else
            consequences.add(new Consequence(ConsequenceType.EXPERIMENTAL, transcript));
        }
      }
    }

    // No genes at all means intergenic. If genes exist but none could be loaded, the list is empty
    // and worstConsequence returns its UNCHECKED placeholder instead.
    if (var.getGenesCount() == 0)
      return INTERGENETIC; // intergenetic

    return worstConsequence(consequences, true);
  }


  /**
   * Evaluates exactly the given transcripts, with no region-of-interest lookup. Non-Known
   * transcripts are scored as EXPERIMENTAL just as in getWorstConsequenceUsingRoI.
   */
  public static Consequence getWorstConsequence(List<Transcript> transcripts, Reference ref, VariantGensearch var) {
    ArrayList<Consequence> consequences = new ArrayList<>();


    for (Transcript transcript : transcripts) {
      transcript.getGene();
      if (transcript.getStatus() == Status.Known)
        consequences.add(getConsequence(ref, transcript, var));
      else
        consequences.add(new Consequence(ConsequenceType.EXPERIMENTAL, transcript));
    }

    return worstConsequence(consequences, true);
  }

  /**
   * Same as the region-of-interest variant with no region data, so all transcripts of every
   * loadable gene are checked.
   */
  public static Consequence getWorstConsequence(Genes genes, Reference ref, VariantGensearch var) {
    return getWorstConsequenceUsingRoI(genes, ref, null, null, var);
  }

  /**
   * Restricts the ranking to the gene's visible transcripts, as produced by
   * getVisibleConsequences.
   */
  public static Consequence getWorstConsequence(Gene gene, Reference ref, VariantGensearch var) {
    ArrayList<Consequence> consequences = new ArrayList<>();

    for (Consequence cons : getVisibleConsequences(ref, gene, var))
      consequences.add(cons);

    return worstConsequence(consequences, true);
  }

  /**
   * Uses only visible transcripts of every loadable gene. The intergenic result is added only when
   * the variant has no genes and the gene source is non-empty, so an empty gene source gives the
   * UNCHECKED placeholder.
   */
  public static Consequence getWorstVisibleConsequence(Genes genes, Reference ref, VariantGensearch var) {
    ArrayList<Consequence> consequences = new ArrayList<>();

    for (int i = 0; i < var.getGenesCount(); i++) {
      Gene gene = var.getGene(i);
      if (!genes.loadGeneDetails(gene))
        continue;

      for (Consequence cons : getVisibleConsequences(ref, gene, var))
        consequences.add(cons);
    }

    if (consequences.size() == 0 && var.getGenesCount() == 0 && genes.getAll().size() > 0)
      consequences.add(INTERGENETIC); // intergenetic

    return worstConsequence(consequences, true);
  }


  /**
   * Maps the index codes 0 to 6, the same ones getBaseType produces, to display characters. Any
   * other code gives a blank.
   */
  public static char getBaseChar(int type) {
    char base = ' ';

    switch (type) {
      case 0:
        base = 'A';
        break;

      case 1:
        base = 'C';
        break;

      case 2:
        base = 'T';
        break;

      case 3:
        base = 'G';
        break;

      case 4:
        base = '-';
        break;

      case 5:
        base = 'N';
        break;

      case 6:
        base = '?';
        break;
    }

    return base;
  }

  /**
   * Inverse of getBaseChar, but unrecognized characters also yield 0, the code for 'A'. 'I' is
   * folded into the same code as '?'.
   */
  public static int getBaseType(char base) {
    int type = 0;

    if (base == 'A')
      type = 0;
    else if (base == 'C')
      type = 1;
    else if (base == 'T')
      type = 2;
    else if (base == 'G')
      type = 3;
    else if (base == '-')
      type = 4;
    else if (base == '?' || base == 'I')
      type = 6;
    else if (base == 'N')
      type = 5;

    return type;
  }

  /**
   * Decodes the bit-flag ids of getBaseId, where A, C, T and G are single bits and two-base
   * ambiguity letters combine two bits. Ids without an entry, including 15 and 0, come back as
   * 'N'.
   */
  public static char getBaseById(int id) {
    switch (id) {
      case 1:
        return 'A';
      case 2:
        return 'C';
      case 4:
        return 'T';
      case 8:
        return 'G';
      case 5:
        return 'W';
      case 10:
        return 'S';
      case 3:
        return 'M';
      case 12:
        return 'K';
      case 6:
        return 'Y';
      case 9:
        return 'R';
      default:
        return 'N';
    }
  }

  /**
   * Each base is a single bit and ambiguity letters are the union of their bases, for example W =
   * 5 = A(1) | T(4), and N and '?' set all four bits. Only A, C, T and G accept lowercase. Any
   * other character gets 0.
   */
  public static int getBaseId(char base) {
    int id = 0;
    switch (base) {
      case 'A':
      case 'a':
        id = 1;
        break;
      case 'C':
      case 'c':
        id = 2;
        break;
      case 'T':
      case 't':
        id = 4;
        break;
      case 'G':
      case 'g':
        id = 8;
        break;
      case 'W':
        id = 5;
        break;
      case 'S':
        id = 10;
        break;
      case 'M':
        id = 3;
        break;
      case 'K':
        id = 12;
        break;
      case 'Y':
        id = 6;
        break;
      case 'R':
        id = 9;
        break;
      case 'N':
      case '?':
        id = 15;
        break;
    }
    return id;
  }

  public static boolean isEqual(char first, char second) {
    // Two bases match when their bit sets overlap: 'A' and 'W' give 1 & 5 = 1 (equal), 'A' and 'C'
    // give 0, and 'N' matches every base. A character with id 0 matches nothing, not even itself.
    return (getBaseId(first) & getBaseId(second)) > 0;
  }

  /**
   * An empty string or one with a leading '-' counts as a gap. Two gaps are equal, a gap never
   * equals a base, and otherwise only the first characters are compared with ambiguity.
   */
  public static boolean isStartEqual(String first, String second) {
    boolean firstEmpty = first.isEmpty() || first.charAt(0) == '-';
    boolean secondEmpty = second.isEmpty() || second.charAt(0) == '-';

    if (!firstEmpty && !secondEmpty)
      return isEqual(first.charAt(0), second.charAt(0));
    else
      return firstEmpty && secondEmpty;
  }

  /**
   * The exact-equality shortcut lets identical strings match even when they contain characters
   * whose base id is 0. Otherwise strings of different length never match, and equal-length
   * strings must match position by position.
   */
  public static boolean isEqual(String seq1, String seq2) {
    if (seq1.equals(seq2))
      return true;
    if (seq1.length() != seq2.length())
      return false;
    for (int i = 0; i < seq1.length() && i < seq2.length(); i++) {
      char s1 = seq1.charAt(i);
      char s2 = seq2.charAt(i);
      if (!isEqual(s1, s2))
        return false;
    }

    return true;
  }

  /**
   * Byte counterpart of the String comparison; each byte is cast straight to a char, so the bases
   * are read as single-byte ASCII.
   */
  public static boolean isEqual(byte[] seq1, byte[] seq2) {
    if (Arrays.equals(seq1, seq2))
      return true;
    if (seq1.length != seq2.length)
      return false;
    for (int i = 0; i < seq1.length && i < seq2.length; i++) {
      byte s1 = seq1[i];
      byte s2 = seq2[i];
      if (!isEqual((char) s1, (char) s2))
        return false;
    }

    return true;
  }

  /**
   * Sort order, with each key used only to break ties in the one before it: genes with a
   * region-of-interest transcript first, then genes containing the position, then protein-coding
   * genes, then ascending distance to the position.
   */
  public static final Comparator<Gene> createGeneSorter(final Set<Gene> roiGenes, final int position) {
    return new Comparator<Gene>() {
      @Override
      public int compare(Gene leftGene, Gene rightGene) {
        boolean leftRoi = roiGenes.contains(leftGene);
        boolean rightRoi = roiGenes.contains(rightGene);

        if (leftRoi && !rightRoi)
          return -1; // put the ROI genes first
        else if (rightRoi && !leftRoi)
          return 1;

        // check for overlapping variants
        boolean leftContainsVariant = leftGene.isPointInside(position);
        boolean rightContainsVariant = rightGene.isPointInside(position);


        if (leftContainsVariant && !rightContainsVariant)
          return -1; // put the overlapping genes first
        else if (rightContainsVariant && !leftContainsVariant)
          return 1;

        // put protein coding genes before non-coding genes
        if (leftGene.isProteinCoding() && !rightGene.isProteinCoding())
          return -1;
        else if (!leftGene.isProteinCoding() && rightGene.isProteinCoding())
          return 1;

        return leftGene.getDistance(position) - rightGene.getDistance(position);
      }
    };
  }

  /**
   * Collects genes within GENE_MARGIN on either side of the variant, sorts that list in place with
   * createGeneSorter and stores it on the variant. If the gene source returns null, the variant's
   * existing genes are left unchanged.
   */
  public static void setAffectedGenesForVariant(VariantGensearch variant, Genes geneSource,
      RegionsOfInterestCollectionXML roi, Set<String> activeRegions) {
    int position = variant.getPosition();
    List<Gene> genes = geneSource.getRegion(position - GENE_MARGIN, position + GENE_MARGIN);

    final Set<Gene> roiGenes = new HashSet<>();
    if (genes != null && roi != null) {
      for (Gene gene : genes) {
        if (roi.getDefaultTranscript(gene, activeRegions).size() > 0)
          roiGenes.add(gene);
      }
    }

    if (genes != null) {
      Collections.sort(genes, createGeneSorter(roiGenes, position));
      variant.setGenes(genes.toArray(new Gene[0]));
    }
  }

  public static void loadVariantDetails(List<VariantGensearch> variants, Genes geneSource,
      RegionsOfInterestCollectionXML roi, Set<String> activeRegions) {
    for (VariantGensearch var : variants) {
      setAffectedGenesForVariant(var, geneSource, roi, activeRegions);
    }
  }

  /**
   * Only variants without a stored worst consequence are computed, so already computed results
   * persist. Gene lists must already be set, for example by loadVariantDetails.
   */
  public static void loadVariantConsquences(List<VariantGensearch> variants, Genes geneSource, Reference ref) {
    for (VariantGensearch var : variants) {
      if (var.getWorstConsequence() == null) {
        Consequence cons = getWorstVisibleConsequence(geneSource, ref, var);
        var.setWorstConsequence(cons);
      }
    }
  }

  /**
   * Lookups use a clone of the variant. Entries from the given patient are skipped, so only
   * matches from other patients count, and a null patient includes everyone. The generic match, if
   * any, is appended last.
   */
  public static List<VariantStored> getLocalVariantsFor(KnownVariants knownVariants, VariantGensearch variant,
      Pair<String, String> patient) {
    VariantGensearch temp = variant.clone();
    List<VariantStored> list = new ArrayList<>();


    Chromosome chromosome = variant.getChromosome();
    VariantStored stored;
    for (Pair<String, String> patientId : knownVariants.getPatients()) {
      if (patient != null && patientId.a.equals(patient.a) && patientId.b.equals(patient.b))
        continue; // only matching elsewhere counts

      for (String alignmentId : knownVariants.getAlignments(patientId.a, patientId.b)) {
        stored = knownVariants.getMatchingVariant(patientId.a, patientId.b, alignmentId, chromosome, temp);
        if (stored != null)
          list.add(stored);
      }
    }

    stored = knownVariants.getMatchingGenericVariant(temp, chromosome);
    if (stored != null)
      list.add(stored);

    return list;
  }

  public static MarkedType getWorstMarkedType(VariantGensearch variant, KnownVariants knownVariants) {
    List<VariantStored> localVariants = getLocalVariantsFor(knownVariants, variant, null);
    MarkedType type = getWorstType(localVariants);

    return type;
  }

  /**
   * A lower ordinal counts as worse. Starting from NotMarked, only types whose ordinal is lower
   * than NotMarked can replace it, so an empty list gives NotMarked.
   */
  public static MarkedType getWorstType(List<VariantStored> localVariants) {
    MarkedType type = MarkedType.NotMarked;
    for (VariantStored stored : localVariants) {
      if (stored.getType().ordinal() < type.ordinal())
        type = stored.getType();
    }
    return type;
  }

  /**
   * Returns null both when the types differ and when the list is empty.
   */
  public static MarkedType getCommonType(List<VariantStored> localVariants) {
    MarkedType type = null;
    for (VariantStored stored : localVariants) {
      if (type == null)
        type = stored.getType();
      else if (type != stored.getType())
        // different types are never common
        return null;
    }
    return type;
  }

  /**
   * For locally known variants, counts stored matches from other patients, for example "Name
   * (3/5)" when 3 of 5 counted matches share the worst type, or "Name (5)" when all do. With no
   * count from others, it shows the worst type including the given patient, if any is marked. A
   * known ID is appended, after "/" only when counts were shown.
   */
  public static String getIsVariantKnownString(VariantGensearch variant, KnownVariants knownVariants,
      Pair<String, String> patient) {
    String known = "";
    if (variant.isLocalyKnown()) {
      List<VariantStored> localVariants = getLocalVariantsFor(knownVariants, variant, patient);
      MarkedType type = getWorstType(localVariants);
      int totalCount = 0;
      int matchingCount = 0;
      for (VariantStored stored : localVariants) {
        totalCount += stored.getCount();
        if (stored.getType() == type)
          matchingCount += stored.getCount();
      }

      if (totalCount > 0) {
        known += type.name;
        if (matchingCount == totalCount)
          known += " (" + totalCount + ")";
        else
          known += " (" + matchingCount + "/" + totalCount + ")";
      } else {
        localVariants = getLocalVariantsFor(knownVariants, variant, null);
        type = getWorstType(localVariants);

        if (type != MarkedType.NotMarked) {
          known += type.name + " ";
        }
      }

      if (variant.getKnownStatus() == 1) {
        if (variant.getID() != null && !variant.getID().isEmpty()) {
          if (totalCount > 0)
            known += "/";
          known += variant.getID();
        }
      }
    } else {
      // Variants not known locally fall back to the known status: 1 shows the variant ID, 2 shows
      // "No", and anything else shows "?".
      switch (variant.getKnownStatus()) {
        case 1:
          known = variant.getID();
          break;
        case 2:
          known = "No";
          break;
        default:
          known = "?";
          break;
      }
    }
    return known;
  }

  /**
   * Multiplies independent factors. The phenotype factor is the number of gene/phenotype matches
   * over the number of phenotypes, floored at 0.2; it can exceed 1 when several genes match.
   * Severity is applied only if a worst consequence is set.
   */
  public static double getWolfScore(VariantGensearch variant, AnnotationID[] phenotypes) {
    double score = 1;

    if (phenotypes.length > 0) {
      double phenotypeCount = 0;

      for (Gene gene : variant.getGenes()) {
        for (AnnotationID phenotype : phenotypes) {
          if (gene.hasPhenotype(phenotype)) {
            phenotypeCount += 1;
          }
        }
      }
      score *= Math.max(0.2, phenotypeCount / phenotypes.length);
    }

    if (variant.getWorstConsequence() != null) {
      score *= variant.getWorstConsequence().getType().severity;
    }

    // Coverage factor 40 / coverage, clamped to [0.1, 1]: coverage 80 gives 0.5, coverage 20 or
    // less gives 1, and coverage 0 yields infinity, which is clamped to 1.
    score *= Math.max(0.1, Math.min(1, 40.0 / variant.getCoverage()));
    // Balance factor (2 + ln(0.15 + b)) / 2, clamped to [0.1, 1]: b = 0.85 gives 1, and b = 0.5
    // gives about 0.785. The next line applies the same formula to position balance.
    score *= Math.min(1.0, Math.max(0.1, (2 + Math.log(0.15 + variant.getBalance())) / 2));
    score *= Math.min(1.0, Math.max(0.1, (2 + Math.log(0.15 + variant.getPositionBalance())) / 2));

    return score;
  }


  /**
   * Accepts "rs" followed by text that Integer.parseInt turns into a non-negative int. "rs" alone,
   * numbers beyond int range and a null argument all throw inside the try, and the catch turns
   * that into false. "rs-5" fails the sign check.
   */
  public static boolean isRSValid(String rs) {
    try {
      if (rs.startsWith("rs")) {
        int value = Integer.parseInt(rs.substring(2));
        if (value >= 0)
          return true;
        else
          return false;
      } else
        return false;
    } catch (Exception e) {
      return false;
    }
  }

}
