/*
 * Opens a gnomAD search in the browser for variants whose identifier starts with "rs" in any
 * letter case. opensVariant gates on that identifier and openVariant sends the same identifier as
 * the search query; availability and readiness are fixed to true.
 */
package genetics.lib.plugins.variants.gnomAD;

import genetics.lib.data.genes.Transcript;
import genetics.lib.gui.Icons;
import genetics.lib.gui.SwingTools;
import genetics.lib.plugins.variants.AbstractVariantsPlugin;
import genetics.lib.resources.variants.data.VariantGensearch;

import java.awt.Window;

import javax.swing.ImageIcon;

public class GnomADPlugin extends AbstractVariantsPlugin {
    private static final String SEARCH_URL = "http://gnomad.broadinstitute.org/awesome?query=";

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
        // The null test comes first so toLowerCase is never called on a missing identifier;
        // "RS123" and "rs123" both pass.
        return variant.getID() != null && variant.getID().toLowerCase().startsWith("rs");
    }

    @Override
    public void openVariant(Window root, VariantGensearch variant, Transcript transcript) {
        String name = variant.getID();
        if (!variant.isInsertion() && !variant.isDeletion()) name = variant.getChromosomeName() + "-" + (variant.getPosition() + 1) + "-" + variant.getReference() + "-" + variant.getReality();
        // The query is the raw identifier, which is why opensVariant must have accepted it first.
        SwingTools.openBrowser(SEARCH_URL + variant.getID());
    }

    @Override
    public String getGuiName() {
        return "gnomAD";
    }

    @Override
    public ImageIcon getGuiIcon() {
        return Icons.getBroadInstitute();
    }

    @Override
    public int getPriority() {
        return 16;
    }
}
