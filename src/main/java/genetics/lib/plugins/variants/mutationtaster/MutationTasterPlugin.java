/*
 * Opens a MutationTaster query page prefilled with the gene name and Ensembl transcript id of the
 * selected transcript; no variant coordinates are sent. opensVariant admits a variant only when a
 * transcript is present, which openVariant relies on because it dereferences the transcript
 * directly.
 */
package genetics.lib.plugins.variants.mutationtaster;

import genetics.lib.data.genes.Transcript;
import genetics.lib.gui.Icons;
import genetics.lib.gui.SwingTools;
import genetics.lib.plugins.variants.AbstractVariantsPlugin;
import genetics.lib.resources.variants.data.VariantGensearch;

import java.awt.Window;

import javax.swing.ImageIcon;

public class MutationTasterPlugin extends AbstractVariantsPlugin {
    private static final String SEARCH_URL = "http://www.mutationtaster.org/cgi-bin/MutationTaster/MutationTaster69.cgi?&amp;sequence_type=gDNA&amp;gene=";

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
    public boolean opensVariant(VariantGensearch variant, Transcript transcript) {
        // Without this check openVariant would throw a NullPointerException at
        // transcript.getGene().
        return transcript != null;
    }

    @Override
    public void openVariant(Window root, VariantGensearch variant, Transcript transcript) {
        // The sequence snippet parameter is left empty at the end of the address.
        SwingTools.openBrowser(SEARCH_URL + transcript.getGene().getName() + "&amp;transcript_stable_id_text=" + transcript.getEnsemblId() + "&amp;sequence_snippet=");
    }

    @Override
    public String getGuiName() {
        return "MutationTaster";
    }

    @Override
    public ImageIcon getGuiIcon() {
        return Icons.getWeb();
    }

    @Override
    public int getPriority() {
        return 60;
    }
}
