package genetics.lib.resources.variants.data;

import genetics.lib.data.Feature;
import genetics.lib.data.genes.Gene;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.tools.Colors;
import genetics.lib.tools.Utils;
import genetics.lib.tools.variants.Consequence;
import genetics.lib.tools.variants.HGVSDNA;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Extends information of variant needed for program genesearch
 *
 */
public class VariantGensearch extends Variant implements Feature
{
    /** Known status values */
    public static final int UNCHECKED = 0;
    /**
     * Values returned by getKnownStatus.
     */
    public static final int KNOWN = 1;
    public static final int UNKNOWN = 2;

    /**
     * As maintained according to last prediction of consequence
     *
     */
    public enum MarkedType
    {
        /**
         * Arguments: colour, name, short name, unique id, severeness, whether shift is required,
         * key 0..9. ids and key bindings are looked up by fromID and the marking keys.
         */
        Mutation(Colors.ORANGE, "Pathogenic", "PAT", 3, 7, false, 5),
        Probable_Mutation(Colors.LIGHT_RED, "Likely pathogenic", "LPAT", 6, 6, false, 4),
        UncertainImportant(new Color(0xFFC3F3), "Uncertain important", "UI", 9, 5, true, 3),
        Other(Colors.VIOLET, "Uncertain", "UV", 4, 4, false, 3),
        Probaly_Neutral(Colors.LIGHT_GREEN, "Likely benign", "LBEN", 7, 3, false, 2),
        Neutral(Colors.BLUEISH_GREEN, "Benign", "BEN", 1, 2, false, 1),
        False(new Color(0x85BFE6), "Artefact", "A", 2, 1, false, 6),
        FalseReference(Color.lightGray, "False reference", "FR", 5, 0, false, 7),
        Undefined(new Color(0x9485E2), "Undefined", "UD", 8, 0, false, 8),
        NotMarked(Color.white, "No type", "", 0, 7, false, 0);

        /**
         * Represents color that is used for marked item
         */
        public final Color color;

        /**
         * Name of type e.g. Mutation
         */
        public final String name;

        /**
         * Short version of name
         */
        public final String shortName;

        /**
         * Unique id
         */
        public final int id;

        /**
         * How serious is its effect, higher is more severe
         */
        public final int severeness;

        /**
         * Assigned key for 0..9 marking
         */
        public final int keyBinding;

        /**
         * If requires shift modifier for marking
         */
        public final boolean keyBindingModifier;

        /**
         * Darker version of @color.
         */
        public final Color textColor;

        private MarkedType(Color color, String name, String shortName, int id, int severeness, boolean keyBindingModifier, int keyBinding)
        {
            // Checked only when assertions are enabled.
            assert keyBinding <= 9 && keyBinding >= 0;

            this.color = color;
            this.name = name;
            this.id = id;
            this.shortName = shortName;
            this.severeness = severeness;
            this.keyBinding = keyBinding;
            this.keyBindingModifier = keyBindingModifier;
            textColor = Colors.createDarkerColor(color, 0.5);
        }

        /**
         * @return Version of color that is darker, useful for text on background with #color
         */
        public Color getTextColor()
        {
            return textColor;
        }

        @Override
        public String toString()
        {
            return name;
        }

        /**
         * Finds MarkedType by ID
         * @param id
         * @return found element with @id
         */
        public static MarkedType fromID(int id)
        {
            // An unknown id returns Undefined rather than null.
            for (MarkedType type : values()) if (type.id == id) return type;
            return Undefined;
        }
        
        public static MarkedType parseShortName(String name)
        {
            // Returns null for an unknown short name. An empty string matches NotMarked.
            for (MarkedType type : values()) if (type.shortName.equals(name)) return type;
            return null;
        }

        /**
         * Given two marking following other returns more severe one
         * @param a
         * @param b
         * @return
         */
        public static MarkedType getWorse(MarkedType a, MarkedType b)
        {
            // NotMarked always yields to the other side despite its severeness of 7. On equal
            // severeness, b is returned.
            if (a == null) return b;
            if (b == null) return a;
            if (a == NotMarked) return b;
            if (b == NotMarked) return a;
            if (a.severeness > b.severeness) return a;
            else return b;
        }
    }
    
    /** Frequency in population */
    private double frequency = 0; 
    
    /** Coverage (reads in reference sequence)*/
    private int coverageForward = 0, coverageReverse = 0;
    
    /** Positive reads */
    private int readsForward = 0, readsReverse = 0;
    
    /** Where the id was obtained */
    private byte idSource = -1;
    
    /** How likely is variant right, boundaries not defined*/
    private double quality = 0;
    
    /** What was the type already marked as */
    private MarkedType markedType = MarkedType.NotMarked;
    
    /** Has variant remembered effect on sequence */
    private boolean calculated = false;
    
    /** Store variant for longer time. Never to delete */
    private boolean localyKnown = false;
    
    private Chromosome chromosome = null;
    
    /** dbSNP id if variant is known */
    private byte[] id = null;
    
    private Gene[] genes = null;
    
    private Consequence worstConsequence = null;
    
    private boolean hasRelevantPhenotype = false;
    
    private float score = 0;
    
    private String codingHGVS = null;
    
    private String proteinHGVS = null;
    
    public final static int DIRECTION_BOTH = 0, DIRECTION_FORWARD = 1, DIRECTION_REVERSE = 2;
    
    /**
     * 
     * @param position
     */
    public VariantGensearch(int position)
    {
    	super(position);
    }
    
    public VariantGensearch(String hgvs)
    {
    	// Positions are stored zero-based, while HGVS positions count from 1, so one is
    	// subtracted.
    	super(HGVSDNA.parseGlobalHGVS(hgvs)-1);
    	setReference(HGVSDNA.getReference(hgvs));
    	setReality(HGVSDNA.getReality(hgvs));
    	setChromosome(new Chromosome(HGVSDNA.extractChromosome(hgvs)));
	}

	/**
     * Stores frequency of variant in population
     * @param frequency
     */
    public void setFrequency(double frequency)
    {
        // Clamped into [0, 1]: 1.3 becomes 1 and -0.2 becomes 0.
        this.frequency = Math.min(Math.max(0,frequency),1);
    }
    
    public void setCoverage(int direction, int coverage)
    {
        // Any direction other than DIRECTION_REVERSE, including DIRECTION_BOTH, writes the forward
        // count.
        if (DIRECTION_REVERSE == direction) coverageReverse = coverage;
        else coverageForward = coverage;
    }
    
    public void setReads(int direction, int reads)
    {
        // As in setCoverage, DIRECTION_BOTH writes the forward count.
        if (direction == DIRECTION_REVERSE) this.readsReverse = reads;
        else this.readsForward = reads;
    }

    /**
     * Depends if heterozygot/homozygot variant
     * @return value between 0 - 1
     */
    public double getFrequency()
    {
        return frequency;
    }
    
    /**
     * Returns how many reads cover given variant
     * @param direction 
     * @return
     */
    public int getCoverage(int direction)
    {
        switch (direction)
        {
            case  DIRECTION_BOTH: return coverageReverse + coverageForward;
            case  DIRECTION_FORWARD: return coverageForward;
            case  DIRECTION_REVERSE: return coverageReverse;
        }
        // Returned for a direction that is not one of the three constants.
        return -1;
    }
    
    /**
     * Returns how many reads cover given variant (+/-)
     * @return
     */
    public int getCoverage()
    {
        return getCoverage(DIRECTION_BOTH);
    }
    
    public double getBalance()
    {
        int forward = getReads(DIRECTION_FORWARD);
        int backward = getReads(DIRECTION_REVERSE);
        
        // Zero when either strand has no reads. This also avoids dividing by zero when both are
        // zero.
        if (forward == 0 || backward == 0) return 0;
        
        // Smaller count over larger: 30 forward and 10 reverse give 0.333.
        return Math.min(forward,backward)/(double) Math.max(forward,backward);
    }
    
    public double getPositionBalance()
    {
        int forward = getCoverage(DIRECTION_FORWARD);
        int backward = getCoverage(DIRECTION_REVERSE);
        
        if (forward == 0 || backward == 0) return 0;
        
        // Same ratio as getBalance, applied to coverage instead of positive reads.
        double ratio = Math.min(forward,backward)/(double) Math.max(forward,backward);
        return ratio;
    }
    
    /**
     * Returns count of positive reads
     * @return
     */
    public int getReads(int direction)
    {
        switch (direction)
        {
            case  DIRECTION_BOTH: return readsForward + readsReverse;
            case  DIRECTION_FORWARD: return readsForward;
            case  DIRECTION_REVERSE: return readsReverse;
        }
        return -1;
    }
    
    /**
     * Returns count of positive reads
     * @return
     */
    public int getReads()
    {
        return getReads(DIRECTION_BOTH);
    }
    
    public String toString()
    {
        return getPosition() + getReference() + ">" + getReality();
    }
    
    /**
     * Is known if is in database or was previously stored as known
     * @return
     */
    public int getKnownStatus()
    {
        // A locally known variant counts as KNOWN whatever the id says.
        if (isLocalyKnown()) return KNOWN;
        else
        {
        	// A null id means no lookup was done. An empty id means a lookup found no id.
        	if (id == null) return UNCHECKED;
        	else
        	{
        		if (id.length == 0) return UNKNOWN;
        		else return KNOWN;
        	}
        }
    }
    
    /**
     * @return rs13455 id
     */
    @Override
    public String getID()
    {
    	if (id == null) return null;
        return new String(id);
    }
    
    /**
     * Stores the known dbSNP id
     * @param known dbSNP id
     */
    public void setID(String known)
    {
    	if (known != null)
    	{
    		id = Utils.stringToBytesASCII(known);
    	}
    	else
    	{
        	id = null;
    	}  
    }
    
    /**
     * Stores the id source 
     * @param source
     */
    public void setIdSource(byte source)
    {
    	this.idSource = source;
    }
    
    /**
     * Returns the id source 
     */
    public byte getIdSource()
    {
    	return idSource;
    }
    
    public int getGenesCount()
    {
    	// Returns -1 while genes are unchecked, so callers can tell that apart from zero genes
    	// found.
    	if (genes == null) return -1;
    	return genes.length;
    }
    
    public List<Gene> getGenes()
    {
    	if (genes == null) return Collections.emptyList();
    	return Arrays.asList(genes);
    }

    public List<Gene> getBestGenes()
    {
    	if (genes == null) return Collections.emptyList();
    	
    	List<Gene> affectedGenes = new ArrayList<>();
    	boolean foundAffected = false;
    	// Keeps every gene up to and including the first one containing the position, then only
    	// containing genes. Example: [A out, B in, C out, D in] gives [A, B, D].
    	for (Gene gene : genes)
    	{
    		boolean affected = gene.isPointInside(getPosition());
    		if (!foundAffected ||affected)
    		{
    			affectedGenes.add(gene);
    			if (affected) foundAffected = true;
    		}
    	}
    	return affectedGenes;
    }
    
    
    public boolean haveGenesBeenChecked()
    {
    	return genes != null;
    }
    
    private static final Gene[] NO_GENES = new Gene[0]; 
    
    /**
     * Marking that genes have been already checked. If genes is zero size array, then none have been found.
     * @param genes
     */
    public void setGenes(Gene[] genes)
    {
    	// The given array is kept, not copied. setWorstConsequence later reorders it in place,
    	// which the caller and any clone also see.
    	if (genes != null && genes.length == 0) this.genes = NO_GENES; //Safe against creating new objects
    	else this.genes = genes;
    }
    
    public Gene getGene(int index)
    {
    	// A negative index is not caught here and throws.
    	if (genes == null || index > getGenesCount()-1) return null;
    	return genes[index];
    }
    
    /**
     * @return True if variant has previously been marked as something
     */
    public boolean isMarked()
    {
    	return markedType != MarkedType.NotMarked;
    }
    
    public void setMarked(MarkedType selected)
    {
    	this.markedType = selected;
    }
    
    public MarkedType getMarkedType()
    {
        return markedType;
    }
    
    /**
     * WARNING: Not safe boolean, false could mean that it was not calculated, not that there is no impact.
     * 
     * @return Returns true if variant has been analyzed if has any consequence on some protein coding
     */
    public boolean isCacheNeeded()
    {
    	return calculated;
    }
    
    /**
     * Sets whether variant has been analyzed if it has any consequence on some protein coding
     */
    public void setCacheNeeded(boolean calculated)
    {
    	this.calculated = calculated;
    }
    
    /**
     * True if variant is recorded as somehow special (usually important)
     * @return
     */
    public boolean isLocalyKnown()
    {
    	return localyKnown;
    }
    
    /**
     * Sets flag that variant is important in local database
     * @param value
     */
    public void setLocalyKnown(boolean value)
    {
    	this.localyKnown = value;
    }
    
    public Consequence getWorstConsequence()
    {
    	return worstConsequence;
    }
    
    public void setWorstConsequence(Consequence worstConsequence)
    {
    	this.worstConsequence = worstConsequence;
    	
    	//Always put worst gene first if available
    	if (worstConsequence != null && worstConsequence.getAffectedGene() != null && 
    			genes != null && genes.length > 0 && !genes[0].equals(worstConsequence.getAffectedGene()))
    	{
    		// Swaps the worst consequence's gene into index 0; the other genes keep their
    		// positions.
    		for (int i = 0; i < genes.length; i++)
    		{
    			if (genes[i].equals(worstConsequence.getAffectedGene()))
    			{
    				Gene temp = genes[0];
    				genes[0] = genes[i];
    				genes[i] = temp;
    			}
    		}
    	}
    	
    }
    
    public String getChromosomeName()
    {
        if (chromosome == null) return "";
        return chromosome.getName();
    }
    
    public Chromosome getChromosome()
    {
        return chromosome;
    }

    public void setChromosome(Chromosome chromosome)
    {
        this.chromosome = chromosome;
    }

    public double getQuality()
    {
        return quality;
    }

    public void setQuality(double quality)
    {
        this.quality = quality;
    }

    @Override
    public VariantGensearch clone()
    {
        // Annotations go through the setters. The genes array and chromosome are shared with this
        // instance, not copied.
        VariantGensearch var = new VariantGensearch(getPosition());
        copyInformationInto(var);
        return var;
    }
    
    /**
     * 
     * @param var
     */
    protected void copyInformationInto(VariantGensearch var)
    {
        var.setPosition(getPosition());
        var.setFrequency(frequency);
        var.coverageForward = coverageForward;
        var.coverageReverse = coverageReverse;
        var.readsForward = readsForward;
        var.readsReverse = readsReverse;
        var.setCacheNeeded(calculated);
        var.setGenes(genes);
        var.setReference(getReference());
        var.setReality(getReality());
        var.setID(getID());
        var.setQuality(quality);
        var.setLocalyKnown(localyKnown);
        var.setCacheNeeded(calculated);
        var.setMarked(markedType);
        var.setChromosome(chromosome);
        var.setWorstConsequence(worstConsequence);
        var.setPolyPhen2Score(getPolyPhen2Score());
        var.setSiftScore(getSiftScore());
        var.setPopulationFrequency(getMinorAlleleFrequency(), getMAFSource());
    }
    
    /** 
     * Equality based on chromosome, position, reality and reference.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == null || !(obj instanceof VariantGensearch)) return false;
        
        VariantGensearch other = (VariantGensearch) obj;
        
        if (!super.equals(obj)) return false; //position, reality and reference are checked in superclass
        
        String chromosomeA = other.getChromosomeName();
        String chromosomeB = this.getChromosomeName();
        // Chromosomes are compared only when both are named; an unnamed chromosome matches any.
        if (!chromosomeA.isEmpty() && !chromosomeB.isEmpty() && !chromosomeA.equals(chromosomeB)) return false;
        
        return true;
    }
    
    @Override
    public int hashCode()
    {
         // The chromosome is left out, because equals lets an unnamed chromosome match any.
         int hash = 1;
         hash = hash + 31 * super.hashCode();
         return hash;
    }

    /**
     * Tells whether variant could cause some problem or not.
     * WARNING: This feature is calculated
     * @return True - Something can happen False - Know nothing
     */
	public boolean hasPrediction() 
	{	
		// True if SIFT or PolyPhen2 is known, or clinical significance is anything but EMPTY,
		// UNKNOWN or UNTESTED.
		return (getSiftPrediction().isKnown()) || (getPolyPhen2Prediction().isKnown())
	        || !(getClinicalSignificance() == ClinicalSignificance.EMPTY || getClinicalSignificance() == ClinicalSignificance.UNKNOWN || getClinicalSignificance() == ClinicalSignificance.UNTESTED);
	}

	public String getPredictionName() 
	{
		String name = "";
		ConsensusConsequence consequence = getPrediction();
		// A None consensus, or Unchecked while a prediction exists, gives an empty name. "?"
		// appears only when nothing is known and the consensus is Unchecked.
		if (hasPrediction())
		{
			if (consequence == ConsensusConsequence.Basic) name = "Basic";
			else if (consequence == ConsensusConsequence.Important) name = "Important";
			else if (consequence == ConsensusConsequence.Pathogenic) name = "Pathogenic";
		}
		else if (consequence == ConsensusConsequence.Unchecked)
		{
			name = "?";
		}
		return name;
	}
	
	public ConsensusConsequence getPrediction() 
	{
		return ConsensusConsequence.createConsensus(getID() != null, getSiftPrediction(), getPolyPhen2Prediction(), getClinicalSignificance());
	}

	public boolean hasRelevantPhenotype()
	{
		return hasRelevantPhenotype;
	}
	
	public void setHasRelevantPhenotype(boolean relevant)
	{
		hasRelevantPhenotype = relevant;
	}

	public float getScore()
	{
		return score;
	}
	
	public void setScore(float score)
	{
		this.score = score;
	}
	
	/**
	 * Has it been already downloaded / assessed / checked for anything?
	 * @return
	 */
    public boolean isAnnotated()
    {
        // An empty id counts as annotated, since the lookup ran and found nothing. Otherwise a
        // population frequency must also be set.
        return getID() != null && (getID().isEmpty() || getMinorAlleleFrequency() != -1);
    }

	public String getCodingHGVS() 
	{
		// Callers get an empty string rather than null.
		if (codingHGVS == null) return "";
		return codingHGVS;
	}

	/**
	 * Remember transcript coding representation (if needed for example to draw variant in view)
	 * @param codingHGVS
	 */
	public void setCodingHGVS(String codingHGVS)
	{
		if (codingHGVS != null && codingHGVS.isEmpty()) this.codingHGVS = null;
		this.codingHGVS = codingHGVS;
	}
	
	/**
	 * Regarding variant and some transcript stores HGVS protein representation (if needed for example to draw variant in view)
	 * @param proteinHGVS
	 */
	public void setProteinHGVS(String proteinHGVS)
	{
		if (proteinHGVS != null && proteinHGVS.isEmpty()) this.proteinHGVS = null;
		this.proteinHGVS = proteinHGVS;
	}
	
	public String getProteinHGVS() 
	{
		if (proteinHGVS == null) return "";
		return proteinHGVS;
	}
	
        @Override
	public void resetAnnotations()
	{
            super.resetAnnotations();
            // Clearing id puts getKnownStatus back to UNCHECKED unless the variant is locally
            // known.
            idSource = -1;
            id = null;
	}

	public boolean isIndel()
	{
		return isDeletion() || isInsertion();
	}
}
