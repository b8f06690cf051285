package genetics.apps.framework.gui.tools.compare.expression;

import genetics.lib.data.expression.data.ExpressedRegion;

/**
 * Expression of a region in a sample compared with the same region in a reference.
 */
public class ExpressionResult {

	private final ExpressedRegion region;
	private final double foldChange;

	/**
	 * The fold change is the expression of the sample over that of the reference, both in counts
	 * per million reads: 40 CPM against 10 CPM gives 4, and 5 against 10 gives 0.5. A reference
	 * without expression gives infinity when the sample is expressed.
	 * 
	 * @param region region of the sample
	 * @param reference same region in the reference
	 */
	public ExpressionResult(ExpressedRegion region, ExpressedRegion reference) {
		this.region = region;
		this.foldChange = region.getCPM() / reference.getCPM();
	}

	public ExpressedRegion getRegion() {
		return region;
	}

	public double getFoldChange() {
		return foldChange;
	}
}
