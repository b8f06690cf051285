/*
 * Holds one user-configured variant condition (a filter type, an Equality and a parsed value) and
 * tests variants against it. setType picks the type and resets the comparison to that type's
 * default. setValue or setInteger then parses the text into an int, a double, tokens or annotation
 * ids, and valueType records which holder was filled, so setValue must follow setType.
 * isVariantValid dispatches on the type and compares a variant field through compareInt or
 * compareDouble, which refuse values of the wrong parsed kind. Region-of-interest lists are cached
 * per chromosome, and File filters load their BED or variants file the first time a variant is
 * tested.
 */
package genetics.lib.tools.variants;

import genetics.apps.framework.data.internal.roi.RegionGroupContainer;
import genetics.apps.framework.data.internal.roi.RegionsOfInterestCollectionXML;
import genetics.lib.algos.genomicRegion.GenomicRegionStorage;
import genetics.lib.algos.genomicRegion.GenomicRegionStoragePermissive;
import genetics.lib.data.annotations.bed.BedRegion;
import genetics.lib.data.annotations.bed.BedRegionGroup;
import genetics.lib.data.annotations.bed.BedRegionReader;
import genetics.lib.data.genes.Exon;
import genetics.lib.data.genes.Gene;
import genetics.lib.data.genes.Transcript;
import genetics.lib.data.roi.Region;
import genetics.lib.data.roi.RegionOfInterest;
import genetics.lib.data.variants.KnownVariants;
import genetics.lib.data.variants.VariantStored;
import genetics.lib.data.variants.Variants;
import genetics.lib.gui.variants.filters.VisualVariantFilter;
import genetics.lib.resources.annnotations.id.AnnotationID;
import genetics.lib.resources.annnotations.id.AnnotationIDFactory;
import genetics.lib.resources.expression.TissueExpression;
import genetics.lib.resources.expression.data.ProteinAtlasLevel;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.phenotypes.PhenotypeTools;
import genetics.lib.resources.variants.data.ConsensusConsequence;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.tools.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A single filter for filtering variants.
 */
public class VariantFilter implements Cloneable {

	/**
	 * Tolerance used by compareDouble for EQUALS and NOT_EQUALS: two doubles closer than 0.0001
	 * count as equal.
	 */
	private static final double DOUBLE_EQUALITY = 0.0001;
	/*
	 * If a gene field starts with this token, it will only accept variants that
	 * fully match the name, instead of partially
	 */
	public static final char GENE_FULL_TOKEN = '#';
	/**
	 * Names of the active region groups passed to the RoI lookups and to the default-transcript
	 * lookup; setActiveRoI replaces it and clears roiCache.
	 */
	private Set<String> activeRegions;
	/**
	 * Read by loadFile and copied by clone; inside isVariantValid the parameter of the same name
	 * shadows this field, so the RoI and BED checks use the chromosome passed per call.
	 */
	private Chromosome chromosome;

	/**
	 * Each constant carries a display name, tooltip text (some as HTML), the data kind setValue
	 * parses to, the data source, the comparison family that picks Equality labels, the default
	 * Equality applied by setType, and an importance number.
	 */
	public enum FilterType {
		/**
		 * Data kind Other always satisfies isValid, and isVariantValid passes every variant for
		 * this type.
		 */
		Invalid("", "", FilterDataType.Other, FilterDataSource.Other, FilterComparisonType.Numerical, Equality.EQUALS,
				0), //
		Position("Position", "Filters variants on their position", FilterDataType.Integer, FilterDataSource.RawData,
				FilterComparisonType.Numerical, Equality.EQUALS, 1), //
		/**
		 * compareDouble divides values above 1 by 100, which is why both 10 and 0.1 mean ten
		 * percent here.
		 */
		Frequency("Frequency", "<html>Filters variants on the frequency at which they are observed.<br>"
				+ "The notation 0.1 or 10 can be used to indicate 10%</html>", FilterDataType.Double,
				FilterDataSource.RawData, FilterComparisonType.Numerical, Equality.BIGGER, 2), //
		Coverage("Coverage", "Filters variants on their total coverare, including non supporting reads",
				FilterDataType.Integer, FilterDataSource.RawData, FilterComparisonType.Numerical, Equality.BIGGER, 3), //
		Reads("Reads", "Filters variants on the amount of supporting reads observed", FilterDataType.Integer,
				FilterDataSource.RawData, FilterComparisonType.Numerical, Equality.BIGGER, 4), //
		Balance("Var. balance", "Filters variants on the balance of forward and backward reads at their position",
				FilterDataType.Double, FilterDataSource.RawData, FilterComparisonType.Numerical, Equality.BIGGER, 6), //
		Balance_Pos("Pos. balance", "Filters variants on the balance of forward and backward reads at their position",
				FilterDataType.Double, FilterDataSource.RawData, FilterComparisonType.Numerical, Equality.BIGGER, 7), //
		/**
		 * Values above 1 are truncated to an int and turned into a probability with
		 * Utils.phredProbability before comparing.
		 */
		Quality("Quality", "<html>Filters variants on their quality.<br>Values below 1 are translated to percentages, "
				+ "above they are used as phred scores.</html>", FilterDataType.Double, FilterDataSource.RawData,
				FilterComparisonType.Numerical, Equality.BIGGER, 5), //
		Name("Name", "Filter variants by their name", FilterDataType.String, FilterDataSource.RawData,
				FilterComparisonType.Logical, Equality.BIGGER, 13),

		Genes("Genes count", "Filters variants on the amount of genes that are affected by it", FilterDataType.Integer,
				FilterDataSource.Annotation, FilterComparisonType.Numerical, Equality.BIGGER, 10), //
		GeneNames("Gene names",
				"<html>Filters variants by the name of genes they affect.<br>Use ? to "
						+ "check for interactions or add # in front of gene name to force exact matching.</html>",
				FilterDataType.String, FilterDataSource.Annotation, FilterComparisonType.Logical, Equality.EQUALS, 11),

		/**
		 * Parsed as an Integer, but isVariantValid compares the consequence severity held in
		 * doubleValue through compareDouble.
		 */
		Consequence("Type", "Filters variants on their predicted consequence", FilterDataType.Integer,
				FilterDataSource.Annotation, FilterComparisonType.Consequence, Equality.BIGGER, 22), //
		MAF("MAF", "Filters variants on the frequency at which it was observed in the general population",
				FilterDataType.Double, FilterDataSource.Annotation, FilterComparisonType.Numerical, Equality.SMALLER,
				24), //
		/**
		 * The stored intValue is an index into the reversed list from getConditions(Prediction),
		 * not a ConsensusConsequence ordinal.
		 */
		Prediction("Prediction", "Filters variants based on the prediction", FilterDataType.Other,
				FilterDataSource.Annotation, FilterComparisonType.Consequence, Equality.EQUALS, 25), //
		Known("Known", "Filters variants on their known status", FilterDataType.Other, FilterDataSource.Annotation,
				FilterComparisonType.Consequence, Equality.EQUALS, 20), //
		Id("ID", "ID contains", FilterDataType.String, FilterDataSource.Annotation, FilterComparisonType.Logical,
				Equality.EQUALS, 23), //

		/**
		 * intValue indexes VariantGensearch.MarkedType.values(), in the same order as
		 * getConditions(Known_type).
		 */
		Known_type("Local classification", "Locally known variant classification", FilterDataType.Other,
				FilterDataSource.Annotation, FilterComparisonType.Consequence, Equality.EQUALS, 21), //
		ExonDistance("Exon distance", "Filters variants on their position to the closest exon", FilterDataType.Integer,
				FilterDataSource.Annotation, FilterComparisonType.Numerical, Equality.SMALLER, 12), //
		Phenotype("Phenotype", "<html>Affected genes contain phenotype.<br>* = Any phenotype<br>hp:* = any phenotype from HPO<br>omim:* = any phenotype from OMIM<br>orphanet:* = any phenotype from orphanet</html>",
				FilterDataType.String, FilterDataSource.Annotation, FilterComparisonType.Logical, Equality.EQUALS, 53), //
		GeneFunction("Function", "Same as phenotype, but for ontologies and pathways associated with the gene",
				FilterDataType.String, FilterDataSource.Annotation, FilterComparisonType.Logical, Equality.EQUALS, 54), //
		Tissue("Expression", "Filter based on the expression profiles of the genes", FilterDataType.String,
				FilterDataSource.Annotation, FilterComparisonType.Logical, Equality.BIGGER, 52), //
		RoI("Region of interest", "Filters variants depending on if they are present or not on the defined RoIs",
				FilterDataType.Other, FilterDataSource.Annotation, FilterComparisonType.Logical, Equality.EQUALS, 50), //
		File("File", "Filters variants if they are present or not in a specified file containing variants",
				FilterDataType.File, FilterDataSource.Annotation, FilterComparisonType.Logical, Equality.EQUALS, 51);//

		private final String name;
		private final String description;
		private final int importance;
		private final FilterDataType dataType;
		private final FilterComparisonType comparison;
		private final FilterDataSource source;
		private final Equality defaultEquality;

		/**
		 * Argument order differs from field order: importance comes last in each constant.
		 */
		private FilterType(String name, String description, FilterDataType dataType, FilterDataSource source,
				FilterComparisonType comparison, Equality defaultEquality, int importance) {
			this.importance = importance;
			this.name = name;
			this.description = description;
			this.dataType = dataType;
			this.comparison = comparison;
			this.source = source;
			this.defaultEquality = defaultEquality;
		}

		public int getImportance() {
			return importance;
		}

		public String getName() {
			return name;
		}

		public String getDescription() {
			return description;
		}

		public FilterComparisonType getComparisonType() {
			return comparison;
		}

		public FilterDataSource getSource() {
			return source;
		}

		public Equality getDefaultEquality() {
			return defaultEquality;
		}

		/**
		 * Obtain the filter type from it's name
		 * 
		 * @param name
		 * @return
		 */
		public static FilterType fromName(String name) {
			// A null or empty name gives Invalid rather than throwing.
			if (name == null || name.isEmpty()) {
				return Invalid;
			}
			// Matches the Java constant name case-insensitively, not the display name, so "maf"
			// gives MAF while "Var. balance" matches nothing.
			for (FilterType type : FilterType.values()) {
				if (type.name().equalsIgnoreCase(name)) {
					return type;
				}
			}
			// Try for legacy id to name system
			int id = Utils.parseInt(name, -1);

			switch (id) {
			case 1:
				return Position;
			case 2:
				return Frequency;
			case 3:
				return Coverage;
			case 4:
				return Reads;
			case 5:
				return MAF;
			case 6:
				return Genes;
			case 7:
				return Consequence;
			case 8:
				return Known;
			case 9:
				return Balance;
			case 10:
				return Quality;
			case 11:
				return File;
			case 12:
				return ExonDistance;
			case 13:
				return Invalid;
			default:
				return Invalid;
			}
		}

		public FilterDataType getType() {
			return dataType;
		}

		public FilterDataSource getDataSource() {
			return source;
		}
	}

	/**
	 * Types of filter comparisons Numerical and logical refer to the
	 * VariantFilter Enum counterparts
	 */
	public enum Comparison {
		Numerical, Consequence, OneElementContain, MultiElementContain;
	}

	public enum FilterDataSource {
		Annotation, RawData, Other;
	}

	/**
	 * Regions of interest per chromosome, filled lazily by the RoI case of isVariantValid; setRoI
	 * and setActiveRoI clear it so lists built from an old collection or old active set are not
	 * reused.
	 */
	private final Map<Chromosome, List<RegionOfInterest<? extends Region>>> roiCache = new HashMap<Chromosome, List<RegionOfInterest<? extends Region>>>();

	/**
	 * The same constant reads differently per family: getComparisonName picks the numerical,
	 * consequence, logical or tissue label. For example BIGGER is "worse than" for consequences,
	 * "does not contain" for logical filters and "Higher than low" for tissue expression. FIVE and
	 * SIX only have tissue labels.
	 */
	public enum Equality {
		EQUALS(0, "equals", "equals", "contains", "Higher than medium"), //
		BIGGER(1, "bigger than", "worse than", "does not contain", "Higher than low"), //
		SMALLER(2, "smaller than", "better than", "", "Is expressed"), //
		NOT_EQUALS(3, "not equals", "not equals", "does not contain", "Lower than high"), //
		FIVE(4, "", "", "", "Lower than medium"), //
		SIX(5, "", "", "", "Not expressed"), //
		INVALID(6, "", "", "", "");

		public int id;
		public final String numerical;
		public final String consequence;
		public final String logical;
		public final String tissue;

		private Equality(int id, String nameNumerical, String nameConsequence, String nameLogical, String tissue) {
			this.id = id;
			this.numerical = nameNumerical;
			this.consequence = nameConsequence;
			this.logical = nameLogical;
			this.tissue = tissue;
		}

		public String getNumericalName() {
			return numerical;
		}

		public String getLogicalName() {
			return logical;
		}

		public String getConsequenceName() {
			return consequence;
		}

		public String getTissueName() {
			return tissue;
		}

		/**
		 * Linear search on id; an unmatched id returns INVALID.
		 */
		public static Equality getNumerical(int id) {
			for (Equality eq : Equality.values()) {
				if (id == eq.id) {
					return eq;
				}
			}
			return INVALID;
		}

		/**
		 * Maps 0 to CONTAINS and 1 to DOES_NOT_CONTAIN, which are the EQUALS and BIGGER constants;
		 * other ids give INVALID.
		 */
		public static Equality getLogical(int id) {
			switch (id) {
			case 0:
				return CONTAINS;
			case 1:
				return DOES_NOT_CONTAIN;
			default:
				return INVALID;
			}
		}

	}

	/**
	 * Logical filters reuse EQUALS and BIGGER to mean contains and does-not-contain, matching the
	 * logical labels of those two constants.
	 */
	public static final Equality CONTAINS = Equality.EQUALS;
	public static final Equality DOES_NOT_CONTAIN = Equality.BIGGER;

	/**
	 * Used both as the kind each FilterType requires and, through valueType, as the kind setValue
	 * actually managed to parse.
	 */
	private enum FilterDataType {
		Integer, Double, String, File, Other;
	}

	public enum FilterComparisonType {
		Numerical, Consequence, Logical,
	}

	/**
	 * One of the value holders are used, based on the type
	 */
	private FilterDataType valueType = FilterDataType.Other;
	/* Filter type */
	private FilterType type = FilterType.Invalid;
	/* The comparison between the type and the value */
	private Equality comparison = Equality.EQUALS;
	/* Actual parsable value of the filter */
	private String value = "";
	/**
	 * Search tokens from the last setValue call; only refreshed when the current type has String
	 * data.
	 */
	private String[] stringTokens = new String[0];
	/**
	 * Annotation ids parsed from the value; while empty, Phenotype and GeneFunction filters reject
	 * every variant.
	 */
	private AnnotationID[] phenotypeIDS = new AnnotationID[0];
	/* Int value if used */
	private int intValue;
	/* Double value if used */
	private double doubleValue;
	/* Variants file if used */
	private Variants variantsFile;
	/**
	 * BED regions loaded by loadFile; when non-null, the File case checks overlap with these
	 * instead of using variantsFile.
	 */
	private GenomicRegionStorage<BedRegion> regions;
	private RegionsOfInterestCollectionXML roi;
	/**
	 * When set, ExonDistance measures only against this gene instead of every gene at the variant.
	 */
	private Gene gene;
	private KnownVariants knownVariants;
	/**
	 * How far PhenotypeTools.getNeighbours expands gene lists for the GeneNames, Phenotype and
	 * GeneFunction filters; 0 by default.
	 */
	private int interactionSteps = 0;

	/**
	 * roi may be null: the RoI filter then passes every variant, and checkExonDistance falls back
	 * to the gene's own transcripts.
	 */
	public VariantFilter(RegionsOfInterestCollectionXML roi, KnownVariants knownVariants, Chromosome chromosome) {

		this.roi = roi;
		this.chromosome = chromosome;
		this.knownVariants = knownVariants;
	}

	public VariantFilter(KnownVariants knownVariants, Chromosome chromosome) {
		this(null, knownVariants, chromosome);
	}

	public void setRoI(RegionsOfInterestCollectionXML roi) {
		this.roi = roi;
		roiCache.clear();
	}

	/**
	 * Whether a filter type is available in the given environment
	 * 
	 * @return
	 */
	public static boolean isFilterAvailable(FilterType type, VisualVariantFilter.FilterEnvironment environment,
			boolean advanced, boolean experimental) {
		// Check for comparisons
		if (environment == VisualVariantFilter.FilterEnvironment.Comparator) {
			// In the comparator every raw read metric is excluded; only Position and Name remain
			// from the raw-data types.
			final EnumSet<FilterType> notAvailable = EnumSet.of(FilterType.Balance, FilterType.Coverage,
					FilterType.Frequency, FilterType.Quality, FilterType.Reads, FilterType.Balance_Pos);

			if (notAvailable.contains(type)) {
				return false;
			}
		}
		// This check runs after the comparator exclusions, so RoI is hidden only in the viewer and
		// Name appears only with experimental enabled.
		if (type == FilterType.RoI) {
			// Not available in the viewer
			return environment != VisualVariantFilter.FilterEnvironment.Viewer;
		}
		if (type == FilterType.Name) {
			// Experimental feature
			return experimental;
		}
		return true;
	}

	/**
	 * Whether this filter works on the basic raw variant data
	 * 
	 * @return
	 */
	public boolean isBasicFilter() {
		// Covers the RawData-source types except Name.
		return type == FilterType.Position || type == FilterType.Frequency || type == FilterType.Coverage
				|| type == FilterType.Reads || type == FilterType.Balance || type == FilterType.Balance_Pos
				|| type == FilterType.Quality;
	}

	/**
	 * Whether the user typed valid values into the filter
	 * 
	 * @return
	 */
	public boolean isValid() {
		// Compares the kind the type needs with what setValue parsed; for example Coverage set to
		// "abc" leaves valueType Other, so isValid is false and isVariantValid rejects every
		// variant.
		FilterDataType required = type.getType();

		switch (required) {
		case Integer:
			return valueType == FilterDataType.Integer;
		case Double:
			// Allow integers to double
			return valueType == FilterDataType.Double || valueType == FilterDataType.Integer;
		case String:
		case File:
		case Other:
			return true;
		default:
			// Invalid type
			return false;
		}
	}

	/**
	 * Filters that need to have a gene selected
	 * 
	 * @return
	 */
	public boolean needsGene() {
		// Only ExonDistance reports needing a gene, matching the gene field checked in that case.
		if (type == FilterType.ExonDistance) {
			return true;
		}
		return false;
	}

	/**
	 * Check if a variant passes
	 * 
	 * @param var
	 * @param chromosome
	 * @return True if the variant is valid and should pass
	 */
	public boolean isVariantValid(VariantGensearch var, Chromosome chromosome) {
		// An invalid filter rejects rather than passes, unlike the Invalid type below, which
		// passes.
		if (!isValid()) {
			return false;
		}

		switch (type) {

		case Position:
			// The filter value is one higher than the stored position: value 100 with EQUALS
			// matches a variant whose getPosition() is 99.
			return compareInt(var.getPosition(), intValue - 1);

		case Frequency:
			return compareDouble(var.getFrequency(), doubleValue);

		case Coverage:
			// Coverage and Reads read index 0 of the variant's per-sample values.
			return compareInt(var.getCoverage(0), intValue);

		case Reads:
			return compareInt(var.getReads(0), intValue);

		case MAF:
			// Variants whose known status is 0 pass, so a MAF limit only removes variants with a
			// recorded status.
			if (var.getKnownStatus() == 0) {
				// Always parse unknown variants
				return true;
			}
			return compareDouble(var.getMinorAlleleFrequency(), doubleValue);

		case Genes:
			return compareInt(var.getGenesCount(), intValue);

		case Consequence:
			// doubleValue holds the severity chosen in setValue or setInteger; a missing or
			// UNCHECKED worst consequence passes.
			if (var.getWorstConsequence() != null
					&& var.getWorstConsequence().getType() != VariantTools.ConsequenceType.UNCHECKED) {
				// Consequences that aren't checked can always pass
				return compareDouble(var.getWorstConsequence().getType().severity, doubleValue);
			} else {
				return true;
			}

		// Encodes the variant in the order of getConditions(Known): 0 unchecked, 1 locally known,
		// 2 non-empty ID, 3 empty ID.
		case Known: {
			int variantValue = 0;
			if (var.isLocalyKnown()) {
				variantValue = 1;
			} else if (var.getID() != null) {
				if (var.getID().isEmpty()) {
					variantValue = 3;
				} else {
					variantValue = 2;
				}
			}

			// An unchecked variant passes whenever the chosen option is above 1; for example
			// option 3 with EQUALS still lets a variant with value 0 through.
			if (variantValue == 0 && intValue > 1) {
				return true;
			} else {
				return compareInt(variantValue, intValue);
			}
		}
		// A variant with a null ID passes; "*" asks whether the ID is non-empty, and other values
		// look for any token as a substring of the ID.
		case Id: {

			if (var.getID() == null) {
				// Always parse
				return true;
			} else if (value.equals("*")) {
				if (var.getID().isEmpty()) {
					return comparison != CONTAINS;
				} else {
					return comparison == CONTAINS;
				}
			}

			// Reached only with a non-null ID; an empty value then rejects whatever the
			// comparison.
			if (value.isEmpty()) {
				return false;
			}

			String[] tokens = stringTokens;
			boolean found = false;
			for (int i = 0; i < tokens.length && !found; i++) {
				if (var.getID().contains(tokens[i])) {
					found = true;
				}
			}

			if (comparison == CONTAINS) {
				return found;
			} else {
				return !found;
			}
		}
		// Without known variants nothing can be classified, so every variant passes.
		case Known_type: {
			if (knownVariants == null) {
				return true;
			}

			// A variant that is not locally known keeps NotMarked; otherwise it takes the worst
			// type among its matching local records.
			VariantGensearch.MarkedType type = VariantGensearch.MarkedType.NotMarked;
			if (var.isLocalyKnown()) {
				List<VariantStored> localVariants = VariantTools.getLocalVariantsFor(knownVariants, var, null);
				type = VariantTools.getWorstType(localVariants);
			}

			VariantGensearch.MarkedType comparingType = VariantGensearch.MarkedType.values()[intValue];
			// EQUALS and NOT_EQUALS compare identity through id; the other comparisons order types
			// by severeness.
			if (comparison == Equality.EQUALS || comparison == Equality.NOT_EQUALS) {
				return compareInt(type.id, comparingType.id);
			} else {
				// By severeness comparison
				return compareInt(type.severeness, comparingType.severeness);
			}
		}

		// With no fixed gene, the variant passes if any of its genes passes, and fails when it has
		// no genes at all.
		case ExonDistance:
			// if there is a gene, only compare for that, else, compare for each
			if (gene != null) {
				return checkExonDistance(var, gene, false);
			} else {
				List<Gene> genes = new ArrayList<Gene>();
				for (int i = 0; i < var.getGenesCount(); i++) {
					genes.add(var.getGene(i));
				}
				// A gene without transcripts passes the variant at once; the per-gene check also
				// accepts invisible protein transcripts.
				for (Gene gene : genes) {
					// If there are no transcripts, skip out
					if (gene.getTranscripts() == 0) {
						return true;
					} else if (checkExonDistance(var, gene, true)) {
						return true;
					}
				}
				// If ever false, distance is too large for all genes, and thus
				// too large for the variant
				return false;
			}

		case Prediction: {
			// getConditions(Prediction) lists consequences in reverse, so the index is flipped:
			// with five values, choice 0 becomes ordinal 4 and choice 4 becomes ordinal 0.
			int predictionUser = ConsensusConsequence.values().length - 1 - intValue;
			// Mismatch catcher
			if (var.getPrediction() == ConsensusConsequence.Unchecked
					&& predictionUser != ConsensusConsequence.Unchecked.ordinal()) {
				return true;
			}
			int prediction = var.getPrediction().ordinal();
			return compareInt(prediction, predictionUser);
		}

		// Matches against the lowercased simple name from HGVSDNA; the variant name must contain
		// at least one token for CONTAINS.
		case Name: {

			boolean found = false;
			String name = HGVSDNA.getSimpleVariantName(var).toLowerCase();
			for (String token : stringTokens) {
				// A leading # asks for an exact whole-name match; a lone "#" is too short and is
				// treated as a plain substring.
				boolean needFull = token.length() > 1 && token.charAt(0) == GENE_FULL_TOKEN;
				if (needFull) {
					token = token.substring(1);
				}

				if (needFull) {
					if (name.equalsIgnoreCase(token)) {
						found = true;
						break;
					}
				} else {
					if (name.contains(token.toLowerCase())) {
						found = true;
						break;
					}
				}
			}

			if (comparison == CONTAINS) {
				return found;
			} else {
				return !found;
			}
		}
		case Balance:
			double balance = var.getBalance();
			return compareDouble(balance, doubleValue);
		case Balance_Pos:
			double balancePos = var.getPositionBalance();

			return compareDouble(balancePos, doubleValue);
		case Quality:
			// Above 1 the value is a phred score, truncated to an int, so 20.7 is treated as 20;
			// at or below 1 it is compared directly as a probability.
			if (doubleValue > 1) {
				double compareValue = Utils.phredProbability((int) doubleValue);
				return compareDouble(var.getQuality(), compareValue);
			} else {
				return compareDouble(var.getQuality(), doubleValue);
			}
		case File:
			// Called on every check, but loadFile only reads the file while nothing is loaded yet.
			loadFile();
			// BED mode checks overlap over position to position plus length; comparisons other
			// than CONTAINS and DOES_NOT_CONTAIN fall through to the final false.
			if (regions != null && chromosome != null) {
				List<BedRegion> elements = regions.getRegions(chromosome, var.getPosition(),
						var.getPosition() + var.getLength());

				if (comparison == CONTAINS) {
					return !elements.isEmpty();
				} else if (comparison == DOES_NOT_CONTAIN) {
					return elements.isEmpty();
				}
			} else if (variantsFile != null) {
				// A match needs the same position and equal getReference and getReality strings;
				// the first match decides the result.
				List<VariantGensearch> vars = variantsFile.getRegion(var.getPosition(), var.getPosition());
				for (VariantGensearch variant : vars) {
					if (variant.getReference().equals(var.getReference())
							&& variant.getReality().equals(var.getReality())) {
						if (comparison == CONTAINS) {
							return true;
						} else if (comparison == DOES_NOT_CONTAIN) {
							return false;
						}
					}
				}
				if (comparison == CONTAINS) {
					return false;
				} else if (comparison == DOES_NOT_CONTAIN) {
					return true;
				}
			}

			return false;
		case Phenotype:
			// Passes when a phenotype is found under CONTAINS, or when none is found under any
			// other comparison; the search stops at the first gene carrying any of the ids.
			if (phenotypeIDS.length != 0) {
				List<Gene> genes = var.getBestGenes();
				genes = PhenotypeTools.getNeighbours(genes, interactionSteps);
				boolean found = false;
				for (AnnotationID phenotypeID : phenotypeIDS) {
					for (Gene gene : genes) {
						if (gene.hasPhenotype(phenotypeID)) {
							found = true;
							break;
						}
					}
					if (found) {
						break;
					}
				}

				if (!found && comparison == CONTAINS) {
					return false;
				} else if (found && comparison != CONTAINS) {
					return false;
				}

				return true;
			}
			return false;
		case GeneFunction:
			// Same rule as Phenotype, but tested with hasFunction, and the outer loop keeps
			// running after a hit.
			if (phenotypeIDS.length != 0) {
				List<Gene> genes = var.getBestGenes();
				genes = PhenotypeTools.getNeighbours(genes, interactionSteps);
				boolean found = false;
				for (AnnotationID phenotypeID : phenotypeIDS) {
					for (Gene gene : genes) {
						if (gene.hasFunction(phenotypeID)) {
							found = true;
							break;
						}
					}
				}

				if (!found && comparison == CONTAINS) {
					return false;
				} else if (found && comparison != CONTAINS) {
					return false;
				}

				return true;
			}
			return false;
		// For each token, gene and expressed tissue, the level counts only when the tissue or its
		// parent name contains the token ("*" matches all), and stays null otherwise.
		case Tissue: {

			List<Gene> genes = var.getBestGenes();

			boolean found = false;
			for (String token : stringTokens) {
				token = token.toLowerCase();
				for (Gene gene : genes) {
					for (TissueExpression tissue : gene.getExpressedTissues()) {
						ProteinAtlasLevel level = null;
						if (token.equals("*") || tissue.getLowercaseName().contains(token)) {
							// Any tissue, just compare it
							level = tissue.getLevel();
						} else {
							if (tissue.getParent().getLowercaseName().contains(token)) {
								level = tissue.getLevel();
							}
						}

						// Each Equality uses its tissue label. BIGGER needs high or medium, EQUALS
						// needs high, and SMALLER needs a level other than not detected, unknown
						// or null. FIVE needs anything below medium, and SIX needs not detected,
						// unknown or null. The first tissue that meets the condition passes the
						// variant.
						switch (comparison) {
						case BIGGER:
							// Higher than low
							// evidence
							if (level == ProteinAtlasLevel.High || level == ProteinAtlasLevel.Medium) {
								return true;
							}
							break;
						case EQUALS:
							if (level == ProteinAtlasLevel.High) {
								return true;
							}
							break;
						case NOT_EQUALS:
							if (level == ProteinAtlasLevel.High && level != null) {
								break;
							} else {
								return true;
							}
						case SMALLER:
							if (level == ProteinAtlasLevel.NotDetected || level == ProteinAtlasLevel.Unknown
									|| level == null) {
								break;
							} else {
								return true;
							}
						case FIVE:
							if (level != ProteinAtlasLevel.High && level != ProteinAtlasLevel.Medium
									|| level == null) {
								return true;
							}
							break;
						case SIX:
							if (level == ProteinAtlasLevel.NotDetected || level == ProteinAtlasLevel.Unknown
									|| level == null) {
								return true;
							} else {
								break;
							}
						default:
							break;
						}
						// Set once any tissue has been examined without passing, which makes the
						// result false below.
						found = true;
					}
				}
			}

			// When no tissue was examined at all (no tokens, genes or expressed tissues), only the
			// "lower than" and "not expressed" comparisons pass.
			if (found) {
				return false;
			} else {
				return comparison == Equality.NOT_EQUALS || comparison == Equality.FIVE
						|| comparison == Equality.SIX;
			}
		}

		case GeneNames: {

			// An empty value rejects every variant; "*" asks whether any gene is affected, and "?"
			// asks whether the best genes have any interactions in total.
			if (value.isEmpty()) {
				return false;
			} else if (value.equals("*")) {
				if (var.getGenesCount() > 0) {
					return comparison == CONTAINS;
				} else {
					return comparison != CONTAINS;
				}
			} else if (value.equals("?")) {
				int interacting = 0;
				for (Gene gene : var.getBestGenes()) {
					interacting += gene.getInteractionsCount();
				}

				if (comparison == CONTAINS) {
					return interacting > 0;
				} else {
					return interacting <= 0;
				}
			}
			boolean found = false;
			// With interaction steps the best genes are expanded through their neighbours; without
			// them, every gene of the variant is searched.
			List<Gene> genes = interactionSteps > 0 ? var.getBestGenes() : var.getGenes();
			genes = PhenotypeTools.getNeighbours(genes, interactionSteps);

			for (int i = 0; i < stringTokens.length && !found; i++) {
				String token = stringTokens[i];
				// A leading # asks for an exact name match; the token and gene names are
				// lowercased before isGeneNameMatching compares them.
				boolean needFull = token.length() > 1 && token.charAt(0) == GENE_FULL_TOKEN;
				if (needFull) {
					token = token.substring(1);
				}
				token = token.toLowerCase();
				for (Gene gene : genes) {
					String name = gene.getName().toLowerCase();

					if (isGeneNameMatching(name, token, needFull)) {
						found = true;
						break;
					}
				}
			}

			if (comparison == CONTAINS) {
				return found;
			} else {
				return !found;
			}
		}
		case RoI:
			// The checks use the chromosome passed in; without a collection, or on the fake
			// chromosome, every variant passes.
			if (roi != null && chromosome != null && chromosome != Chromosome.FAKE_CHROMOSOME) {
				// First use per chromosome fetches the variant-type regions restricted to
				// activeRegions and keeps them until the cache is cleared.
				if (!roiCache.containsKey(chromosome)) {
					roiCache.put(chromosome, roi.getRegionsOnChromosome(chromosome,
							RegionGroupContainer.RoIType.Variants, activeRegions));
				}
				List<RegionOfInterest<? extends Region>> regions = roiCache.get(chromosome);
				if (regions != null) {
					// Compare to roi
					for (RegionOfInterest<? extends Region> region : regions) {
						// A deletion spans position to position plus length; any other variant is
						// treated as a single position.
						int start = var.getPosition();
						int stop = start;
						if (var.isDeletion()) {
							stop = start + var.getLength();
						}
						if (region.isOverlapping(start, stop)) {
							if (comparison == CONTAINS) {
								return true;
							} else {
								return false;
							}
						}
					}
				}

				// No overlapping region: CONTAINS fails, and any other comparison passes.
				if (comparison == CONTAINS) {
					return false;
				} else {
					return true;
				}
			} else {
				// No way of filtering
				return true;
			}
		case Invalid:
			// Invalid filter type
			return true;
		}
		return false;
	}

	/**
	 * Callers lowercase both sides for the substring case, so together with equalsIgnoreCase the
	 * match ignores case either way.
	 */
	private boolean isGeneNameMatching(String name, String search, boolean full) {
		if (full) {
			return name.equalsIgnoreCase(search);
		} else {
			return name.contains(search);
		}
	}

	/**
	 * Check if a variant complies with a distance to an exon. By default, only
	 * uses visible transcripts.
	 * 
	 * @param var
	 * @param gene
	 * @return
	 */
	private boolean checkExonDistance(final VariantGensearch var, Gene gene, boolean acceptInvisible) {

		// If no transcript is found, the distance stays Integer.MAX_VALUE, so a SMALLER limit
		// fails and BIGGER passes.
		int minDistance = Integer.MAX_VALUE;

		List<Transcript> transcripts = new ArrayList<Transcript>();
		// Default transcripts from the region collection take precedence; the gene's own
		// transcripts are used only when that list is empty.
		if (roi != null) {
			transcripts = roi.getDefaultTranscript(gene, activeRegions);
		}

		if (transcripts.isEmpty()) {
			for (int i = 0; i < gene.getTranscripts(); i++) {
				Transcript transcript = gene.getTranscript(i);
				// Visible transcripts are always used; protein transcripts are added only when
				// acceptInvisible is set.
				if ((acceptInvisible && transcript.getType() == Transcript.Type.Protein) || transcript.isVisible()) {
					transcripts.add(transcript);
				}
			}
		}
		for (Transcript transcript : transcripts) {
			// The loop stops once an exon overlaps, since no smaller distance exists.
			for (int loop = 0; loop < transcript.getExons() && minDistance != 0; loop++) {
				Exon exon = transcript.getExon(loop);
				int start = var.getPosition();
				int stop = start;
				if (var.isDeletion()) {
					stop = start + var.getLength();
				}
				if (exon.isOverlapping(start, stop)) {
					minDistance = 0;
				} else {
					// Takes the smallest gap between either variant end and either exon end; for
					// exon 100 to 200 and a point variant at 250, the gaps are 150, 150, 50 and
					// 50, giving 50.
					minDistance = Math.min(minDistance, Math.abs(exon.getStart() - start));
					minDistance = Math.min(minDistance, Math.abs(exon.getStart() - stop));
					minDistance = Math.min(minDistance, Math.abs(start - exon.getStop()));
					minDistance = Math.min(minDistance, Math.abs(stop - exon.getStop()));
				}
			}
		}
		// If ever false, distance is too large for all genes, and thus too
		// large for the variant
		return compareInt(minDistance, intValue);
	}

	/**
	 * Compare the entered value to the variant value and return whether it is
	 * valid
	 * 
	 * @param variantValue
	 * @return
	 */
	private boolean compareDouble(double variantValue, double filterValue) {
		// Only values parsed as doubles, or Consequence filters whose severity is stored in
		// doubleValue, can be compared; anything else rejects.
		if (valueType != FilterDataType.Double && getType() != FilterType.Consequence) {
			/* Assume non-comparable filter */
			return false;
		}

		// Values above 1 are read as percentages for every double filter: MAF 5 becomes 0.05,
		// while 0.05 stays as it is.
		if (filterValue > 1) {
			// Translate percentages
			filterValue = filterValue / 100.0;
		}
		switch (comparison) {
		case EQUALS:
			return Math.abs(variantValue - filterValue) < DOUBLE_EQUALITY;
		case BIGGER:
			return variantValue > filterValue;
		case SMALLER:
			return variantValue < filterValue;
		case NOT_EQUALS:
			return Math.abs(variantValue - filterValue) > DOUBLE_EQUALITY;
		case INVALID:
		default:
			return false;
		}
	}

	/**
	 * Compare the entered value to the variant value and return whether it is
	 * valid
	 * 
	 * @param left
	 * @return
	 */
	private boolean compareInt(int left, int right) {
		// Integer and Other values are compared; a Double or String value rejects.
		if (valueType != FilterDataType.Integer) {
			/* Other cannot be compared */
			if (valueType != FilterDataType.Other) {
				return false;
			}
		}
		switch (comparison) {
		case EQUALS:
			return left == right;
		case BIGGER:
			return left > right;
		case SMALLER:
			return left < right;
		case NOT_EQUALS:
			return left != right;
		case INVALID:
		default:
			return false;
		}

	}

	/**
	 * Sets a gene to be used in the filter. If not null it will fix this gene
	 * for comparison otherwise if will perform the comparison with all genes at
	 * the variant location
	 * 
	 * @param gene
	 */
	public void setGene(Gene gene) {
		this.gene = gene;
	}

	/**
	 * Sets the filter type
	 * 
	 * @param type
	 */
	public void setType(FilterType type) {
		// Resets the comparison to the type's default but does not reparse the value, so setValue
		// should follow.
		this.type = type;
		this.setComparison(type.getDefaultEquality());
	}

	/**
	 * Sets an int value on the filter
	 * 
	 * @param value
	 */
	public void setInteger(int value) {
		// For Consequence the argument is an index into ConsequenceType.values(), in the order of
		// getConditions, and is replaced by that type's code, with its severity stored in
		// doubleValue; an index outside values() throws.
		this.intValue = value;
		this.value = value + "";
		this.valueType = FilterDataType.Integer;
		if (this.getType() == FilterType.Consequence) {
			VariantTools.ConsequenceType type = VariantTools.ConsequenceType.values()[intValue];
			doubleValue = type.severity;
			intValue = type.type;
			this.value = intValue + "";
		}
	}

	/**
	 * Loads the bed or variants file named by the value
	 */
	private void loadFile() {
		// A path ending in .bed, in any case, is read once into permissive region storage, keyed
		// by each region group's chromosome.
		if (value.toLowerCase().endsWith(".bed")) {
			if (regions == null) {
				BedRegionReader reader = new BedRegionReader(new File(value));
				regions = new GenomicRegionStoragePermissive<BedRegion>();
				for (int i = 0; i < reader.getRegions(); i++) {
					BedRegionGroup group = reader.getRegion(i);
					for (int loop = 0; loop < group.getSubregionCount(); loop++) {
						BedRegion region = group.getSubregion(loop);
						regions.addRegion(group.getChromosome(), region.getStart(), region.getStop(), region);
					}
				}
			}
		} else if (variantsFile == null && new File(value).exists()) {
			// Clearing regions makes the File case take the variants-file branch.
			regions = null;
			try {
				Chromosome tempChromosomes = chromosome;
				if (tempChromosomes == null) {
					tempChromosomes = Chromosome.FAKE_CHROMOSOME;
				}
				// Uses the field chromosome, or the fake chromosome when none is set; an
				// IOException is logged and leaves no file loaded.
				variantsFile = Variants.createFromFile(value, tempChromosomes, 0, null);
			} catch (IOException e) {
				Utils.logException(e);
				variantsFile = null;
			}
			if (variantsFile != null) {
				variantsFile.load();
			}
		}
	}

	/**
	 * Sets the value for the filter
	 * 
	 * @param value
	 */
	public void setValue(String value) {
		// Remove spaces at the front and end
		this.value = value.trim();
		// Any previously opened variants file is closed before the new value takes effect, and for
		// File filters the loaded regions are dropped so the next check reads the new path.
		if (variantsFile != null) {
			variantsFile.close();
			variantsFile = null;
		}
		if (this.getType() == FilterType.File) {
			variantsFile = null;
			regions = null;
		}
		// Tokens and annotation ids are built only for String-data types.
		if (getType().getType() == FilterDataType.String) {
			stringTokens = Utils.tokenizeWithQuotes(value);
			phenotypeIDS = AnnotationIDFactory.getIds(value);
		}

		value = value.trim();
		if (!value.isEmpty()) {
			// A percent sign is removed, so "12%" becomes 12, which compareDouble then reads as
			// 0.12.
			value = value.replace("%", "");
			if (type.getType() == FilterDataType.Integer) {
				try {
					// Strip thousands separators
					value = value.replaceAll(",", "");
					value = value.replaceAll("'", "");
					intValue = Integer.parseInt(value);
					valueType = FilterDataType.Integer;
					// A typed Consequence number goes through getConsequence rather than the
					// values() index that setInteger uses.
					if (getType() == FilterType.Consequence) {
						VariantTools.ConsequenceType type = VariantTools.ConsequenceType.getConsequence(intValue);
						doubleValue = type.severity;
						intValue = type.type;
						this.value = intValue + "";
					}
					return;
				} catch (NumberFormatException e) {
				}
			} else if (type.getType() == FilterDataType.Double) {
				try {
					doubleValue = Double.parseDouble(value);
					valueType = FilterDataType.Double;
					return;
				} catch (NumberFormatException e) {

					// Swap the decimal separator and retry
					if (value.contains(",") || value.contains(".")) {
						if (value.contains(",")) {
							value = value.replace(",", ".");
						} else if (value.contains(".")) {
							value = value.replace(".", ",");
						}
						try {
							doubleValue = Double.parseDouble(value);
							valueType = FilterDataType.Double;
							return;
						} catch (NumberFormatException e1) {
							// do nothing
						}
					}
				}
			}
		}
		// Text that was not parsed, and every String, File or Other value, ends here as Other,
		// which isValid refuses for numeric types.
		valueType = FilterDataType.Other;
	}

	/**
	 * Obtain the type of the current filter
	 * 
	 * @return
	 */
	public FilterType getType() {
		return type;
	}

	/**
	 * Sets the comparison between the filter and the value to be compared
	 * 
	 * @param comparison
	 */
	public void setComparison(Equality comparison) {
		this.comparison = comparison;
	}

	/**
	 * The current comparison between filter and value
	 * 
	 * @return
	 */
	public Equality getComparison() {
		return comparison;
	}

	/**
	 * The value that the filter has internally. For human readable value use
	 * #getUserValue()
	 * 
	 * @return
	 */
	public String getValue() {
		return value;
	}

	/**
	 * The human readable value of the filter
	 * 
	 * @return
	 */
	public String getUserValue() {
		// The option types store an index into getConditions, so the readable value is looked up
		// by intValue; RoI lists the active region names instead.
		if (getType() == FilterType.Consequence) {
			String[] conditionsUser = getConditions(FilterType.Consequence);
			return conditionsUser[intValue];
		} else if (getType() == FilterType.Known) {
			String[] conditionsUser = getConditions(FilterType.Known);
			return conditionsUser[intValue];
		} else if (getType() == FilterType.Prediction) {
			String[] conditionsUser = getConditions(FilterType.Prediction);
			return conditionsUser[intValue];
		} else if (getType() == FilterType.RoI) {
			StringBuilder builder = new StringBuilder();
			for (String gene : roi.getRegionNamesOnChromosome(Chromosome.FAKE_CHROMOSOME, activeRegions)) {
				builder.append(gene + " ");
			}
			return builder.toString();
		} else if (getType() == FilterType.Known_type) {
			String[] conditionsUser = getConditions(FilterType.Known_type);
			return conditionsUser[intValue];
		}
		return value;
	}

	/**
	 * The position of each string is the intValue that the filter stores for that option.
	 */
	public static String[] getConditions(FilterType type) {
		if (type == FilterType.Known) {
			return new String[] { "Unchecked", "Locally known", "Known", "Unknown" };
		} else if (type == FilterType.Known_type) {
			String[] names = new String[VariantGensearch.MarkedType.values().length];
			int index = 0;
			for (VariantGensearch.MarkedType markedType : VariantGensearch.MarkedType.values()) {
				names[index++] = markedType.name;
			}
			return names;
		} else if (type == FilterType.Prediction) {
			ConsensusConsequence[] consequences = ConsensusConsequence.values();
			String[] consequenceName = new String[consequences.length];
			for (int i = 0; i < consequences.length; i++) {
				// Filled back to front, so the last ConsensusConsequence appears first; the
				// Prediction case flips the index back.
				consequenceName[consequences.length - 1 - i] = consequences[i].name();
			}
			return consequenceName;
		} else if (type == FilterType.Consequence) {
			// The last ConsequenceType value is left out of the selectable options.
			String[] consequences = new String[VariantTools.ConsequenceType.values().length - 1];
			for (int i = 0; i < consequences.length; i++) {
				consequences[i] = VariantTools.ConsequenceType.values()[i].getName();
			}
			return consequences;
		}
		return new String[] {};
	}

	public void setChromosome(Chromosome chromosome) {
		this.chromosome = chromosome;
	}

	/**
	 * Sets the known variants, if known filter
	 * 
	 * @param known
	 */
	public void setKnownVariants(KnownVariants known) {
		this.knownVariants = known;

	}

	public String getComparisonName() {
		Equality equality = getComparison();
		// Tissue is tested before the family checks because its labels differ from the logical
		// labels its family would pick.
		if (getType() == FilterType.Tissue) {
			return equality.getTissueName();
		} else if (getType().getComparisonType() == FilterComparisonType.Numerical) {
			return equality.getNumericalName();
		} else if (getType().getComparisonType() == FilterComparisonType.Logical) {
			return equality.getLogicalName();
		} else if (getType().getComparisonType() == FilterComparisonType.Consequence) {
			return equality.getConsequenceName();
		}
		return "";
	}

	public boolean showFileChooser() {
		return getType() == FilterType.File;
	}

	public boolean showAnnotationAdderButton() {
		return getType() == FilterType.Phenotype || getType() == FilterType.GeneFunction
				|| getType() == FilterType.Tissue;
	}

	/**
	 * Whether or not to use numerical conditions. Else we use logical
	 * conditions.
	 * 
	 * @return
	 */
	public boolean usesNumericalConditions() {
		// Tissue is not listed here although its family is Logical.
		return getType() != FilterType.File && getType() != FilterType.RoI && getType() != FilterType.Phenotype
				&& getType() != FilterType.GeneFunction && getType() != FilterType.GeneNames
				&& getType() != FilterType.Id && getType() != FilterType.Name;
	}

	public void setActiveRoI(Set<String> activeRegions) {
		this.activeRegions = activeRegions;
		roiCache.clear();
	}

	/**
	 * The types whose gene lists are expanded by interactionSteps.
	 */
	public boolean canUseInteractome() {
		return getType() == FilterType.GeneFunction || getType() == FilterType.Phenotype
				|| getType() == FilterType.GeneNames;
	}

	@Override
	public VariantFilter clone() {
		// Shares the same roi, gene, arrays and active set objects with this filter; variantsFile
		// and regions are not carried over, so the clone loads its own file, and it starts with an
		// empty roiCache.
		VariantFilter clone = new VariantFilter(knownVariants, chromosome);
		clone.valueType = this.valueType;
		clone.value = this.value;
		clone.type = this.type;
		clone.intValue = this.intValue;
		clone.gene = this.gene;
		clone.doubleValue = this.doubleValue;
		clone.comparison = this.comparison;
		clone.roi = this.roi;
		clone.phenotypeIDS = this.phenotypeIDS;
		clone.stringTokens = this.stringTokens;
		clone.activeRegions = this.activeRegions;
		clone.interactionSteps = this.interactionSteps;
		return clone;

	}

	@Override
	public int hashCode() {
		// Hashes the same fields that equals compares.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((comparison == null) ? 0 : comparison.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		result = prime * result + ((variantsFile == null) ? 0 : variantsFile.hashCode());
		result = prime * result + interactionSteps;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		VariantFilter other = (VariantFilter) obj;
		// Equality covers comparison, type, value text, variants file and interaction steps only;
		// filters that differ only in gene, chromosome or regions compare equal.
		if (comparison != other.comparison)
			return false;
		if (type != other.type)
			return false;
		if (value == null) {
			if (other.value != null)
				return false;
		} else if (!value.equals(other.value))
			return false;
		if (variantsFile == null) {
			if (other.variantsFile != null)
				return false;
		} else if (!variantsFile.equals(other.variantsFile))
			return false;
		if (interactionSteps != other.interactionSteps)
			return false;
		return true;
	}

	public int getInteractionSteps() {
		return interactionSteps;
	}

	public void setInteractionSteps(int interactionSteps) {
		this.interactionSteps = interactionSteps;
	}

	@Override
	public String toString() {
		// Returns the display name, not the Java constant name.
		return getType().name;
	}

}
