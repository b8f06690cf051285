/*
 * Holds one exon's span plus four optional sub-ranges: 5' UTR, 3' UTR, coding part and CDS. Each
 * bound is set on its own and stays -1 until set. getPositionType classifies a position using only
 * the two UTR ranges.
 */
package genetics.lib.data.genes;

import genetics.lib.data.roi.Region;

public class Exon extends Region {
	public Exon(int start, int end) {
		super(start, end);
	}

	/**
	 * Different types of regions within an exon.
	 */
	public enum RegionType {
		UTR5, UTR3, Coding, Other
	}

	/**
	 * -1 marks a bound that has not been set. isUtr and getPositionType test only the start values
	 * against this sentinel, never the stop values.
	 */
	private int	utr5Start	= -1, utr5Stop = -1;
	private int	utr3Start	= -1, utr3Stop = -1;
	private int	codingStart	= -1, codingStop = -1;
	private int	cdsStart	= -1, cdsStop = -1;

	public int getUtr5Start() {
		return this.utr5Start;
	}

	public void setUtr5Start(int utr5Start) {
		this.utr5Start = utr5Start;
	}

	public int getUtr5Stop() {
		return this.utr5Stop;
	}

	public void setUtr5Stop(int utr5Stop) {
		this.utr5Stop = utr5Stop;
	}

	/**
	 * True as soon as either UTR start has been set, even if its stop is still -1.
	 */
	public boolean isUtr() {
		return this.utr3Start >= 0 || this.utr5Start >= 0;
	}

	public int getUtr3Start() {
		return this.utr3Start;
	}

	public void setUtr3Start(int utr3Start) {
		this.utr3Start = utr3Start;
	}

	public int getUtr3Stop() {
		return this.utr3Stop;
	}

	public void setUtr3Stop(int utr3Stop) {
		this.utr3Stop = utr3Stop;
	}

	public int getCodingStart() {
		return this.codingStart;
	}

	public void setCodingStart(int codingStart) {
		this.codingStart = codingStart;
	}

	public int getCodingStop() {
		return this.codingStop;
	}

	public void setCodingStop(int codingStop) {
		this.codingStop = codingStop;
	}

	public int getCdsStart() {
		return this.cdsStart;
	}

	public void setCdsStart(int cdsStart) {
		this.cdsStart = cdsStart;
	}

	public int getCdsStop() {
		return this.cdsStop;
	}

	public void setCdsStop(int cdsStop) {
		this.cdsStop = cdsStop;
	}

	/**
	 * Checks the 5' UTR before the 3' UTR, using the inherited isPointInside. Any position outside
	 * both UTR ranges, including one outside the exon itself, yields Coding. Other is never
	 * returned here.
	 */
	public RegionType getPositionType(int position) {
		if (isUtr()) {
			if (this.utr5Start >= 0 && isPointInside(position, this.utr5Start, this.utr5Stop)) {
				return RegionType.UTR5;
			} else if (this.utr3Start >= 0 && isPointInside(position, this.utr3Start, this.utr3Stop)) {
				return RegionType.UTR3;
			}
		}
		return RegionType.Coding;
	}
}
