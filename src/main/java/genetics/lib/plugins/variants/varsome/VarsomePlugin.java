/*
 * Opens the VarSome page for a human variant on the HG19 or HG38 assembly. opensVariant limits the
 * plugin to those two versions through isCurrentHuman. openVariant picks the assembly segment of
 * the address, then appends chromosome, adjusted position, reference and alternative allele.
 */
package genetics.lib.plugins.variants.varsome;

import genetics.lib.data.genes.Transcript;
import genetics.lib.gui.Icons;
import genetics.lib.gui.SwingTools;
import genetics.lib.plugins.variants.AbstractVariantsPlugin;
import genetics.lib.resources.genome.species.Human;
import genetics.lib.resources.variants.data.VariantGensearch;

import java.awt.Window;

import javax.swing.ImageIcon;

public class VarsomePlugin extends AbstractVariantsPlugin {
    private static String URL = "https://varsome.com/variant/";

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
        return isCurrentHuman(variant, transcript, Human.Version.HG19, Human.Version.HG38);
    }

    @Override
    public void openVariant(Window root, VariantGensearch variant, Transcript transcript) {
        String url = URL;
        // Anything other than HG19 is treated as hg38, which holds only because opensVariant
        // admits just these two versions.
        if (variant.getChromosome().getVersion() == Human.Version.HG19.id) url += "hg19/";
        else url += "hg38/";

        // One is added to the stored position, and the increment is undone for deletions; e.g.
        // stored 1000 gives 1001 for a substitution and 1000 for a deletion.
        int position = variant.getPosition() + 1;
        if (variant.isDeletion()) position--;
        // Example: chromosome 7 on HG38, stored position 1000, C to T gives
        // .../hg38/chr7-1001-C-T.
        url += "chr" + variant.getChromosomeName() + "-" + position + "-" + variant.getReference() + "-" +
                variant.getReality();
        SwingTools.openBrowser(url);
    }

    @Override
    public String getGuiName() {
        return "VarSome";
    }

    @Override
    public ImageIcon getGuiIcon() {
        return Icons.getVarsome();
    }

    @Override
    public int getPriority() {
        return 26;
    }
}
