package genetics.apps.visualization.viewer.gui.tools;

import genetics.lib.data.genes.Transcript;
import genetics.lib.plugins.variants.AbstractVariantsPlugin;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.tools.variants.Consequence;
import genetics.lib.tools.variants.ProteinTools;

import java.awt.Window;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Menu entries and texts shown for a variant in the popups of the viewer.
 */
public class VariantPopup {

	/**
	 * Creates a menu with one entry per plugin that is available and can open the variant.
	 * 
	 * @param plugins
	 *            variant plugins, in the order they are shown
	 * @param window
	 *            window the plugins open their results from
	 * @param variant
	 *            variant to open
	 * @param transcript
	 *            selected transcript, may be null
	 * @return the menu, or null if no plugin can open the variant
	 */
	public static JMenuItem getVariantInfoMenu(List<AbstractVariantsPlugin> plugins, Window window, VariantGensearch variant, Transcript transcript) {
		if (plugins == null || variant == null) {
			return null;
		}
		JMenu menu = new JMenu("Variant information");
		for (AbstractVariantsPlugin plugin : plugins) {
			if (plugin.isAvailable() && plugin.opensVariant(variant, transcript)) {
				menu.add(plugin.createVariantInfoAction(window, variant, transcript));
			}
		}
		if (menu.getItemCount() == 0) {
			return null;
		}
		return menu;
	}

	/**
	 * Describes the codon change of a consequence, e.g. "Codon change: ACG (Thr) &amp;rarr; ATG
	 * (Met)". The amino acids are translated with the codon table of the chromosome.
	 * 
	 * @param chromosome
	 *            chromosome of the variant
	 * @param cons
	 *            consequence of the variant
	 * @return HTML text without enclosing html tags, empty if the consequence has no codons
	 */
	public static String getCodonChangeHtml(Chromosome chromosome, Consequence cons) {
		if (chromosome == null || cons == null) {
			return "";
		}
		String baseCodon = cons.getBaseCodon();
		String variantCodon = cons.getVariantCodon();
		if (baseCodon == null || baseCodon.isEmpty() || variantCodon == null || variantCodon.isEmpty()) {
			return "";
		}
		return "Codon change: " + getCodonHtml(chromosome, baseCodon) + " &rarr; " + getCodonHtml(chromosome, variantCodon);
	}

	private static String getCodonHtml(Chromosome chromosome, String codon) {
		int id = ProteinTools.getCodonId(chromosome, codon);
		return codon + " (" + ProteinTools.getCodonShort(id) + ")";
	}
}
