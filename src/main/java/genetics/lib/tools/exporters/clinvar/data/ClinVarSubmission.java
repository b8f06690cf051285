/*
 * Groups the data of one submission: a collection method that starts as clinical testing, lists of
 * variants and phenotypes, a date string and a genome assembly. Only the assembly comes from
 * outside, once, through the constructor.
 */
package genetics.lib.tools.exporters.clinvar.data;

import genetics.lib.resources.genome.GenomeAssembly;
import genetics.lib.resources.phenotypes.AbstractPhenotype;
import genetics.lib.tools.exporters.clinvar.enums.CollectionMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to enclose all needed for submission data
 */
public class ClinVarSubmission {
    private CollectionMethod collection = CollectionMethod.ClinicalTesting;
    private List<ClinVarVariant> variants = new ArrayList<ClinVarVariant>();
    /**
     * Package-private and starts as an empty string.
     */
    String date = "";
    private List<AbstractPhenotype> phenotypes = new ArrayList<AbstractPhenotype>();
    private final GenomeAssembly genome;

    public ClinVarSubmission(GenomeAssembly genome) {
        this.genome = genome;
    }
}
