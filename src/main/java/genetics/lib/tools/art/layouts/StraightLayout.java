/*
 * Places genome positions on one width by height image by laying the chromosomes end to end. The
 * constructor records each chromosome's start offset and the total length for the given species
 * version; getVariantPosition adds the position to its chromosome's offset and scans the result
 * along the longer image side, using the remainder inside each column or row slot for the other
 * coordinate. It has one step and setStep does nothing.
 */
package genetics.lib.tools.art.layouts;

import genetics.lib.resources.genome.Species;

import java.awt.Point;

public class StraightLayout implements ArtLayout {

	private final int width;
	private final int height;
	private long totalLength;
	private long[] chromosomeStart;
	
	
	public StraightLayout(Species species, int width, int height, int speciesVersion) {
		this.width = width;
		this.height = height;
		
		chromosomeStart = new long[species.getChromosomes()];
		for(int i = 0; i < species.getChromosomes(); i++) {
			chromosomeStart[i] = totalLength;
			totalLength += species.getChromosomeLength(speciesVersion, i);
		}
	}

	@Override
	public Point getVariantPosition(int chromosomeId, int position) {
		long location = chromosomeStart[chromosomeId] + position;
		int x;
		int y;
		if(width > height) {
			x = (int) ((double) location / totalLength * width);
			// Example with width 1000, any smaller height and a total of 1,000,000 bases: each
			// column spans 1000 bases, so location 2,500 gives x = 2 and y = 500/1000 of the
			// height, that is halfway down.
			y = (int) ((location % (totalLength / width)) / ((double) totalLength / width) * height);
		} else {
			y = (int) ((double) location / totalLength * height);
			x = (int) ((location % (totalLength / height)) / ((double) totalLength / height) * width);
		}
		
		return new Point(x, y);
	}


	@Override
	public int getSteps() {
		return 1;
	}


	@Override
	public void setStep(int step) {
	}

}
