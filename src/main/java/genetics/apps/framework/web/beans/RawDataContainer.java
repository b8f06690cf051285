/*
 * Describes one raw sequencing data set: its name, ID, read count, paired-end flag and sequencing
 * type. Alignments accumulate in a final list through addAlignment, in call order, and the list
 * keeps duplicates. No getters are defined, so the values can only be set.
 */
package genetics.apps.framework.web.beans;

import genetics.lib.data.sequences.SequencingType;

import java.util.ArrayList;
import java.util.List;

public class RawDataContainer {
	private String name;
	private int id;
	private long sequences;
	private boolean pairedEnd;
	private SequencingType type;
	private final List<RawAlignmentContainer> alignments = new ArrayList<RawAlignmentContainer>();
	
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setSequences(long sequences) {
		this.sequences = sequences;
	}
	
	public void setPairedEnd(boolean pairedEnd) {
		this.pairedEnd = pairedEnd;
	}
	
	public void addAlignment(RawAlignmentContainer alignment) {
		alignments.add(alignment);
	}

	public void setInternalId(int id) {
		this.id = id;
	}
	
	public void setDataType(SequencingType type) {
		this.type = type;
	}
}
