/*
 * Opens the SNPedia page named by a variant's identifier, offered only in developer builds.
 * opensVariant accepts identifiers starting with "rs" or "i", and openVariant appends the
 * identifier unchanged to the page address.
 */
package genetics.lib.plugins.variants.snpedia;

import genetics.lib.data.genes.Transcript;
import genetics.lib.gui.Icons;
import genetics.lib.gui.SwingTools;
import genetics.lib.plugins.variants.AbstractVariantsPlugin;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.tools.Config;

import java.awt.Window;

import javax.swing.ImageIcon;

public class SNPediaPlugin extends AbstractVariantsPlugin {
    private static final String SEARCH_URL = "http://www.snpedia.com/index.php/";

    @Override
    public boolean isAvailable() {
        // Availability follows the build type in Config, so outside developer builds this returns
        // false.
        return Config.BUILD.isDeveloperBuild();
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
        // Prefix tests are case-sensitive: "rs123" and "i3000001" pass, while "RS123", an empty
        // string or null do not.
        return variant.getID() != null && !variant.getID().isEmpty() && (variant.getID().startsWith("rs") || variant.getID().startsWith("i"));
    }

    @Override
    public void openVariant(Window root, VariantGensearch variant, Transcript transcript) {
        SwingTools.openBrowser(SEARCH_URL + variant.getID());
    }

    @Override
    public String getGuiName() {
        return "SNPedia";
    }

    @Override
    public ImageIcon getGuiIcon() {
        return Icons.getWeb();
    }

    @Override
    public int getPriority() {
        return 22;
    }
}
