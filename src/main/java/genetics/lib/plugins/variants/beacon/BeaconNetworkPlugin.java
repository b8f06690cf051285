/*
 * Opens a variant on the beacon network search page in the default browser, building the query
 * from the position, chromosome name, allele, reference and assembly name. The plugin needs no
 * connection check and is always ready. It is offered only in developer builds and only for human
 * chromosomes.
 */
package genetics.lib.plugins.variants.beacon;

import genetics.lib.data.genes.Transcript;
import genetics.lib.gui.Icons;
import genetics.lib.gui.SwingTools;
import genetics.lib.plugins.variants.AbstractVariantsPlugin;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.genome.species.Human;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.tools.Config;

import java.awt.Window;

import javax.swing.ImageIcon;

public class BeaconNetworkPlugin extends AbstractVariantsPlugin {
	private static String URL = "https://beacon-network.org/#/search?pos=";

	/*
	 * https://beacon-network.org/#/search?pos=5647504& chrom=3& allele=C& ref=T& rs=GRCh37
	 */
	@Override
	public boolean isAvailable() {
		return Config.BUILD.isDeveloperBuild();
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public void checkAvailability() {
		// Nothing to do
	}

	@Override
	public boolean opensVariant(VariantGensearch variant, Transcript transcript) {
		return variant.getChromosome().getSpecies().equals(Species.getSpecies("Human"));
	}

	@Override
	public void openVariant(Window root, VariantGensearch variant, Transcript transcript) {
		String ref = variant.getReference();
		String allele = variant.getReality();
		// Deletions send allele D with every N removed from the reference, and insertions send
		// allele I. All other variants send the observed bases as the allele.
		if (variant.isDeletion()) {
			allele = "D";
			ref = ref.replaceAll("N", "");
		} else if (variant.isInsertion()) {
			allele = "I";
		}
		// One is added to the position, so a stored 5647503 becomes pos=5647504. The rs value is
		// the long name of the human version matching the chromosome's version id.
		SwingTools.openBrowser(URL + (variant.getPosition() + 1) + "&chrom=" + variant.getChromosomeName() + "&allele=" + allele + "&ref=" + ref + "&rs="
				+ Human.Version.getById(variant.getChromosome().getVersion()).longName);
	}

	@Override
	public String getGuiName() {
		return "Beacon network";
	}

	@Override
	public ImageIcon getGuiIcon() {
		return Icons.getWeb();
	}

	@Override
	public int getPriority() {
		return 24;
	}
}
