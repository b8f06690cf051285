/*
 * Models one patient's sequencing-read input as a tree node whose children are RawDataAlignment
 * nodes. It holds the source file paths, tags, reference names, read counts, read lengths and
 * sequencing type, and each setter calls informChange after storing a value. addRawDataAlignment
 * numbers each alignment and passes this node's listeners down to it and to its ReferenceAlignment
 * children. getAlignments flattens those children into one list, and getContentToDeleteList
 * gathers file paths from this node and every child.
 */
package genetics.apps.framework.data.internal.patients.ngs;

import genetics.apps.framework.data.internal.patients.FrameWorkBaseElement;
import genetics.apps.framework.data.internal.patients.Patient;
import genetics.lib.data.sequences.SequencingType;
import genetics.lib.gui.Icons;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class PatientRawData extends FrameWorkBaseElement {

	/**
	 * setRawSourceFilePair turns null into "", so an empty pair path is what isPairedEnd reads as
	 * single-end data.
	 */
	private String rawSourceFile = "", rawSourceFilePair = "";
	private String firstTag = "", secondTag = "";

	private List<String> references = new ArrayList<String>();

	/**
	 * Read lengths and read counts start at -1 until set, while the average read length starts at
	 * 0.
	 */
	private int minReadLength = -1;
	private int maxReadLength = -1;
	private int mediumReadLength = 0;

	private long reads = -1;
	private long originalReads = -1;

	private boolean imported = false;

	private int id;

	private SequencingType dataType = SequencingType.DNA;

	/**
	 * Deep copy in which only the new raw data carries the "duplicate" suffix, since each cloned
	 * alignment is renamed back to its source name. The internal id is not copied, and cloned
	 * alignments get fresh ids from addRawDataAlignment. Listeners are inherited before the
	 * alignments are added, because addRawDataAlignment passes this node's listeners on to each
	 * child.
	 */
	public PatientRawData(PatientRawData rawData) {
		this(rawData.getName() + "duplicate");

		rawSourceFile = rawData.rawSourceFile;
		rawSourceFilePair = rawData.rawSourceFilePair;
		firstTag = rawData.firstTag;
		secondTag = rawData.secondTag;

		references = new ArrayList<String>(rawData.references);

		mediumReadLength = rawData.mediumReadLength;
		minReadLength = rawData.minReadLength;
		maxReadLength = rawData.maxReadLength;
		reads = rawData.reads;
		originalReads = rawData.originalReads;
		imported = rawData.imported;
		dataType = rawData.dataType;

		rawData.inheritListeners(this);

		for (RawDataAlignment align : rawData.getRawDataAlignments()) {
			RawDataAlignment dub = new RawDataAlignment(align);
			dub.setName(align.getName());
			this.addRawDataAlignment(dub);
		}

	}

	public PatientRawData(String rawDataName) {
		super(rawDataName);
	}

	/**
	 * Casts the parent, so any parent that is not a Patient fails here.
	 */
	public Patient getPatient() {
		return (Patient) this.getParent();
	}

	public boolean isLeaf() {
		return false;
	}

	public long getReads() {
		return reads;
	}

	public void setReads(long reads) {
		this.reads = reads;
		informChange();
	}

	public long getOriginalReads() {
		return originalReads;
	}

	public void setOriginalReads(long originalReads) {
		this.originalReads = originalReads;
		informChange();
	}

	public int getAverageReadLength() {
		return mediumReadLength;
	}

	public void setMediumReadLength(int mediumReadLength) {
		this.mediumReadLength = mediumReadLength;
		informChange();
	}

	public int getMinReadLength() {
		return minReadLength;
	}

	public void setMinReadLength(int minReadLength) {
		this.minReadLength = minReadLength;
		informChange();
	}

	public int getMaxReadLength() {
		return maxReadLength;
	}

	public void setMaxReadLength(int maxReadLength) {
		this.maxReadLength = maxReadLength;
		informChange();
	}

	public String getRawSourceFile() {
		return rawSourceFile;
	}

	public void setRawSourceFile(String rawSourceFile) {
		if (!this.rawSourceFile.equals(rawSourceFile)) {
			this.rawSourceFile = rawSourceFile;
			informChange();
		}
	}

	public String getReference(int i) {
		return this.references.get(i);
	}

	public void addReference(String reference) {
		this.references.add(reference);
		informChange();
	}

	public void removeReference(int i) {
		this.references.remove(i);
		informChange();
	}

	/**
	 * The list is replaced only when equal size plus mutual containsAll fails. A reorder such as
	 * [a, b] to [b, a] leaves the list unchanged and sends no notice. Entries are copied, so later
	 * changes to refs are not seen here.
	 */
	public void setReferences(List<String> refs) {
		if (refs.size() != references.size() || !references.containsAll(refs) || !refs.containsAll(references)) {
			this.references.clear();
			this.references.addAll(refs);
			informChange();
		}
	}

	/**
	 * Returns the number of references, not the list, and valid indexes for getReference run from
	 * 0 to this count minus 1.
	 */
	public int getReferences() {
		return references.size();
	}

	public String getRawSourceFilePair() {
		return rawSourceFilePair;
	}

	public void setRawSourceFilePair(String rawSourceFilePair) {
		if (rawSourceFilePair == null) {
			rawSourceFilePair = "";
		}
		if (!this.rawSourceFilePair.equals(rawSourceFilePair)) {
			this.rawSourceFilePair = rawSourceFilePair;
			informChange();
		}
	}

	public boolean isImported() {
		return imported;
	}

	public void setImported(boolean imported) {
		this.imported = imported;
		informChange();
	}

	public String getFirstTag() {
		return firstTag;
	}

	public void setFirstTag(String firstTag) {
		this.firstTag = firstTag;
		informChange();
	}

	public String getSecondTag() {
		return secondTag;
	}

	public void setSecondTag(String secondTag) {
		this.secondTag = secondTag;
		informChange();
	}

	/**
	 * An alignment without a positive id gets one more than the largest id among the current
	 * children. For example, children with 2 and 5 give 6, and no children give 1, so ids are
	 * unique only within this raw data.
	 */
	public synchronized void addRawDataAlignment(RawDataAlignment rawDataAlignment) {
		if (rawDataAlignment.getInternalID() <= 0) {
			int max = 0;
			for (RawDataAlignment align : getRawDataAlignments()) {
				max = Math.max(max, align.getInternalID());
			}
			rawDataAlignment.setInternalID(max + 1);
		}
		this.add(rawDataAlignment);

		this.inheritListeners(rawDataAlignment);
		// Each reference alignment already under the new child also inherits this node's
		// listeners.
		for (ReferenceAlignment align : rawDataAlignment.getAlignments()) {
			this.inheritListeners(align);
		}

		informInsert(false);
		informChange();
	}

	/**
	 * The index is read before removal because informDelete needs the child's former position.
	 */
	public synchronized void removeRawDataAlignment(RawDataAlignment align) {
		int index = getIndex(align);
		this.remove(align);
		informDelete(align, index);
	}

	public boolean isPairedEnd() {
		return rawSourceFilePair != null && !rawSourceFilePair.isEmpty();
	}

	public SequencingType getDataType() {
		return dataType;
	}

	public void setDataType(SequencingType dataType) {
		this.dataType = dataType;
		informChange();
	}

	@Override
	public Icon getIcon() {
		// Uses the sequencing type's icon, shown in grayscale while the node has no children.
		ImageIcon back = dataType.icon;
		if (getChildCount() == 0)
			back = Icons.createGrayScaleVersion(back);
		return back;
	}

	public int getInternalID() {
		return this.id;
	}

	public void setInternalID(int id) {
		this.id = id;
		this.informChange();
	}

	@Override
	protected List<String> getContentToDeleteList() {
		// Lists this node's two source paths, then whatever each child reports, and every child
		// must be a FrameWorkBaseElement for the cast.
		ArrayList<String> back = new ArrayList<String>();
		back.addAll(getContent());
		for (int i = 0; i < this.getChildCount(); i++)
			back.addAll(((FrameWorkBaseElement) this.getChildAt(i)).getContentToDelete());
		return back;
	}

	@Override
	public int getType() {
		return 1;
	}

	@Override
	public List<String> getContent() {
		ArrayList<String> content = new ArrayList<String>();
		// Both paths are always listed, even when they are empty strings.
		content.add(rawSourceFile);
		content.add(rawSourceFilePair);
		return content;
	}

	public List<RawDataAlignment> getRawDataAlignments() {
		List<RawDataAlignment> aligns = new ArrayList<RawDataAlignment>();
		for (int i = 0; i < this.getChildCount(); i++)
			if (this.getChildAt(i) instanceof RawDataAlignment)
				aligns.add((RawDataAlignment) this.getChildAt(i));
		return aligns;
	}

	public List<ReferenceAlignment> getAlignments() {
		List<ReferenceAlignment> back = new ArrayList<ReferenceAlignment>();
		for (RawDataAlignment align : getRawDataAlignments())
			back.addAll(align.getAlignments());

		return back;
	}

}
