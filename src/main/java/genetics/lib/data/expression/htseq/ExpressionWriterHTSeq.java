/*
 * Collects gene counts in memory and writes them in the HTSeq count layout only when close is
 * called. The output is one ID-tab-count line per Gene region, sorted by ID, followed by five
 * summary lines prefixed with "__" whose values come from the setters. The summary setters
 * therefore have to be called before close, and nothing reaches the file before then.
 */
package genetics.lib.data.expression.htseq;

import genetics.lib.data.expression.ExpressionWriter;
import genetics.lib.data.expression.data.ExpressedRegion;
import genetics.lib.data.expression.data.ExpressedRegionAbstract;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.cojen.dirmi.io.BufferedOutputStream;

public class ExpressionWriterHTSeq implements ExpressionWriter {
	private static class OutputValue {
		private final String id;
		private final int count;

		public OutputValue(String id, int count) {
			super();
			this.id = id;
			this.count = count;
		}

	}

	private int noFeature = 0;
	private int ambigous = 0;
	private int lowQuality = 0;
	private int notAligned = 0;
	private int alignmentNotUnique = 0;

	private final OutputStream out;
	private final List<OutputValue> values = new ArrayList<ExpressionWriterHTSeq.OutputValue>();

	public ExpressionWriterHTSeq(File output) throws FileNotFoundException {
		this.out = new BufferedOutputStream(new FileOutputStream(output));

	}

	/**
	 * Regions of any type other than Gene are dropped; duplicate IDs are kept, and each is written
	 * on its own line.
	 */
	public void addRegion(ExpressedRegionAbstract region) throws IOException {
		if (region.getType() != ExpressedRegion.ExpressedRegionType.Gene)
			return;

		OutputValue temp = new OutputValue(region.getId(), region.getAlignedSequences());
		values.add(temp);
	}

	public void close() throws IOException {
		// String order is lexicographic and case-sensitive, so for example "ENSG10" sorts before
		// "ENSG2".
		Collections.sort(values, new Comparator<OutputValue>() {

			public int compare(OutputValue o1, OutputValue o2) {
				return o1.id.compareTo(o2.id);
			}
		});

		for (OutputValue temp : values)
			out.write((temp.id + "\t" + temp.count + "\n").getBytes());

		// The "__" prefix marks these as summary lines, the same prefix the HTSeq reader stops at.
		out.write(("__no_feature\t" + noFeature + "\n").getBytes());
		out.write(("__ambiguous\t" + ambigous + "\n").getBytes());
		out.write(("__too_low_aQual\t" + lowQuality + "\n").getBytes());
		out.write(("__not_aligned\t" + notAligned + "\n").getBytes());
		out.write(("__alignment_not_unique\t" + alignmentNotUnique + "\n").getBytes());

		out.close();
	}

	public void setNoFeatureCount(int count) {
		this.noFeature = count;
	}

	public void setAmbigousCount(int count) {
		this.ambigous = count;
	}

	public void setLowQualityCount(int count) {
		this.lowQuality = count;
	}

	public void setNotAlignedCount(int count) {
		this.notAligned = count;
	}

	public void setAlignmentNotUniqueCount(int count) {
		this.alignmentNotUnique = count;
	}
	


}
