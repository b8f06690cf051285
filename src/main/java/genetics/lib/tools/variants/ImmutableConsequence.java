/*
 * Passes every constructor straight to the matching Consequence constructor and overrides three
 * setters with empty bodies, so calls to setBaseTriple, setVariantTriple and setOnRoiTranscript
 * leave the object unchanged.
 */
package genetics.lib.tools.variants;

import genetics.lib.data.genes.Transcript;

/**
 * Class that makes it impossible to update the
 * consequnece
 */
public class ImmutableConsequence extends Consequence {

    public ImmutableConsequence(Consequence original, VariantTools.ConsequenceType override) {
        super(original, override);
    }

    public ImmutableConsequence(VariantTools.ConsequenceType type, Transcript transcript, short exon) {
        super(type, transcript, exon);
    }

    public ImmutableConsequence(VariantTools.ConsequenceType type, Transcript transcript) {
        super(type, transcript);
    }

    public ImmutableConsequence(VariantTools.ConsequenceType type) {
        super(type);
    }

    /**
     * Silently drops the value rather than throwing, so callers get no sign the update was
     * ignored.
     */
    @Override
    public void setBaseTriple(String baseTriple) {

    }

    @Override
    public void setVariantTriple(String variantTriple) {
    }

    @Override
    public void setOnRoiTranscript(boolean onRoITranscript) {

    }
}
