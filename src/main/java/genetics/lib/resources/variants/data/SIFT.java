package genetics.lib.resources.variants.data;

/**
 * SIFT prediction of the effect of an amino acid substitution.
 * The code is stored in the two top bits of the compressed value in Variant, so only codes 0 - 3
 * can be stored. Unchecked is never stored; Variant keeps -1 for it.
 *
 */
public enum SIFT
{
    /** Not looked up yet */
    Unchecked(-1, 0),
    /** Looked up, but no prediction available */
    Unknown(0, 1),
    /** Substitution is tolerated */
    Tolerated(1, 2),
    /** Substitution is deleterious */
    Deleterious(2, 3);
    
    /** Code stored in compressed value */
    private final int code;
    
    /** Level of seriousness, higher is worse */
    private final int severity;
    
    private SIFT(int code, int severity)
    {
        this.code = code;
        this.severity = severity;
    }
    
    /**
     * Returns code used for storing the prediction.
     * @return code 0 - 2, -1 for Unchecked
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
    public static SIFT fromCode(int code)
    {
        for (SIFT prediction : values())
        {
            if (prediction.code == code) return prediction;
        }
        return Unchecked;
    }
    
    /**
     * Tells whether the prediction says anything about the variant.
     * @return true for Tolerated and Deleterious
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
    public static SIFT getWorsePrediction(SIFT a, SIFT b)
    {
        if (a.severity > b.severity) return a;
        else return b;
    }
    
    /**
     * Returns the worse of two SIFT scores. Lower score means more deleterious.
     * @param a first score [0..1]
     * @param b second score [0..1]
     * @return the lower score
     */
    public static double getWorseScore(double a, double b)
    {
        return Math.min(a, b);
    }
}
