package genetics.lib.resources.variants.data;

import genetics.lib.tools.variants.HGVSDNA;
import genetics.lib.tools.variants.VariantTools;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Represents a variant. In the simplest form it only holds information about position and reality
 *
 */
public class Variant implements Comparable<Variant>, Cloneable 
{
    /** Position of variant start */
    private int position;
    
    /** Nucleotides that represent reality (mutation) of variant*/
    private byte[] reality;

    /** Nucleotides that represent reference value of variant*/
    private byte[] reference;

    /** Compressed SIFT score and prediction */
    public short sift = -1;

    /** Compressed polyphen score and prediction */
    public short polyphen2 = -1;
    
    /** Clinical significance ordinal, -1 if none */
    private short clinicalPrediction = -1;

    /** Population frequency. Forbidden values => -1 unknown */
    private double populationFrequency = -1;
    
    /** Population frequency source. Forbidden values => -1 unknown */
    private byte mafSource = -1;
    
    /**
     * Stored and returned as given; this class assigns no meaning to the byte.
     */
    private byte predictionSource = -1;
    
    /**
     * Constructor that creates empty variant that uses reference as reality.
     */
    public Variant(int position)
    {
        //Defaults
        reality = new byte[0];
        // Both fields share one empty array, so a new variant is neither insertion nor deletion.
        reference = reality;
        
        //Position
        this.position = position;
    }
    
    /**
     * Returns position on chromosome with respect to zero-based indexing.
     * @return position of variant
     */
    public int getPosition() 
    {
        return position;
    }
    
    /**
     * Position on chromosome to be set.
     * @param pos Position on chromosome
     */
    public void setPosition(int pos) 
    {
        this.position = pos;
    }
    
    /**
     * Returns sequence of nucleotides on chromosome
     * @return sequence
     */
    public String getReality() 
    {
        return new String(reality);
    }
    
    /**
     * Returns the field itself, not a copy; writing into it changes this variant.
     */
    public byte[] getRawReality()
    {
        return reality;
    }
    
    public boolean isDeletion()
    {
        return reality.length < reference.length;
    }
    
    public boolean isInsertion()
    {
        return reality.length > reference.length;
    }
    
    /**
     * Changes sequence of nucleotides on chromosome
     * @param reality
     */
    public void setReality(String reality) 
    {
        this.reality = VariantTools.getCachedBases(reality);
    }
    
    /**
     * Returns reference sequence of variant. Usually only 1 nt long.
     * @return sequence of 'known' variant.
     */
    public String getReference() 
    {
        return new String(reference);
    }
    
    /**
     * @return Length of reference without deletion/insertion
     */
    public int getLength()
    {
        if (isDeletion() || isInsertion())
        {
            // Example: reference "A", reality "ATT" gives 1 + 2 = 3.
            return 1+Math.abs(getReality().length() - getReference().length());
        }
        else return 1;
    }
    
    /**
     * Changes reference sequence (usually known if using variant files)
     * @param reference
     */
    public void setReference(String reference) 
    {
        this.reference = VariantTools.getCachedBases(reference);
    }

    public PolyPhen2 getPolyPhen2Prediction()
    {
        if (polyphen2 == -1) return PolyPhen2.Unchecked;
        // The shift sign-extends a negative short, for example code 2 or 3 in the top bits.
        // Masking with 3 keeps only the two prediction bits.
        int code = (polyphen2>>14) & 3;
        return PolyPhen2.fromCode(code);
    }
    
    public void setPolyPhen2Score(double score)
    {
        polyphen2 = compressScore(polyphen2, score);
    }
    
    /**
     * Stores polyphen2 prediction into short variable.
     * Bits  0 - 13 score
     * Bits 14 - 15 prediction code
     * @param prediction
     */
    public void setPolyPhen2Prediction(PolyPhen2 prediction)
    {
        polyphen2 = compressPrediction(polyphen2, prediction.getCode());
    }
    
    public double getPolyPhen2Score()
    {
        return getScore(polyphen2);
    }

    /**
     * Stores clinical significance as its ordinal.
     * @param clinical
     */
    public void setClinicalSignificance(ClinicalSignificance clinical)
    {
        clinicalPrediction = (short) clinical.ordinal();
    }
    
    /**
     * Returns clinical significance of variant.
     * @return Enum ClinicalSignificance
     */
    public ClinicalSignificance getClinicalSignificance()
    {
        // Compression does not make sense. Simple integers will do.
        return ClinicalSignificance.getById(clinicalPrediction);
    }


    /**
     * Stores prediction code (0 - 3) to short.
     * @param base short to be stored in
     * @param code predicted consequence code
     * @return
     */
    public static short compressPrediction(short base, int code)
    {
        // -1 means unset, so it starts from all bits clear. Without this, the all-ones pattern
        // would leak into the score bits. Code must be 0..3; higher bits are lost in the short
        // cast. A negative code (Unchecked) stores nothing and leaves base as it is.
        if (code < 0) return base;
        if (base == -1) base = 0;
        base = (short)(base & 16383); //11111111111111b
        base = (short)(base | (code << 14));
        return base;
    }

    /**
     * Extract polyphen/sift score from compressed value
     * @param base compressed value
     * @return [0..1] score value
     */
    private double getScore(short base) 
    {
        // -1 means nothing was stored. Otherwise the low 14 bits hold the score times 1000.
        if (base == -1) return -1;
        return (base & 16383) / 1000.0; //11111111111111b
    }
    
    
    /**
     * Stores a score into short value/
     * @param base short variable to be stored in
     * @param score
     * @return
     */
    public static short compressScore(short base, double score)
    {
        if (base == -1) base = 0;
        // -1 clears the whole value, dropping any stored prediction as well.
        if (score == -1) 
        {
            base = -1;
            return base;
        }
        // Truncates to thousandths: 0.8576 is stored as 857. Only 0..16.383 fits in 14 bits; a
        // larger or negative value spills into the prediction bits.
        int scoreInt = (int)(score*1000);
        base = (short)(base & 49152); //1100000000000000b
        base = (short)(base | scoreInt);
        return base;
    }

    public SIFT getSiftPrediction() 
    {
        if (sift == -1) return SIFT.Unchecked;
        int code = (sift>>14) & 3;
        return SIFT.fromCode(code);
    }
    
    public void setSiftPrediction(SIFT prediction)
    {
        sift = compressPrediction(sift, prediction.getCode());
    }
    
    public void setSiftScore(double score)
    {
        sift = compressScore(sift, score);
    }

    public double getSiftScore() 
    {
        return getScore(sift);
    }

    public byte getPredictionSource()
    {
        return predictionSource;
    }
    
    public void setPredictionSource(byte predictionSource)
    {
        this.predictionSource = predictionSource;
    }

    public double getMinorAlleleFrequency()
    {
        return populationFrequency;
    }
    
    /**
     * From which database frequency was aquired. byte. -1 none, 0 unknown, serves as a code.
     *
     */
    public enum MAFSource
    {
        None(-1,""),
        /** Unknown source */
        Unknown(0, "Unknown"), 
        /** Ensembl frequency */
        Ensembl(1, "Ensembl"),
        /** Exac frequency */
        Exac(2, "Exac"),
        /** From Flossies vcf */
        Flossies(3, "Flossies VCF"),
        /** Gnomad from vcf */
        Gnomad(4, "Gnomad");

        private final byte id;
        private final String name;
        
        MAFSource(int id, String name)
        {
            this.id = (byte) id;
            this.name = name;
        }
        
        public byte getId()
        {
            return id;
        }
        
        public static MAFSource getById(byte id)
        {
            // An unmatched id gives Unknown, while -1 gives None.
            for (MAFSource source : values()) if (source.getId() == id) return source;
            return Unknown;
        }

        public String getName()
        {
            return name;
        }
    }
    
    public void setPopulationFrequency(double frequency, MAFSource source)
    {
        populationFrequency = frequency;
        mafSource = source.getId();
    }
    
    public MAFSource getMAFSource()
    {
        return MAFSource.getById(mafSource);
    }
    
	@Override
	public int compareTo(Variant o) 
	{
		if (position == o.position)
		{
			// At equal positions, names are compared in reverse (o against this), so order there
			// is descending by name.
			return HGVSDNA.getSimpleVariantName(o).compareTo(HGVSDNA.getSimpleVariantName(this));
		}
		else return position - o.position ;
	}
	
	/**
	 * Compares position only, so variants at one position compare as equal, unlike compareTo.
	 */
	public static Comparator<Variant> VAR_COMP_POS = new Comparator<Variant>() 
	{
	    @Override
		public int compare(Variant first, Variant second)
	    {
	    	return first.getPosition() - second.getPosition();
	    }
	};
	
	@Override
	public Variant clone()
	{
	    // Only position, sequences and SIFT/PolyPhen2 are copied; the sequence arrays are shared,
	    // not duplicated.
	    Variant clone = new Variant(position);
	    
	    clone.reality = this.reality;
	    clone.reference = this.reference;
	    clone.sift = this.sift;
	    clone.polyphen2 = this.polyphen2;
	    return clone;
	}
	
	public boolean equals(Object obj)
	{
	    if (obj == null || !(obj instanceof Variant)) return false;
	    Variant other = (Variant) obj;
	    if (other.getPosition() != getPosition()) return false; //Basic condition
	    
	    // Deletions match on reality and on the number of deleted bases.
	    if (other.isDeletion()) 
            {
                if (!isDeletion()) return false;
                if (!VariantTools.isEqual(other.getReality(), getReality())) return false;
                if ((getReference().length() - getReality().length())  != (other.getReference().length() - other.getReality().length())) return false;      
            }
            else if (other.isInsertion()) 
            {
                if (!isInsertion()) return false;
                // For insertions, the first base of reality is skipped in the comparison.
                if (other.reality.length == 0 || this.reality.length == 0) return false;
                if (!VariantTools.isEqual(other.getReality().substring(1), getReality().substring(1))) return false;
            }
            else
            {   
                if (!Arrays.equals(other.reality, this.reality)) return false;
            }
	    return true;
	}
	
        /**
         * Brings variant back to default values
         */
        public void resetAnnotations()
        {
            sift = -1;
            polyphen2 = -1;
            clinicalPrediction = -1;
            populationFrequency = -1;
            predictionSource = -1;
            // mafSource is returned to None (-1), not Unknown (0).
            mafSource = MAFSource.None.getId();
        }
        
	@Override
    public int hashCode()
    {
            // equals compares indel bases with ambiguity codes, skips an insertion's first base
            // and never compares the reference, so of the bases only the reality's length counts.
            int hash = 1;
            hash = hash + 31 * getPosition();
            hash = hash + 17 * reality.length;
            return hash;
    }
}
