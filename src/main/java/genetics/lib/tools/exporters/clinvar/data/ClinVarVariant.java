/*
 * Holds one variant's names and clinical significance, plus a submit flag that ClinVarExporter
 * reads to decide whether to write the variant. The stored-variant constructor fills every field.
 * The search-result constructor takes only the chromosome, leaving names and significance null
 * until set.
 */
package genetics.lib.tools.exporters.clinvar.data;

import genetics.lib.data.variants.VariantStored;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.tools.exporters.clinvar.enums.ClinVarSignificance;

/**
 * Single variant from database or any other source.
 * Holds the variant information before publishing it.
 */
public class ClinVarVariant {
    private String geneName;
    private String transcriptNameRefseq;
    private String hgvsNameTranscriptLevel;
    private String hgvsNameGenomic;

    private ClinVarSignificance significance;
    /**
     * New variants are submitted unless the flag is turned off.
     */
    private boolean submit = true;

    private final Chromosome chromosome;

    /**
     * Only the chromosome is copied. The genomic HGVS and the significance must be set through the
     * setters before export, since the exporter writes both.
     */
    public ClinVarVariant(VariantGensearch base) {
        chromosome = base.getChromosome();
    }


    public ClinVarVariant(VariantStored base) {
        chromosome = base.getChromosome();
        geneName = base.getGene();
        // Keeps the text before the first space, so a gene value "GENE1 GENE2" becomes "GENE1".
        if (geneName.contains(" ")) {
            String[] temp = geneName.split(" ");
            geneName = temp[0];
        }

        // The genomic name is the chromosome's NCBI name, a colon, then the genomic HGVS. This is
        // the form the exporter writes in the HGVS column.
        hgvsNameGenomic = base.getChromosome().getNCBIName() + ":" + base.getGenomicHGVS();
        hgvsNameTranscriptLevel = base.getCodingHGVS();
        transcriptNameRefseq = base.getRefSeqTranscript();

        // Significance is derived from the stored variant's type by
        // ClinVarSignificance.fromMarkedType.
        significance = ClinVarSignificance.fromMarkedType(base.getType());
    }

    public Chromosome getChromosome() {
        return chromosome;
    }


    public String getGeneName() {
        return geneName;
    }

    public void setGeneName(String geneName) {
        this.geneName = geneName;
    }

    public String getTranscriptNameRefseq() {
        return transcriptNameRefseq;
    }

    public void setTranscriptNameRefseq(String transcriptNameRefseq) {
        this.transcriptNameRefseq = transcriptNameRefseq;
    }

    public String getHgvsNameTranscriptLevel() {
        return hgvsNameTranscriptLevel;
    }

    public void setHgvsNameTranscriptLevel(String hgvsNameTranscriptLevel) {
        this.hgvsNameTranscriptLevel = hgvsNameTranscriptLevel;
    }

    public String getHgvsNameGenomic() {
        return hgvsNameGenomic;
    }

    public void setHgvsNameGenomic(String hgvsNameGenomic) {
        this.hgvsNameGenomic = hgvsNameGenomic;
    }

    public ClinVarSignificance getSignificance() {
        return significance;
    }

    public void setSignificance(ClinVarSignificance significance) {
        this.significance = significance;
    }

    public boolean getSubmit() {
        return submit;
    }

    public void setSubmit(boolean submit) {
        this.submit = submit;
    }
}
