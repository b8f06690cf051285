/*
 * Opens a variant's Ensembl description page using a URL supplied by the VariantInfoManager given
 * to the constructor. Any non-null variant with a non-empty ID is offered. Whether a page actually
 * opens depends on the manager returning a usable URL.
 */
package genetics.lib.plugins.variants.ensembl;

import genetics.lib.data.genes.Transcript;
import genetics.lib.gui.Icons;
import genetics.lib.gui.SwingTools;
import genetics.lib.plugins.variants.AbstractVariantsPlugin;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.resources.variants.store.VariantInfoManager;

import java.awt.Window;

import javax.swing.ImageIcon;

public class EnsemblSearchPlugin extends AbstractVariantsPlugin {

    private ImageIcon icon;
    /**
     * The source of description URLs; each call to openVariant asks it afresh.
     */
    private VariantInfoManager manager;
    
    public EnsemblSearchPlugin(VariantInfoManager manager){
        this.manager = manager;
        this.icon = Icons.getEnsembl();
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
    public boolean opensVariant(VariantGensearch variant, Transcript transcript) {
        // Unlike the other ID-based plugins, this one checks that the variant itself is non-null
        // and rejects an empty ID as well as a null one.
        return variant != null && variant.getID() != null && !variant.getID().isEmpty();
    }

    @Override
    public void openVariant(Window root, VariantGensearch variant, Transcript transcript) {
        // The URL comes from the manager rather than from the ID, so a variant that passed
        // opensVariant may still have no page.
        String searchUrl = manager.getVariantDescriptionUrl(variant);   
        // A null or empty URL ends the call without opening anything and without telling the user.
        if(searchUrl != null && !searchUrl.isEmpty()){
            SwingTools.openBrowser(searchUrl);
            return;
        }
        //nothing to view - no url
    }

    @Override
    public String getGuiName() {
        return "Ensembl";
    }

    @Override
    public ImageIcon getGuiIcon() {
        return icon;
    }

    @Override
    public void checkAvailability() {
        
    }

    @Override
    public int getPriority() {
        return 6;
    }

}
