package genetics.lib.tools.art.layouts;

import java.awt.Point;

/**
 * Places genomic positions on a picture. A layout may draw in several steps; the step is chosen
 * with {@link #setStep(int)} before positions are asked for.
 */
public interface ArtLayout {

	/**
	 * @param chromosomeId id of the chromosome in its species
	 * @param position position on that chromosome
	 * @return the point of the picture where the variant is drawn
	 */
	public Point getVariantPosition(int chromosomeId, int position);

	/**
	 * @return number of steps this layout draws in
	 */
	public int getSteps();

	public void setStep(int step);
}
