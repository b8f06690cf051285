package genetics.lib.data.sequences;

import genetics.lib.gui.Icons;

import javax.swing.ImageIcon;

/**
 * Kind of sequencing behind a raw data set, with the icon it is shown with.
 */
public enum SequencingType
{
	DNA(Icons.getDNAReadIcon()),
	DNA_Meth(Icons.getDNAMethReadIcon()),
	/**
	 * Has no icon of its own.
	 */
	UNKOWN(null);

	/**
	 * May be null, e.g. when the icon resource is missing.
	 */
	public final ImageIcon icon;

	private SequencingType(ImageIcon icon)
	{
		this.icon = icon;
	}
}
