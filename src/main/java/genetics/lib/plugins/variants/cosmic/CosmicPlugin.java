/*
 * Opens the COSMIC mutation overview page for variants whose ID starts with "cosm". opensVariant
 * decides which variants qualify, and openVariant turns the ID into the numeric id the page
 * expects. It needs no setup and is always available.
 */
package genetics.lib.plugins.variants.cosmic;

import genetics.lib.data.genes.Transcript;
import genetics.lib.gui.Icons;
import genetics.lib.gui.SwingTools;
import genetics.lib.plugins.variants.AbstractVariantsPlugin;
import genetics.lib.resources.variants.data.VariantGensearch;

import java.awt.Window;

import javax.swing.ImageIcon;

public class CosmicPlugin extends AbstractVariantsPlugin{

    private static final String URL = "http://cancer.sanger.ac.uk/cosmic/mutation/overview?id=";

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
        // The case-insensitive prefix check also guarantees at least four characters, which the
        // substring call in openVariant relies on.
        return variant.getID() != null && variant.getID().toLowerCase().startsWith("cosm");
    }

    @Override
    public void openVariant(Window root, VariantGensearch variant, Transcript transcript) {
        // Drops the four-character prefix, so "COSM12345" becomes id=12345; calling this for an ID
        // shorter than four characters throws.
        SwingTools.openBrowser(URL + variant.getID().substring(4));
    }

    @Override
    public String getGuiName() {
        return "Cosmic";
    }

    @Override
    public ImageIcon getGuiIcon() {
        return Icons.getCosmic();
    }

    @Override
    public int getPriority() {
        return 20;
    }
}
