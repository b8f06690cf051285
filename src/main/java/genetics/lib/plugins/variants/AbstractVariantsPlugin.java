/*
 * Base for plugins that open a single variant in an outside tool or web page. Subclasses decide
 * whether they can handle a variant, open it, and supply a menu name, icon and priority. The base
 * class wraps openVariant in a Swing action and offers a check for human genome versions.
 */
package genetics.lib.plugins.variants;

import genetics.lib.data.genes.Transcript;
import genetics.lib.plugins.GensearchPlugin;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.genome.species.Human;
import genetics.lib.resources.variants.data.VariantGensearch;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;

public abstract class AbstractVariantsPlugin implements GensearchPlugin {

	public abstract boolean opensVariant(VariantGensearch variant, Transcript transcript);

	public abstract void openVariant(Window root, VariantGensearch variant, Transcript transcript);

	public abstract String getGuiName();

	public abstract ImageIcon getGuiIcon();

	/**
	 * The action reads its plugin back from the "Plugin" value stored below rather than from the
	 * enclosing instance. Its enabled state is taken from isReady once, when the action is built,
	 * and is not rechecked afterwards.
	 */
	public Action createVariantInfoAction(final Window root, final VariantGensearch variant, final Transcript transcript) {
		AbstractAction info = new AbstractAction("Open in " + getGuiName(), getGuiIcon()) {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				AbstractVariantsPlugin plugin = (AbstractVariantsPlugin) getValue("Plugin");
				plugin.openVariant(root, variant, transcript);
			}
		};
		info.putValue("Plugin", this);
		info.setEnabled(isReady());

		return info;
	}

	protected boolean isCurrentHuman(VariantGensearch variant, Transcript transcript, Human.Version... versions) {
		Chromosome chromosome = variant.getChromosome();
		// A variant without its own chromosome falls back to the chromosome of the transcript's
		// gene. If no versions are passed, the method always returns false.
		if (chromosome == null && transcript != null) {
			chromosome = transcript.getGene().getChromosome();
		}
		if (chromosome == null) {
			return false;
		}
		if (chromosome.getSpecies() != Species.getSpecies("Human")) {
			return false;
		}
		for (Human.Version version : versions) {
			if (chromosome.getVersion() == version.id) {
				return true;
			}
		}
		return false;
	}

	public abstract int getPriority();

}
