/*
 * Opens BRCA Exchange search results for variants on BRCA1 or BRCA2, searching by chromosome and
 * genomic HGVS name. The inherited gene filter runs first. A second check then limits the plugin
 * to human variants on the HG38 assembly, and the search string is built from the variant's own
 * chromosome.
 */
package genetics.lib.plugins.variants.geneSpecific.brcaChallenge;

import genetics.lib.data.genes.Transcript;
import genetics.lib.gui.Icons;
import genetics.lib.gui.SwingTools;
import genetics.lib.plugins.variants.geneSpecific.GeneLimitedVariantsPlugin;
import genetics.lib.resources.genome.species.Human;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.tools.variants.HGVSDNA;

import java.awt.Window;
import java.util.Arrays;

import javax.swing.ImageIcon;

public class BRCAExchangePlugin extends GeneLimitedVariantsPlugin {

    private static final String URL = "http://brcaexchange.com/variants?search=";
    /**
     * Names compared case-sensitively against each variant's gene names by the parent class.
     */
    private static final String[] GENES = new String[]{"BRCA1","BRCA2"};

    public BRCAExchangePlugin(){
        // The list is a fixed-size view backed by GENES.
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
        // HG38 is the only version in the array passed to the inherited isCurrentHuman check.
        return isCurrentHuman(variant, transcript, new Human.Version[]{Human.Version.HG38});
    }

    @Override
    public void openVariant(Window root,VariantGensearch variant, Transcript transcript) {
        String url = URL;
        // Example: on a chromosome named 17, the search becomes "chr17:" followed by the genomic
        // HGVS name of the variant.
        url += "chr" + variant.getChromosome().getName() + ":" +  HGVSDNA.getGenomicName(variant);
        SwingTools.openBrowser(url);
    }

    @Override
    public String getGuiName() {
        return "BRCA-Exchange";
    }

    @Override
    public ImageIcon getGuiIcon() {
        return Icons.getBRCAExchange();
    }

    @Override
    public int getPriority() {
        return 27;
    }
}
