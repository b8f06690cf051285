/*
 * Offers a browser link to the FLOSSIES variant page for variants in a fixed set of genes on the
 * human HG19 assembly. The gene list goes to the superclass constructor, opensFilteredVariant adds
 * the assembly check, and openVariant builds the page address from the variant's own fields.
 */
package genetics.lib.plugins.variants.geneSpecific.flossies;

import genetics.lib.data.genes.Transcript;
import genetics.lib.gui.Icons;
import genetics.lib.gui.SwingTools;
import genetics.lib.plugins.variants.geneSpecific.GeneLimitedVariantsPlugin;
import genetics.lib.resources.genome.species.Human;
import genetics.lib.resources.variants.data.VariantGensearch;

import java.awt.Window;
import java.util.Arrays;

import javax.swing.ImageIcon;

public class FlossiesPlugin extends GeneLimitedVariantsPlugin {
    private static final String URL = "https://whi.color.com/variant/";

    /**
     * Gene symbols handed to the superclass through Arrays.asList; editing this array changes the
     * gene list the plugin is constructed with.
     */
    private static final String[] GENES = new String[]{"BRCA1", "BRCA2", "ATM", "ATR", "BAP1",
            "BARD1", "BRIP1", "CDH1", "CHEK1", "CHEK2", "CTNNA1", "FAM175A", "FANCM", "GEN1",
            "MRE11A", "NBN", "PALB2", "PTEN", "RAD51B", "RAD51C", "RAD51D", "RECQL", "RINT1",
            "SLX4", "STK11", "TP53", "XRCC2"};

    public FlossiesPlugin() {
        super(Arrays.asList(GENES));
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void checkAvailability() {
    }

    @Override
    protected boolean opensFilteredVariant(VariantGensearch variant, Transcript transcript) {
        // Only HG19 is passed to isCurrentHuman, so variants on other assemblies are refused here.
        return isCurrentHuman(variant, transcript, Human.Version.HG19);
    }

    @Override
    public void openVariant(Window root, VariantGensearch variant, Transcript transcript) {
        // The address is chromosome, position, reference and alternative allele joined by hyphens,
        // with one added to the stored position; e.g. chromosome 17, stored position 41245465, A
        // to G gives .../17-41245466-A-G.
        String url = URL + variant.getChromosome().getName() + "-" + (variant.getPosition() + 1) + "-" + variant.getReference() + "-" + variant.getReality();
        SwingTools.openBrowser(url);
    }

    @Override
    public String getGuiName() {
        return "FLOSSIES";
    }

    @Override
    public ImageIcon getGuiIcon() {
        return Icons.getFlossies();
    }

    @Override
    public int getPriority() {
        return 30;
    }
}
