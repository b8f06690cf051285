package genetics.lib.tools.art.coloring;

import genetics.lib.resources.variants.data.VariantGensearch;

import java.awt.Color;

/**
 * Chooses the colors of a variant picture: one color per variant and the background behind them.
 */
public interface ArtColorScheme {

	public Color getVariantColor(VariantGensearch variant);

	public Color getBackground();
}
