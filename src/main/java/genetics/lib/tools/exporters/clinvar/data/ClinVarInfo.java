/*
 * Pairs one organisation with one submitter. Both are created here and never replaced, so callers
 * edit them through the getters.
 */
package genetics.lib.tools.exporters.clinvar.data;

public class ClinVarInfo {
    private final ClinVarOrganisation organisation = new ClinVarOrganisation();
    private final ClinVarSubmitter submitter = new ClinVarSubmitter();

    public ClinVarOrganisation getOrganisation() {
        return organisation;
    }

    public ClinVarSubmitter getSubmitter() {
        return submitter;
    }

    public boolean isComplete() {
        // Complete only when both parts report complete.
        return organisation.isComplete() && submitter.isComplete();
    }
}
