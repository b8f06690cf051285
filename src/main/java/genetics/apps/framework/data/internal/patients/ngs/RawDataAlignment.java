/*
 * Represents one alignment run over a patient's raw reads as a tree node below PatientRawData. It
 * holds the aligner name, options, timings, and the aligned and unaligned output files, with
 * ReferenceAlignment children. Children added through addAlignment or addAlignments pass through
 * prepareAlignment, which gives each one an id unique across all patients under the tree root.
 * Coverage, read counts and on-target figures are recomputed on each call by walking the children,
 * and getContent and getContentToDeleteList report the files of this node and its subtree.
 */
package genetics.apps.framework.data.internal.patients.ngs;

import genetics.apps.framework.data.internal.patients.FrameWorkBaseElement;
import genetics.apps.framework.data.internal.patients.Patient;
import genetics.lib.algos.statistics.BasicStats;
import genetics.lib.data.bamtools.BamTools;
import genetics.lib.gui.Icons;
import genetics.lib.tools.Pair;
import genetics.lib.tools.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.tree.TreeNode;

public class RawDataAlignment extends FrameWorkBaseElement {

	/**
	 * The count and all times start at -1 until set.
	 */
	private int nonAlignedCount = -1;
	private String unAlignmentFile = "";
	private String alignmentFile = "";
	private String alignmentOptions = "";
	private String alignerName = "";
	private long alignmentTime = -1;
	private long pureAlignmentTime = -1;
	private long alignmentDate = -1;

	private int id;

	/**
	 * Copies the settings and clones each reference alignment under its original name; the
	 * internal id is not copied and stays 0 until a parent assigns one.
	 */
	public RawDataAlignment(RawDataAlignment align) {
		this(align.getName() + " duplication");
		this.nonAlignedCount = align.nonAlignedCount;
		this.unAlignmentFile = align.unAlignmentFile;
		this.alignmentFile = align.alignmentFile;
		this.alignmentOptions = align.alignmentOptions;
		this.alignerName = align.alignerName;
		this.alignmentTime = align.alignmentTime;
		this.pureAlignmentTime = align.pureAlignmentTime;
		this.alignmentDate = align.alignmentDate;

		align.inheritListeners(this);

		for (ReferenceAlignment sub : align.getAlignments()) {
			ReferenceAlignment child = new ReferenceAlignment(sub);
			child.setName(sub.getName());
			this.addAlignment(child);
		}
	}

	public RawDataAlignment(String name) {
		super(name);
	}

	@Override
	public int getType() {
		return 3;
	}

	@Override
	protected List<String> getContentToDeleteList() {
		ArrayList<String> back = new ArrayList<String>();
		back.addAll(getContent());
		for (ReferenceAlignment align : this.getAlignments())
			back.addAll(align.getContentToDelete());
		return back;
	}

	/**
	 * The BAM index path is added only when an alignment file is set and BamTools returns a
	 * non-empty index; the unaligned path is listed either way.
	 */
	@Override
	public List<String> getContent() {
		ArrayList<String> content = new ArrayList<String>();
		content.add(alignmentFile);
		if (!alignmentFile.isEmpty()) {
			String index = BamTools.findIndexFileBAM(alignmentFile);
			if (index != null && !index.isEmpty())
				content.add(index);
		}
		content.add(unAlignmentFile);
		return content;
	}

	@Override
	public Icon getIcon() {
		return Icons.getRawDataAlignmentIcon();
	}

	/**
	 * Returns null when the parent is absent or not a PatientRawData; getPatient and
	 * getCommonPatient call through this result without a check.
	 */
	public PatientRawData getRawData() {
		if (this.getParent() instanceof PatientRawData) {
			return (PatientRawData) this.getParent();
		}
		return null;
	}

	/**
	 * Searches only direct children, matching on internal id.
	 */
	private ReferenceAlignment getAlignment(int i) {
		for (ReferenceAlignment align : this.getAlignments())
			if (align.getInternalID() == i)
				return align;
		return null;
	}

	private void prepareAlignment(ReferenceAlignment align) {
		// An alignment keeps its id only when the id is positive and no current child of this node
		// already uses it.
		if (align.getInternalID() <= 0 || getAlignment(align.getInternalID()) != null) {
			int i = -1;
			// The new id is one above the largest reference-alignment id across every patient
			// under the root, so ids 4 and 9 anywhere give 10. This path needs the node attached
			// through raw data and patient to a root.
			if ((this.getRawData() != null && this.getRawData().getPatient() != null && this.getRawData().getPatient().getRoot() != null)) {
				TreeNode root = this.getRawData().getPatient().getRoot();
				// Starting at -2 makes a tree without alignments yield -1, which leads to the
				// random branch below.
				int max = -2;

				for (int a = 0; a < root.getChildCount(); a++) {
					if (root.getChildAt(a) instanceof Patient) {
						Patient temp = ((Patient) root.getChildAt(a));
						for (PatientRawData raw : temp.getReads()) {
							for (RawDataAlignment rawAln : raw.getRawDataAlignments())
								for (ReferenceAlignment aln : rawAln.getAlignments())
									max = Math.max(max, aln.getInternalID());
						}
					}
				}
				i = max + 1;
			}

			// Detached node or empty tree: a random id from 0 to 99999 is used.
			if (i < 0) {
				i = (int) (Math.random() * 100000);
			}

			// A positive id reaching this point clashed with a child of this node, so the
			// renumbering is logged.
			if (align.getInternalID() > 0) {
				Utils.warning("Fix duplicate alignment ID for " + align.getName() + " " + align.getInternalID());
			}

			align.setInternalID(i);
		}

	}

	public synchronized void addAlignment(ReferenceAlignment alignment) {
		addAlignment(alignment, false);
	}

	/**
	 * With dontPrepare set, the id is not checked, and the caller must supply one that is already
	 * unique.
	 */
	public synchronized void addAlignment(ReferenceAlignment alignment, boolean dontPrepare) {
		if (!dontPrepare)
			prepareAlignment(alignment);

		this.add(alignment);
		this.inheritListeners(alignment);

		informInsert(false);
		informChange();
	}

	/**
	 * Merges the given alignments with the existing ones and rebuilds the children in the natural
	 * ordering of ReferenceAlignment. Empty input returns with no notice.
	 */
	public synchronized void addAlignments(List<ReferenceAlignment> alignments) {

		if (alignments.size() == 0) {
			return;
		}

		// Decides the argument to the final informInsert: true only when alignments existed before
		// the merge.
		boolean forceReload = getAlignments().size() > 0;

		List<ReferenceAlignment> newAlns = new ArrayList<ReferenceAlignment>();
		newAlns.addAll(getAlignments());

		// Notifications are switched off for the first add pass and the removal loop, which
		// removes the old alignments and the newly added ones alike. The first pass lets
		// prepareAlignment see earlier batch items as children, so duplicate ids inside the batch
		// are renumbered before sorting.
		this.setInformListeners(false);
		for (ReferenceAlignment align : alignments) {
			prepareAlignment(align);
			this.add(align);
			this.inheritListeners(align);
		}

		for (ReferenceAlignment align : getAlignments()) {
			removeAlignment(align);
		}

		setInformListeners(true);
		newAlns.addAll(alignments);
		Collections.sort(newAlns);

		// re-add all alignments in sorted order
		for (ReferenceAlignment align : newAlns) {
			// Checked again on re-adding, so an id clashing with one already re-added is
			// renumbered.
			prepareAlignment(align);
			this.add(align);
			this.inheritListeners(align);
		}

		informChange();
		informInsert(forceReload);
	}

	public List<ReferenceAlignment> getAlignments() {
		List<ReferenceAlignment> aligns = new ArrayList<ReferenceAlignment>();
		for (int i = 0; i < this.getChildCount(); i++)
			if (this.getChildAt(i) instanceof ReferenceAlignment)
				aligns.add((ReferenceAlignment) this.getChildAt(i));
		return aligns;
	}

	public String getAlignmentFile() {
		return alignmentFile;
	}

	public void setAlignmentFile(String alignmentFile) {
		this.alignmentFile = alignmentFile;
		informChange();
	}

	public String getAlignmentOptions() {
		return alignmentOptions;
	}

	public String getNonAlignedFile() {
		return unAlignmentFile;
	}

	public void setNonAlignedFile(String filePath) {
		this.unAlignmentFile = filePath;
		informChange();
	}

	public int getNonAlignedCount() {
		return nonAlignedCount;
	}

	public void setNonAlignedCount(int count) {
		this.nonAlignedCount = count;
		informChange();
	}

	public void setAlignmentOptions(String alignmentOptions) {
		this.alignmentOptions = alignmentOptions;
		informChange();
	}

	public String getAlignerName() {
		return alignerName;
	}

	public void setAlignerName(String alignerName) {
		this.alignerName = alignerName;
		informChange();
	}

	public long getAlignmentTime() {
		return alignmentTime;
	}

	/**
	 * All three values are set together with a single change notice.
	 */
	public void setAlignmentTime(long time, long pureTime, long date) {
		this.alignmentTime = time;
		this.pureAlignmentTime = pureTime;
		this.alignmentDate = date;
		informChange();
	}

	public long getPureAlignmentTime() {
		return pureAlignmentTime;
	}

	public long getAlignmentDate() {
		return alignmentDate;
	}

	/**
	 * The index is taken before removal so that informDelete receives the former position.
	 */
	public synchronized void removeAlignment(ReferenceAlignment align) {
		int index = getIndex(align);
		this.remove(align);
		informDelete(align, index);
	}

	/**
	 * A null file gives an empty path, and every child receives the same path, an empty string and
	 * -1, -1.
	 */
	public void setVariants(File f) {
		String file = "";
		if (f != null)
			file = f.getAbsolutePath();
		for (ReferenceAlignment align : getAlignments())
			align.setCombinedVariants(file, "", -1, -1);
	}

	public void setExpression(String expressionFile) {
		for (ReferenceAlignment align : getAlignments()) {
			align.setExpressionAnalysis(expressionFile, 0);
		}
	}

	/**
	 * Integer mean of the positive child averages, or -1 when none are positive. For example, 10,
	 * 0 and 25 give (10 + 25) / 2 = 17.
	 */
	public int getAverageCoverage() {
		int sum = 0;
		int count = 0;
		for (ReferenceAlignment aln : getAlignments()) {
			if (aln.getAverageCoverage() > 0) {
				sum += aln.getAverageCoverage();
				count++;
			}
		}
		if (count > 0)
			return sum / count;
		return -1;
	}

	/**
	 * Only positive child medians are added, and the median is truncated to an int.
	 */
	public int getMedianCoverage() {
		BasicStats stats = new BasicStats(0, 10000);
		for (ReferenceAlignment aln : getAlignments()) {
			if (aln.getMedianCoverage() > 0) {
				stats.addValue(aln.getMedianCoverage());
			}
		}
		return (int) stats.getMedian();
	}

	/**
	 * With no children, the result is -1.
	 */
	public int getMaxCoverage() {
		int max = -1;
		for (ReferenceAlignment aln : getAlignments())
			max = Math.max(max, aln.getMaxCoverage());
		return max;
	}

	public long getTotalReadCount() {
		long sum = 0;
		for (ReferenceAlignment aln : getAlignments()) {
			sum += aln.getSequences();
		}
		return sum;
	}

	/**
	 * Sums the second value of every pair that BamTools reports for the alignment file, and a
	 * missing file gives 0. getTotalReadCount instead sums the children's getSequences values.
	 */
	public long getTotalAlignedCount() {
		long sum = 0;

		File file = new File(this.getAlignmentFile());
		if (file.exists()) {
			for (Pair<String, Integer> pair : BamTools.getSequenceInfos(file))
				sum += pair.b;
		}
		return sum;
	}

	public int getInternalID() {
		return id;
	}

	public void setInternalID(int id) {
		this.id = id;
		this.informChange();
	}

	@Override
	public Patient getPatient() {
		return getRawData().getPatient();
	}

	/**
	 * An empty node returns false; otherwise the result is true only if every child is a
	 * transcriptome alignment.
	 */
	public boolean isTranscriptome() {
		for (ReferenceAlignment align : getAlignments())
			if (!align.isTranscriptome())
				return false;
		return getAlignments().size() > 0;
	}

	/**
	 * Returns the patient shared by all entries, or null when the list is empty or any entry's
	 * patient differs by equals.
	 */
	public static Patient getCommonPatient(List<RawDataAlignment> rawMappings) {
		Patient common = null;
		for (RawDataAlignment align : rawMappings) {
			Patient pat = align.getRawData().getPatient();
			if (common == null) {
				common = pat;
				continue;
			}
			if (!pat.equals(common)) {
				return null;
			}
		}
		return common;
	}

	/**
	 * Any child with a negative count makes the total -1, and no children give 0;
	 * getOffTargetReads follows the same rule.
	 */
	public long getOnTargetReads() {
		long sum = 0;
		for (ReferenceAlignment aln : getAlignments()) {
			if (aln.getOnTargetReads() >= 0)
				sum += aln.getOnTargetReads();
			else
				return -1;
		}
		return sum;
	}

	public long getOffTargetReads() {
		long sum = 0;
		for (ReferenceAlignment aln : getAlignments()) {
			if (aln.getOffTargetReads() >= 0)
				sum += aln.getOffTargetReads();
			else
				return -1;
		}
		return sum;
	}

	/**
	 * Joins non-empty child restrictions with ", " in child order and keeps repeats, so "a", ""
	 * and "a" give "a, a".
	 */
	public String getCoverageRoIRestrictions() {
		String back = "";

		List<String> set = new ArrayList<String>();
		for (ReferenceAlignment aln : getAlignments()) {
			if (!aln.getCoverageRoIRestrictions().isEmpty())
				set.add(aln.getCoverageRoIRestrictions());
		}

		for (int i = 0; i < set.size(); i++) {
			back += set.get(i);
			if (i + 1 < set.size())
				back += ", ";
		}
		return back;
	}

}
