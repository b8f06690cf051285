package genetics.lib.resources.variants.data;

/**
 * PolyPhen2 prediction of the effect of an amino acid substitution.
 * The code is stored in the two top bits of the compressed value in Variant, so only codes 0 - 3
 * can be stored. Unchecked is never stored; Variant keeps -1 for it.
 *
 */
public enum PolyPhen2
{
    /** Not looked up yet */
    Unchecked(-1, 0),
    /** Looked up, but no prediction available */
    Unknown(0, 1),
    /** Benign substitution */
    Benign(1, 2),
    /** Possibly damaging substitution */
    Possibly_damaging(2, 3),
    /** Probably damaging substitution */
    Probably_damaging(3, 4);
    
    /** Code stored in compressed value */
    private final int code;
    
    /** Level of seriousness, higher is worse */
    private final int severity;
    
    private PolyPhen2(int code, int severity)
    {
        this.code = code;
        this.severity = severity;
    }
    
    /**
     * Returns code used for storing the prediction.
     * @return code 0 - 3, -1 for Unchecked
     */
    public int getCode()
    {
        return code;
    }
    
    /**
     * Returns prediction from stored code.
     * @param code stored code
     * @return matching prediction, Unchecked if code is unknown
     */
    public static PolyPhen2 fromCode(int code)
    {
        for (PolyPhen2 prediction : values())
        {
            if (prediction.code == code) return prediction;
        }
        return Unchecked;
    }
    
    /**
     * Tells whether the prediction says anything about the variant.
     * @return true for Benign, Possibly_damaging and Probably_damaging
     */
    public boolean isKnown()
    {
        return this != Unchecked && this != Unknown;
    }
    
    /**
     * Returns the more serious of two predictions.
     * @param a first prediction
     * @param b second prediction
     * @return the worse one, b if they are equal
     */
    public static PolyPhen2 getWorsePrediction(PolyPhen2 a, PolyPhen2 b)
    {
        if (a.severity > b.severity) return a;
        else return b;
    }
    
    /**
     * Returns the worse of two PolyPhen2 scores. Higher score means more damaging.
     * @param a first score [0..1]
     * @param b second score [0..1]
     * @return the higher score
     */
    public static double getWorseScore(double a, double b)
    {
        return Math.max(a, b);
    }
}
