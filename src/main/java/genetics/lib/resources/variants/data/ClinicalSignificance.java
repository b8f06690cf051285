package genetics.lib.resources.variants.data;

/**
 * Clinical Significance.
 *
 */
public enum ClinicalSignificance
{
    /**
     * Each constant carries a display name, a dangerLevel used by getWorst(a, b) and the ClinVar
     * code matched by getByClinSig. Ordinals are stored by Variant, so reordering constants
     * changes what stored values mean.
     */
    EMPTY("", -1, -1),
    UNKNOWN("", 0, 0),
    UNTESTED("Untested", 0, 1),
    BENIGN("Benign", 0, 2),
    PROBABLE_NON_PATHOGENIC("Likely benign", 1, 3),
    DRUGRESPONSE("Drugresponse", 3, 6),
    HISTOCOMPATIBILITY("Histocompatibility", 4, 7),
    PROBABLE_PATHOGENIC("Likely pathogenic", 5, 4),
    PATHOGENIC("Pathogenic", 6, 5),
    OTHER("Other", 2, 255);
    
    /** String name of type */
    public final String name;
    
    /** Just a level of seriousness */
    public final int dangerLevel;
    
    /** Real ClinVar code */ 
    public final int clinsig;
    
    /**
     * Creates instance
     * @param name name
     * @param dangerLevel level of danger based on consequence
     * @param clinsig clinical significance code
     */
    private ClinicalSignificance(String name, int dangerLevel, int clinsig) 
    {
        this.name = name;
        this.dangerLevel = dangerLevel;
        this.clinsig = clinsig;
    }
    
    /**
     * Returns instance from clinical significance database code
     * @param clinsig clinical significance code according to database
     * @return instance
     */ 
    public static ClinicalSignificance getByClinSig(int clinsig)
    {
        // A code of -1 finds EMPTY and 0 finds UNKNOWN. Any other unmatched code also returns
        // UNKNOWN.
        for (ClinicalSignificance type : values()) 
        {
            if (type.clinsig == clinsig) return type;
        }
        return UNKNOWN;
    }
    
    public ConsensusConsequence getConsensus()
    {
        switch (this)
        {
            case BENIGN:
            case PROBABLE_NON_PATHOGENIC:
                return ConsensusConsequence.Basic;
            case DRUGRESPONSE:
            case HISTOCOMPATIBILITY:
            case OTHER:
                return ConsensusConsequence.Important;
            case PATHOGENIC:  
            case PROBABLE_PATHOGENIC: 
                return ConsensusConsequence.Pathogenic;
            case UNTESTED:   
                return ConsensusConsequence.None;
            // EMPTY and UNKNOWN land here.
            default:
                return ConsensusConsequence.Unchecked;
        }
    }

    
    /**
     * Determines clinical significance from string
     * @param name name of the clinical significance, case insensitive
     * @return matching instance or UNKNOWN
     */
    public static ClinicalSignificance getByName(String name) 
    {
        for (ClinicalSignificance clinSig : values()) 
        {
            // A null name throws NullPointerException. Constants are tried in declaration order,
            // so the first matching name wins.
            if (name.equalsIgnoreCase(clinSig.name)) return clinSig;
        }
        return UNKNOWN;
    }
    
    /**
     * Takes an ordinal, as stored by Variant.setClinicalSignificance, not a ClinVar code. -1 maps
     * to EMPTY. Any other value outside 0..9 throws ArrayIndexOutOfBoundsException.
     */
    public static ClinicalSignificance getById(int id) 
    {
        if (id == -1) return EMPTY;       
        return values()[id];
    }
    
    public static ClinicalSignificance getWorst(ClinicalSignificance a, ClinicalSignificance b)
    {
        // On equal dangerLevel, b is returned.
        if (a.dangerLevel > b.dangerLevel) return a;
        else return b;
    }
    
    /**
     * Ranks by dangerLevel, as getWorst(a, b) does. Ties go to
     * the later element. An empty array returns EMPTY.
     */
    public static ClinicalSignificance getWorst(ClinicalSignificance[] temp)
    {
        ClinicalSignificance worstType = ClinicalSignificance.EMPTY; 
        for (ClinicalSignificance a : temp)
        {
            if (worstType.dangerLevel <= a.dangerLevel)
            {
                worstType = a;
            }
        }
        return worstType;
    }
}
