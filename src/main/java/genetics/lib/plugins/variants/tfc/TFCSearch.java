/*
 * Lets the user query a network of peers for a variant through a beacon dialog rather than a web
 * page. The DistributedNetworkManager given to the constructor is shared by the availability
 * checks and by the VariantsBeacon created on each openVariant call. With a null manager or
 * networking switched off, the plugin reports itself both unavailable and not ready.
 */
package genetics.lib.plugins.variants.tfc;

import genetics.apps.framework.data.internal.distributed.utils.DistributedNetworkManager;
import genetics.apps.framework.data.internal.distributed.utils.VariantsBeacon;
import genetics.apps.framework.gui.tools.beacon.CustomBeaconDialog;
import genetics.lib.data.genes.Transcript;
import genetics.lib.gui.Icons;
import genetics.lib.plugins.variants.AbstractVariantsPlugin;
import genetics.lib.resources.variants.data.VariantGensearch;

import java.awt.Window;

import javax.swing.ImageIcon;

public class TFCSearch extends AbstractVariantsPlugin {
    /**
     * May be null; isAvailable and isReady test for null before using it.
     */
    private final DistributedNetworkManager network;

    public TFCSearch(DistributedNetworkManager network) {
        this.network = network;
    }

    @Override
    public boolean isAvailable() {
        return network != null && network.isNetworkingEnabled();
    }

    @Override
    public boolean isReady() {
        return network != null && network.isNetworkingEnabled();
    }

    @Override
    public void checkAvailability() {
    }

    @Override
    public boolean opensVariant(VariantGensearch variant, Transcript transcript) {
        // Any variant qualifies, with or without a transcript, since the dialog is built from the
        // variant alone.
        return true;
    }

    @Override
    public void openVariant(Window root, VariantGensearch variant, Transcript transcript) {
        // A new VariantsBeacon wraps the shared network manager on every call, and root is handed
        // to the dialog as its parent window.
        CustomBeaconDialog dialog = new CustomBeaconDialog(root, variant, new VariantsBeacon(network));
        dialog.showDialog();
    }

    @Override
    public String getGuiName() {
        return "friend network";
    }

    @Override
    public ImageIcon getGuiIcon() {
        return Icons.getTFC();
    }

    @Override
    public int getPriority() {
        return 4;
    }
}
