/*
 * Opens ExAC search results for variants whose ID starts with "rs", ignoring case, by appending
 * the ID to a fixed query URL. It needs no setup, and the same ID test decides both whether the
 * entry is offered and what is searched.
 */
package genetics.lib.plugins.variants.exac;

import genetics.lib.data.genes.Transcript;
import genetics.lib.gui.Icons;
import genetics.lib.gui.SwingTools;
import genetics.lib.plugins.variants.AbstractVariantsPlugin;
import genetics.lib.resources.variants.data.VariantGensearch;

import java.awt.Window;

import javax.swing.ImageIcon;

public class ExacPlugin extends AbstractVariantsPlugin {

    private static final String SEARCH_URL = "http://exac.broadinstitute.org/awesome?query=";

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void checkAvailability() { }

    @Override
    public boolean opensVariant(VariantGensearch variant, Transcript transcript) {
        // For example, "rs80357906" qualifies, while a null ID or a "COSM" ID does not.
        return variant.getID() != null && variant.getID().toLowerCase().startsWith("rs");
    }

    @Override
    public void openVariant(Window root, VariantGensearch variant, Transcript transcript) {
        // The ID is appended as it stands, in its original case and without encoding.
        SwingTools.openBrowser(SEARCH_URL + variant.getID());
    }

    @Override
    public String getGuiName() {
        return "Exac";
    }

    @Override
    public ImageIcon getGuiIcon() {
        return Icons.getBroadInstitute();
    }

    @Override
    public int getPriority() {
        return 18;
    }
}
