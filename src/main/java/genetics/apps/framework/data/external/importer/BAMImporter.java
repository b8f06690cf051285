package genetics.apps.framework.data.external.importer;

import genetics.apps.framework.data.internal.config.FrameWorkConfig;
import genetics.apps.framework.data.internal.jobs.AbstractJob;
import genetics.apps.framework.data.internal.patients.Patient;
import genetics.apps.framework.data.internal.patients.ngs.PatientRawData;
import genetics.apps.framework.data.internal.patients.ngs.RawDataAlignment;
import genetics.apps.framework.data.internal.patients.ngs.ReferenceAlignment;
import genetics.apps.framework.data.internal.references.FrameWorkReference;
import genetics.apps.framework.data.internal.references.ReferenceManagerXML;
import genetics.lib.data.bamtools.BamTools;
import genetics.lib.data.sequences.SequencingType;
import genetics.lib.tools.Pair;
import genetics.lib.tools.Utils;

import java.io.File;

/**
 * Adds an existing BAM file to a patient: a raw data entry for the reads, an alignment for the
 * BAM file and below it one entry per project reference the BAM was aligned against, each with
 * its number of reads. The BAM is used where it is; an index is created beside it when there is
 * none.
 */
public class BAMImporter extends AbstractJob {

	private final Patient patient;
	private final SequencingType type;
	private final String name;
	private final int[] referenceIds;
	private final String alignment;
	private final String variants;
	private final String expression;
	private final PatientRawData rawData;
	private final ReferenceManagerXML referenceManager;

	/**
	 * @param patient
	 *            patient that gets the alignment
	 * @param type
	 *            kind of sequencing of the reads
	 * @param name
	 *            name of the new raw data and alignment
	 * @param referenceIds
	 *            indices of the project references in the BAM
	 * @param alignment
	 *            sorted BAM file
	 * @param variants
	 *            variants file of the alignment, "" for none
	 * @param expression
	 *            expression analysis of the alignment, "" for none
	 * @param rawData
	 *            raw data of the patient the alignment belongs to, null to add a new raw data entry
	 * @param referenceManager
	 *            project references
	 */
	public BAMImporter(Patient patient, SequencingType type, String name, int[] referenceIds, String alignment, String variants, String expression,
			PatientRawData rawData, ReferenceManagerXML referenceManager) {
		this.patient = patient;
		this.type = type;
		this.name = name;
		this.referenceIds = referenceIds;
		this.alignment = new File(alignment).getAbsolutePath();
		this.variants = variants;
		this.expression = expression;
		this.rawData = rawData;
		this.referenceManager = referenceManager;
		valid = true;
	}

	@Override
	public boolean isAvailable(FrameWorkConfig config) {
		return true;
	}

	@Override
	public void runJob() {
		setProgress(0);
		// The read counts and every later analysis read the BAM through its index.
		if (BamTools.findIndexFileBAM(alignment).isEmpty() && !BamTools.createIndex(new File(alignment), new File(alignment + ".bai"))) {
			Utils.warning("Could not create an index for " + alignment);
			failed("Could not create an index for " + alignment);
			return;
		}

		// The last entry holds the reads that are not aligned.
		long reads = 0;
		int unaligned = 0;
		for (Pair<String, Integer> sequence : BamTools.getSequenceInfos(new File(alignment))) {
			reads += Math.max(0, sequence.b);
			unaligned = sequence.b;
		}

		PatientRawData raw = rawData;
		if (raw == null) {
			raw = new PatientRawData(name);
			raw.setDataType(type);
			raw.setImported(true);
			raw.setReads(reads);
			raw.setOriginalReads(reads);
			patient.addRead(raw);
		}

		RawDataAlignment rawAlignment = new RawDataAlignment(name);
		rawAlignment.setAlignmentFile(alignment);
		rawAlignment.setAlignerName(BamTools.getAlignerName(alignment));
		rawAlignment.setNonAlignedCount(unaligned);
		rawAlignment.setAlignmentTime(-1, -1, new File(alignment).lastModified());
		raw.addRawDataAlignment(rawAlignment);

		for (int i = 0; i < referenceIds.length && !stop; i++) {
			FrameWorkReference reference = referenceManager.getReference(referenceIds[i]);
			ReferenceAlignment referenceAlignment = new ReferenceAlignment(reference);
			try {
				referenceAlignment.setSequences(BamTools.countSequences(alignment, reference.getChromosomeName(), reference.getGene(), reference.getOffset(),
						reference.getLength()));
			} catch (Exception e) {
				Utils.logException(e);
			}
			rawAlignment.addAlignment(referenceAlignment);
			setProgress(100 * (i + 1) / (referenceIds.length + 1));
		}

		if (!variants.isEmpty()) {
			rawAlignment.setVariants(new File(variants));
		}
		if (!expression.isEmpty()) {
			rawAlignment.setExpression(new File(expression).getAbsolutePath());
		}

		if (stop) {
			failed("Aborted");
		} else {
			finished();
		}
	}

	@Override
	public String getName() {
		return "BAM import";
	}

	@Override
	public String getContextName() {
		return patient.getName();
	}
}
