/*
 * Adapts a VariantPlugin to the variants plugin interface by handing every variant-specific
 * decision to the wrapped object. The wrapped plugin decides which variants qualify and builds the
 * URL, name, icon and priority. This class only opens that URL in the browser, and it always
 * reports itself as available and ready.
 */
package genetics.lib.plugins.variants.custom;

import genetics.lib.data.genes.Transcript;
import genetics.lib.gui.SwingTools;
import genetics.lib.gui.variants.plugins.VariantPlugin;
import genetics.lib.plugins.variants.AbstractVariantsPlugin;
import genetics.lib.resources.variants.data.VariantGensearch;

import java.awt.Window;

import javax.swing.ImageIcon;

public class CustomVariantPlugin extends AbstractVariantsPlugin {

    /**
     * All behaviour comes from this object, so it must be non-null; nothing checks this.
     */
    private final VariantPlugin plugin;
    
    public CustomVariantPlugin(VariantPlugin plugin){
        this.plugin = plugin;
    }
    
    @Override
    public boolean isAvailable(){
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
        // A variant is offered only when the wrapped plugin accepts it; the transcript is ignored.
        return plugin.isAvailable(variant);
    }

    @Override
    public void openVariant(Window root,VariantGensearch variant, Transcript transcript) {
        // The URL is passed on unchanged, with no null or empty check here.
        SwingTools.openBrowser(plugin.getURL(variant));
    }

    @Override
    public String getGuiName() {
        return plugin.getName();
    }

    @Override
    public ImageIcon getGuiIcon() {
        return plugin.getIcon();
    }

    @Override
    public int getPriority() {
        return plugin.getPriority();
    }
}
