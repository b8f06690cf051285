/*
 * Opens ClinVar search results for a variant whose ID is an "rs" identifier, using a fixed search
 * URL with the ID appended. It needs no setup: it is always available and ready, and the only test
 * it makes is on the ID prefix.
 */
package genetics.lib.plugins.variants.clinvar;

import genetics.lib.data.genes.Transcript;
import genetics.lib.gui.Icons;
import genetics.lib.gui.SwingTools;
import genetics.lib.plugins.variants.AbstractVariantsPlugin;
import genetics.lib.resources.variants.data.VariantGensearch;

import java.awt.Window;

import javax.swing.ImageIcon;

public class ClinvarPlugin extends AbstractVariantsPlugin {

    private static final String SEARCH_URL = "http://www.ncbi.nlm.nih.gov/clinvar/?term=";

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
        // The prefix test ignores case, so "RS123" and "rs123" both pass; a null ID is refused
        // before toLowerCase is called.
        return variant.getID() != null && variant.getID().toLowerCase().startsWith("rs");
    }

    @Override
    public void openVariant(Window root, VariantGensearch variant, Transcript transcript) {
        // The ID is appended in its original case with no URL encoding, so the whole ID becomes
        // the search term.
        SwingTools.openBrowser(SEARCH_URL + variant.getID());
    }

    @Override
    public String getGuiName() {
        return "Clinvar";
    }

    @Override
    public ImageIcon getGuiIcon() {
        return Icons.getSmallNCBI();
    }

    @Override
    public int getPriority() {
        return 14;
    }
}
