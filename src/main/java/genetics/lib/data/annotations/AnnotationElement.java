package genetics.lib.data.annotations;

import genetics.lib.data.roi.Region;
import genetics.lib.data.roi.RegionGroup;

import java.awt.Color;

/**
 * One annotated region, e.g. a BED line, with its blocks as subregions. Color and value are
 * only meant to be shown when their use flags are set.
 */
public class AnnotationElement extends RegionGroup<Region> {
	private boolean useColor = false;
	private boolean useValue = false;
	private int value = 0;
	private boolean reverse = false;
	private Color color = null;

	public AnnotationElement(int start, int stop) {
		super(start, stop);
	}

	public void setUseColor(boolean useColor) {
		this.useColor = useColor;
	}

	public void setUseValue(boolean useValue) {
		this.useValue = useValue;
	}

	public void setValue(int value) {
		this.value = value;
	}

	/**
	 * @param reverse true for the minus strand
	 */
	public void setReverse(boolean reverse) {
		this.reverse = reverse;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	/**
	 * Adds a block from start to stop as a subregion.
	 */
	public void addBlock(int start, int stop) {
		addSubregion(new Region(start, stop));
	}
}
