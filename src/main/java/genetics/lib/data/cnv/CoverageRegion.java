/*
 * Holds one copy-number call on a chromosome: statistics comparing sample coverage with a
 * reference, set from outside through setters, plus linked genes, alignments and per-position
 * values. Its type, name and colour are not stored but derived on every call from the difference
 * ratio, so changing the difference changes all three. The CSV and BED writers read these values
 * to export the region.
 */
package genetics.lib.data.cnv;

import genetics.apps.framework.data.internal.patients.ngs.ReferenceAlignment;
import genetics.lib.data.genes.Gene;
import genetics.lib.data.roi.Region;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.tools.Colors;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CoverageRegion extends Region {
	public enum Type {
		Unknown("Unknown"),
		HeteroZygoteDeletion("Deletion (heterozygous)"),
		HomozygoteDeletion("Deletion (homozygous)"),
		HeteroZygoteDuplication("Duplication (heterozygous)"),
		HomozygoteDuplication("Duplication (homozygous)");

		public String name;

		Type(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}
	
	private final Chromosome chromosome;
	private double difference;
	private double maxDifference;
	private double minDifference;
	private double foldChange;
	private double maxfoldChange;
	private double minFoldChange;
	private int minCoverage;
	private int maxCoverage;
	private double averageCoverageRef;
	private double averageCoverageOther;
	private double pValue;
	private int referenceMinCoverage;
	private int referenceMaxCoverage;
	private int referenceAverageCoverage;
	/**
	 * Stays -1 until setOriginalRegionLength is called.
	 */
	private int originalRegionLength = -1;
	private List<Gene> affectedGenes = new ArrayList<Gene>();
	/**
	 * Null means the region lies on no region of interest, which is what isOnRoI tests.
	 */
	private String roiName = null;

	private List<ReferenceAlignment> referenceAlignments = new ArrayList<ReferenceAlignment>();
	private List<ReferenceAlignment> sampleAlignments = new ArrayList<ReferenceAlignment>();

	private double[] referenceValues;
	private double[] sampleValues;
	
	/**
	 * Starts as NotMarked until setMarkedType changes it.
	 */
	private VariantGensearch.MarkedType type = VariantGensearch.MarkedType.NotMarked;
	
	/**
	 * Heterozygous deletions and duplications share this colour, homozygous calls of both kinds
	 * share the next one, and Unknown gets none.
	 */
	public static final Color HeterozygousColor = Colors.createDarkerColor(Colors.ORANGE,0.5);
	public static final Color HomozygousColor 	= Colors.createDarkerColor(Color.RED,0.5);
	
	
	
	public CoverageRegion(Chromosome chromosome, int start, int stop) {
		super(start, stop);
		this.chromosome = chromosome;
	}
	
	public double getDifference() {
		return difference;
	}
	
	/**
	 * Turns the ratio into a signed relative change: a difference of 0.6 gives -0.4 and 1.3 gives
	 * 0.3. Both branches equal difference minus one.
	 */
	public double getDifferencePercentage() {
		if(getDifference() < 1.0) {
			return -(1.0-getDifference());
		}else {
			return getDifference()-1.0;
		}
	}
	
	public void setDifference(double difference) {
		this.difference = difference;
	}
	
	public double getMaxDifference() {
		return maxDifference;
	}
	
	public void setMaxDifference(double maxDifference) {
		this.maxDifference = maxDifference;
	}
	
	public double getMinDifference() {
		return minDifference;
	}
	
	public void setMinDifference(double minDifference) {
		this.minDifference = minDifference;
	}
	
	public int getMinCoverage() {
		return minCoverage;
	}

	public void setMinCoverage(int minCoverage) {
		this.minCoverage = minCoverage;
	}

	public int getMaxCoverage() {
		return maxCoverage;
	}

	public void setMaxCoverage(int maxCoverage) {
		this.maxCoverage = maxCoverage;
	}
	
	public int getReferenceMinCoverage() {
		return referenceMinCoverage;
	}

	public void setReferenceMinCoverage(int referenceMinCoverage) {
		this.referenceMinCoverage = referenceMinCoverage;
	}

	public int getReferenceMaxCoverage() {
		return referenceMaxCoverage;
	}

	public void setReferenceMaxCoverage(int referenceMaxCoverage) {
		this.referenceMaxCoverage = referenceMaxCoverage;
	}

	public double getpValue() {
		return pValue;
	}
	
	public void setpValue(double pValue) {
		this.pValue = pValue;
	}
	
	public void setFoldChange(double fc) {
		this.foldChange = fc;
	}
	
	public double getFoldChange() {
		return foldChange;
	}
	
	public void setMinFoldChange(double fc) {
		this.minFoldChange = fc;
	}
	
	public double getMinFoldChange() {
		return minFoldChange;
	}
	
	public void setMaxFoldChange(double fc) {
		this.maxfoldChange = fc;
	}
	
	public double getMaxFoldChange() {
		return maxfoldChange;
	}

	public double getAverageCoverageReference() {
		return averageCoverageRef;
	}
	
	public void setAverageCoverageReference(double averageCoverageRef) {
		this.averageCoverageRef = averageCoverageRef;
	}
	
	public double getAverageCoverageOther() {
		return averageCoverageOther;
	}
	
	public void setAverageCoverageOther(double averageCoverageOther) {
		this.averageCoverageOther = averageCoverageOther;
	}
	
	/**
	 * Classifies by the ratio. Below 1, values above 0.75 are Unknown, values above 0.25 are
	 * heterozygous deletions, and the rest, 0.25 included, are homozygous. From 1 up, values below
	 * 1.25 are Unknown, values below 1.75 are heterozygous duplications, and the rest are
	 * homozygous. For example, 0.5 gives a heterozygous deletion, 1.0 gives Unknown and 2.0 gives
	 * a homozygous duplication.
	 */
	public Type getType() {
		if(difference < 1) {
			if(difference > 0.75) {
				return Type.Unknown;
			}else if(difference > 0.25){
				return Type.HeteroZygoteDeletion;
			}else {
				return Type.HomozygoteDeletion;
			}
		}else {
			if(difference < 1.25) {
				return Type.Unknown;
			}else if(difference < 1.75){
				return Type.HeteroZygoteDuplication;
			}else {
				return Type.HomozygoteDuplication;
			}
		}
	}
	
	/**
	 * Returns the type label instead of any name held by Region, so the BED writer labels each
	 * line by call type.
	 */
	@Override
	public String getName() {
		return getType().toString();
	}
	
	/**
	 * Callers get a read-only view, but the setter keeps the passed list itself, so later changes
	 * to that list still show through.
	 */
	public List<Gene> getAffectedGenes() {
		return Collections.unmodifiableList(affectedGenes);
	}
	
	public void setAffectedGenes(List<Gene> genes) {
		this.affectedGenes = genes;
	}
	
	public Chromosome getChromosome() {
		return chromosome;
	}
	
	public void setRoIName(String roi) {
		this.roiName = roi;
	}
	
	/**
	 * Gives an empty string rather than null, so writers can put it straight into a cell; use
	 * isOnRoI to tell the two cases apart.
	 */
	public String getRoIName() {
		if(roiName == null) {
			return "";
		}
		return roiName;
	}
	
	public boolean isOnRoI() {
		return roiName != null;
	}

	public void setOriginalRegionLength(int length) {
		this.originalRegionLength = length;
	}
	
	public int getOriginalRegionLength() {
		return originalRegionLength;
	}

	public void setReferenceValues(double[] values) {
		this.referenceValues = values;
	}
	
	public double[] getReferenceValues() {
		return referenceValues;
	}

	public void setSampleValues(double[] values) {
		this.sampleValues = values;
	}
	
	public double[] getSampleValues() {
		return sampleValues;
	}
	
	public VariantGensearch.MarkedType getMarkedType() {
		return type;
	}
	
	public void setMarkedType(VariantGensearch.MarkedType type) {
		this.type = type;
	}
	
	/**
	 * Unknown falls through to the default branch and yields null, so callers that paint by colour
	 * must handle null.
	 */
	public static Color getColor(Type type) {
		switch(type) {
		case HeteroZygoteDeletion:
			return HeterozygousColor;
		case HeteroZygoteDuplication:
			return HeterozygousColor;
		case HomozygoteDeletion:
			return HomozygousColor;
		case HomozygoteDuplication:
			return HomozygousColor;
		default:
			return null;
		}
	}
	
	public Color getColor() {
		return getColor(getType());
	}

	/**
	 * Returns the live list, so callers can add alignments to it directly.
	 */
	public List<ReferenceAlignment> getReferenceAlignments() {
		return referenceAlignments;
	}

	public void setReferenceAlignments(List<ReferenceAlignment> referenceAlignments) {
		this.referenceAlignments = referenceAlignments;
	}

	public List<ReferenceAlignment> getSampleAlignments() {
		return sampleAlignments;
	}

	public void setSampleAlignments(List<ReferenceAlignment> sampleAlignments) {
		this.sampleAlignments = sampleAlignments;
	}

}
