package genetics.lib.resources.variants.data;

/**
 * Consensus of all predictions about a variant (clinical significance, SIFT and PolyPhen2).
 * Constants are ordered from the least to the most serious; filters compare ordinals.
 *
 */
public enum ConsensusConsequence
{
    /** Variant has not been looked up */
    Unchecked,
    /** Variant was looked up, but nothing is known about it */
    None,
    /** Variant is considered harmless */
    Basic,
    /** Variant may have an effect */
    Important,
    /** Variant is reported as pathogenic */
    Pathogenic;
    
    /**
     * Creates consensus from all predictions. Clinical significance is taken first, as it is
     * reported, not predicted. Otherwise a damaging SIFT or PolyPhen2 prediction gives Important
     * and a harmless one gives Basic.
     * @param checked true if the variant was looked up in a database
     * @param sift SIFT prediction
     * @param polyphen2 PolyPhen2 prediction
     * @param clinical clinical significance
     * @return consensus of predictions
     */
    public static ConsensusConsequence createConsensus(boolean checked, SIFT sift, PolyPhen2 polyphen2, ClinicalSignificance clinical)
    {
        ConsensusConsequence clinicalConsensus = clinical.getConsensus();
        if (clinicalConsensus == Basic || clinicalConsensus == Important || clinicalConsensus == Pathogenic)
        {
            return clinicalConsensus;
        }
        
        if (sift == SIFT.Deleterious || polyphen2 == PolyPhen2.Possibly_damaging || polyphen2 == PolyPhen2.Probably_damaging)
        {
            return Important;
        }
        if (sift.isKnown() || polyphen2.isKnown())
        {
            return Basic;
        }
        
        if (checked || clinicalConsensus == None)
        {
            return None;
        }
        return Unchecked;
    }
}
