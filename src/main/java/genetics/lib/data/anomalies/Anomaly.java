/*
 * Holds one anomaly region with its per-strand read counts, type, mate distance, unpaired count,
 * chromosome, lists of genes and exons, and a marked state. getFrequency and getFeatureBalance use
 * skip counts or skip-start counts depending on the type, and getPositionBalance compares forward
 * and reverse coverage. Fields are filled one by one through setters, as AnomaliesReader does for
 * each parsed column.
 */
package genetics.lib.data.anomalies;

import genetics.lib.data.genes.Exon;
import genetics.lib.data.genes.Gene;
import genetics.lib.data.roi.Region;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.variants.data.VariantGensearch;

import java.util.ArrayList;
import java.util.List;

/**
 * Region with an anomaly, either a cut region or a region of skips.
 * 
 * Coverage, skip and skip-start counts are kept separately for forward and reverse reads.
 */
public class Anomaly extends Region{

	/**
	 * Ids 0 and 1 are the values stored in the type column of anomaly files.
	 */
	public static enum Type{
		Cut("Cut", 0),
		Skips("Skips", 1);
		
		private final String name;
		private final int id;
		
		Type(String name, int id){
			this.name = name;
			this.id = id;
		}
		
		public int getId(){
			return id;
		}
		
		public String getName(){
			return name;
		}
		
		/**
		 * Searches the values linearly; an id with no match, such as -1, gives null.
		 */
		public static Type getType(int id){
			for (Anomaly.Type type : Anomaly.Type.values()){
				if (type.getId() == id) return type;
			}
			return null;
		}
		
		@Override
		public String toString(){
			return name;
		}		
	}
	
	private Chromosome chromosome;
	private int coverageForward;
	private int coverageReverse;
	private int skipsForward;
	private int skipsReverse;
	private int skipStartsForward;
	private int skipStartsReverse;
	private Type type;
	private int mateDistance;
	private int unpaired;
	
	public Anomaly(int start, int stop){
		super(start, stop);
	}

	/**
	 * Both lists start empty, and the setters replace the list objects themselves.
	 */
	private List<Exon> exons = new ArrayList<Exon>();
	private List<Gene> genes = new ArrayList<Gene>();
	private VariantGensearch.MarkedType markedType = VariantGensearch.MarkedType.NotMarked; 

	public int getCoverageForward(){
		return coverageForward;
	}
	
	public void setCoverageForward(int coverage){
		coverageForward = coverage;		
	}
	
	public int getCoverageReverse(){
		return coverageReverse;
	}
	
	public void setCoverageReverse(int coverage){
		coverageReverse = coverage;		
	}

	/**
	 * Sums the skips (for Skips) or skip starts (for Cut) and divides by the summed coverage, e.g.
	 * 3+2 skips over 40+60 coverage give 0.05. A null type gives 0, and zero total coverage gives
	 * NaN or Infinity from double division.
	 */
	public double getFrequency(){
		if (type == Anomaly.Type.Skips) return (double) (skipsForward + skipsReverse) / ((double) (coverageForward + coverageReverse));
		else if (type == Anomaly.Type.Cut) return (double) (skipStartsForward + skipStartsReverse) / ((double) (coverageForward + coverageReverse));
		else return 0;
	}
	
	/**
	 * Divides the smaller strand coverage by the larger, so 30 and 60 give 0.5 and 1 means even
	 * coverage; if either strand is zero the result is 0.
	 */
	public double getPositionBalance(){
		if (coverageForward == 0 || coverageReverse == 0) return 0;
		return (double) Math.min(coverageForward, coverageReverse) / (double) Math.max(coverageForward, coverageReverse);
	}
	
	/**
	 * Uses the same ratio over the type's counts, skip starts for Cut and skips for Skips, e.g. 4
	 * and 8 give 0.5. A null type leaves both counts at zero and gives 0.
	 */
	public double getFeatureBalance(){
		int countForward = 0;
		int countReverse = 0; 
		if (type == Anomaly.Type.Cut){
			countForward = skipStartsForward;
			countReverse = skipStartsReverse;			
		}else if (type == Anomaly.Type.Skips){
			countForward = skipsForward;
			countReverse = skipsReverse;
		}
		if (countForward == 0 || countReverse == 0) return 0;
		return (double) Math.min(countForward, countReverse) / (double) Math.max(countForward, countReverse);
	}

	public Anomaly.Type getType(){
		return type;
	}

	public void setType(Anomaly.Type type){
		this.type = type;
	}

	public Chromosome getChromosome(){
		return chromosome;
	}
	
	public void setChromosome(Chromosome chromosome){
		this.chromosome = chromosome;
	}
	
	public List<Gene> getGenes(){
		return genes;
	}
	
	public void setGenes(List<Gene> genes){
		this.genes = genes;
	}
	
	public void setExons(List<Exon> exons){
		this.exons = exons;
	}
	
	public List<Exon> getExons(){
		return exons;
	}

	public int getSkipsForward(){
		return skipsForward;
	}

	public void setSkipsForward(int skips){
		this.skipsForward = skips;
	}

	public int getSkipsReverse(){
		return skipsReverse;
	}

	public void setSkipsReverse(int skips){
		this.skipsReverse = skips;
	}

	public int getSkipStartsForward(){
		return skipStartsForward;
	}

	public void setSkipStartsForward(int skipStarts){
		this.skipStartsForward = skipStarts;
	}

	public int getSkipStartsReverse(){
		return skipStartsReverse;
	}

	public void setSkipStartsReverse(int skipStarts){
		this.skipStartsReverse = skipStarts;
	}

	public int getMateDistance(){
		return mateDistance;
	}

	public void setMateDistance(int mateDistance){
		this.mateDistance = mateDistance;
	}

	public int getUnpaired(){
		return unpaired;
	}

	public void setUnpaired(int unpaired){
		this.unpaired = unpaired;
	}
	
	public VariantGensearch.MarkedType getMarkedType(){
		return markedType;
	}
	
	public void setMarkedType(VariantGensearch.MarkedType markedType){
		this.markedType = markedType;
	}
	
}
