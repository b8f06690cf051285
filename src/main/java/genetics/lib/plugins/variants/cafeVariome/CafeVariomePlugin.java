/*
 * Links a variant to a CafeVariome variant-count page for a small genomic window around it, opened
 * in the system browser. The chromosome and the supported species are fixed when the plugin is
 * built. The plugin is offered only in developer builds and only for human chromosomes. It accepts
 * every variant, and the page to open is built from the variant's position alone.
 */
package genetics.lib.plugins.variants.cafeVariome;

import genetics.lib.data.genes.Transcript;
import genetics.lib.gui.Icons;
import genetics.lib.gui.SwingTools;
import genetics.lib.plugins.variants.AbstractVariantsPlugin;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.tools.Config;

import java.awt.Window;

import javax.swing.ImageIcon;

public class CafeVariomePlugin extends AbstractVariantsPlugin {

    private final ImageIcon icon;
    private final String searchURLstart;
    private final String searchURLend;

    /**
     * The URL uses this chromosome's name, not the chromosome stored on the variant, so the plugin
     * must be built for the chromosome being viewed.
     */
    private final Chromosome chromosome;
    private final Species SUPPORTED_SPECIES;

    public CafeVariomePlugin(Chromosome chromosome){
        this.icon = Icons.getCafeVariome();
        this.searchURLstart = "http://www.cafevariome.org/discover/variantcount/";
        this.searchURLend = "/all/html";
        this.chromosome = chromosome;
        this.SUPPORTED_SPECIES = Species.getSpecies("Human");
    }

    /**
     * All three conditions must hold. A developer build alone is not enough: the chromosome must
     * also be valid and its species must equal the "Human" species looked up in the constructor.
     */
    @Override
    public boolean isAvailable() {
        //only show this in development version
        return Config.BUILD.isDeveloperBuild() && chromosome.isValid() && chromosome.getSpecies().equals(SUPPORTED_SPECIES);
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
        return true;
    }


    @Override
    public void openVariant(Window root,VariantGensearch variant,Transcript transcript) {

        // Example: a variant at position 1000 gives 1001, so the window is 999..1003 and, on a
        // chromosome named 1, the URL is the start string plus "chr1:999..1003/all/html".
        int position = variant.getPosition() + 1;  //searches two bases either side of the shifted position
        String searchUrl =  this.searchURLstart + "chr" + this.chromosome.getName() + ":" + (position - 2) +".." + (position + 2) + this.searchURLend;
        SwingTools.openBrowser(searchUrl);
    }

    @Override
    public String getGuiName() {
        return "CafeVariome";
    }

    @Override
    public ImageIcon getGuiIcon() {
        return icon;
    }

    @Override
    public int getPriority() {
        return 12;
    }
}
