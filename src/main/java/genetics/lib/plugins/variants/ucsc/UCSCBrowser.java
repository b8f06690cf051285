/*
 * Opens the UCSC genome browser on a small range around a variant. The constructor fixes the
 * assembly name and a fallback chromosome name from an optional Chromosome; openVariant
 * substitutes both into the address template and appends a range five positions either side of the
 * variant. Variants from plant species are refused.
 */
package genetics.lib.plugins.variants.ucsc;

import genetics.lib.data.genes.Transcript;
import genetics.lib.gui.Icons;
import genetics.lib.gui.SwingTools;
import genetics.lib.plugins.variants.AbstractVariantsPlugin;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.services.Biomart;
import genetics.lib.resources.variants.data.VariantGensearch;

import java.awt.Window;

import javax.swing.ImageIcon;

public class UCSCBrowser extends AbstractVariantsPlugin {
    /**
     * Tokens replaced with String.replace in openVariant; they must not appear anywhere else in
     * the template.
     */
    private static final String REF_ID_PLACEHOLDER = "#REF#";
    private static final String CHROMOSOME_PLACEHOLDER = "#CHR#";
    /**
     * Half-width of the shown range, in the same units as the variant position.
     */
    private static final int margin = 5;
    /**
     * %3A is the URL-encoded colon between the chromosome and the range.
     */
    private static final String SEARCH_URL = "https://genome-euro.ucsc.edu/cgi-bin/hgTracks?db=" + REF_ID_PLACEHOLDER + "&position=" + CHROMOSOME_PLACEHOLDER + "%3A";
    /**
     * Assembly name of the default species' default version, kept when the constructor gets no
     * valid chromosome.
     */
    private String version = Species.getDefaultSpecies().getVersionName(Species.getDefaultSpecies().getDefaultVersion().getID());
    /**
     * Stays empty unless the constructor received a valid chromosome; isAvailable and the fallback
     * in openVariant both depend on that.
     */
    private String chromosomeName = "";

    public UCSCBrowser(Chromosome chromosome) {
        if (chromosome != null && chromosome.isValid()) {
            // Both fields come from the same chromosome, so the assembly name and the
            // "chr"-prefixed name agree.
            version = chromosome.getVersionName();
            this.chromosomeName = "chr" + chromosome.getName();
        }
    }

    @Override
    public boolean isAvailable() {
        return !chromosomeName.isEmpty();
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void checkAvailability() {
    }

    @Override
    public boolean opensVariant(VariantGensearch variant, Transcript transcript) {
        // The plant test runs before any name check, so a plant variant is refused even when a
        // fallback chromosome exists.
        if (variant.getChromosome() != null && Biomart.isPlant(variant.getChromosome().getSpecies())) return false;
        // Either the constructor's fallback or the variant's own chromosome name is enough.
        return !chromosomeName.isEmpty() || !variant.getChromosomeName().isEmpty();
    }

    @Override
    public void openVariant(Window root, VariantGensearch variant, Transcript transcript) {
        String url = SEARCH_URL.replace(REF_ID_PLACEHOLDER, version);
        String chromosome = variant.getChromosomeName();
        // The variant's own name wins and is given the "chr" prefix here; the fallback already
        // carries it.
        if (chromosome.isEmpty()) chromosome = chromosomeName;
        else chromosome = "chr" + chromosome;
        url = url.replace(CHROMOSOME_PLACEHOLDER, chromosome);
        // Example: position 1000 gives 995-1005, so for chromosome X the address ends in
        // chrX%3A995-1005.
        url += (variant.getPosition() - margin) + "-" + (variant.getPosition() + margin);
        SwingTools.openBrowser(url);
    }

    @Override
    public String getGuiName() {
        return "UCSC Genome browser";
    }

    @Override
    public ImageIcon getGuiIcon() {
        return Icons.getUCSC();
    }

    @Override
    public int getPriority() {
        return 8;
    }
}
