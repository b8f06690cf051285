/*
 * Declares the callback a filter row uses to tell its owner that its settings changed.
 */
package genetics.lib.gui.variants.filters;

public interface VariantFilterChangeListener
{
	public void filterChanged(VisualVariantFilter filter);
}
