package genetics.lib.data.annotations.gtf;

import genetics.lib.data.roi.Region;

import java.util.Collections;
import java.util.Map;

/**
 * One line of a GTF or GFF file. Positions are 0-based and both inclusive; attribute names are
 * lower case.
 */
public class GTFEntry extends Region {
	/**
	 * Strand of the feature
	 */
	public static enum Direction {
		Forward, Reverse, None
	}

	private final String chromosome;
	private String source = "";
	private String featureType = "";
	private double score = Double.NaN;
	private Direction direction = Direction.None;
	private int frame = -1;
	private Map<String, String> attributes = Collections.emptyMap();

	public GTFEntry(String chromosome, int start, int stop) {
		super(start, stop);
		this.chromosome = chromosome;
	}

	/**
	 * @return the chromosome name as written in the file
	 */
	public String getChromosome() {
		return chromosome;
	}

	/**
	 * @param source program or database that produced the line (column 2)
	 */
	public void setSource(String source) {
		this.source = source;
	}

	public String getFeatureType() {
		return featureType;
	}

	/**
	 * @param featureType e.g. gene, transcript, exon or CDS (column 3)
	 */
	public void setFeatureType(String featureType) {
		this.featureType = featureType;
	}

	/**
	 * @param score score of the line, NaN for "."
	 */
	public void setScore(double score) {
		this.score = score;
	}

	public Direction getDirection() {
		return direction;
	}

	public void setDirection(Direction direction) {
		this.direction = direction;
	}

	/**
	 * @param frame reading frame 0 to 2, -1 for "."
	 */
	public void setFrame(int frame) {
		this.frame = frame;
	}

	/**
	 * @return the attributes by their lower case names
	 */
	public Map<String, String> getAttributes() {
		return attributes;
	}

	public void setAttributes(Map<String, String> attributes) {
		this.attributes = attributes;
	}
}
