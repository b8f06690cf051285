/*
 * Converts a store of known variants from HG19 coordinates to a target assembly and writes them to
 * a new XML store. The constructor indexes the available references by genomic region and loads
 * gene details for both the target assembly and HG19. convert walks every patient and alignment,
 * then the generic variants, and passes each one through convertVariant. That method remaps the
 * position through a cached HG19-to-HG38 lookup, picks a transcript again and recomputes the
 * consequence and HGVS names. Failures and changed annotations are collected for the getters, and
 * the stop flag or a thread interrupt ends the loops early, though whatever was converted is still
 * saved.
 */
package genetics.lib.tools.variants;

import genetics.apps.framework.data.internal.references.FrameWorkReference;
import genetics.apps.framework.data.internal.references.ReferenceManagerXML;
import genetics.apps.framework.data.internal.roi.RegionsOfInterestCollectionXML;
import genetics.lib.algos.genomicRegion.GenomicRegionStorage;
import genetics.lib.algos.genomicRegion.GenomicRegionStoragePermissive;
import genetics.lib.data.genes.Gene;
import genetics.lib.data.genes.Transcript;
import genetics.lib.data.reference.Reference;
import genetics.lib.data.reference.ReferenceFactory;
import genetics.lib.data.variants.AlignmentStored;
import genetics.lib.data.variants.KnownVariants;
import genetics.lib.data.variants.KnownVariantsXML;
import genetics.lib.data.variants.VariantStored;
import genetics.lib.interfaces.ProgressListener;
import genetics.lib.resources.geneinfo.Genes;
import genetics.lib.resources.geneinfo.GenesFactory;
import genetics.lib.resources.geneinfo.GenesGenome;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.GenomeAssembly;
import genetics.lib.resources.genome.GenomicPosition;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.genome.species.Human;
import genetics.lib.resources.mapper.AssemblyMapper;
import genetics.lib.tools.Pair;
import genetics.lib.tools.Utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class GenomeConverter {
	private final KnownVariants variants;
	private final GenomeAssembly targetAssembly;
	private final KnownVariantsXML converted;

	public static class FailedVariant {
		public final VariantStored variant;
		public final Exception reason;

		public FailedVariant(VariantStored v, Exception e) {
			this.variant = v;
			this.reason = e;
		}
	}

	public static class ChangedVariant {
		public final VariantStored old;
		public final VariantStored newVariant;

		public ChangedVariant(VariantStored old, VariantStored newVar) {
			this.old = old;
			this.newVariant = newVar;
		}
	}

	/**
	 * Each entry pairs a variant with the exception that stopped its conversion.
	 */
	private List<FailedVariant> failedVariants = new ArrayList<>();
	/**
	 * Filled in convert when protein or coding name, chromosome, or the presence of a transcript
	 * differs between the old and the converted variant.
	 */
	private List<ChangedVariant> changedVariants = new ArrayList<>();
	/**
	 * A converted position must fall in exactly one stored region, or convertVariant throws "Could
	 * not find reference".
	 */
	private final GenomicRegionStorage<Reference> references = new GenomicRegionStoragePermissive<>();
	private final GenesGenome genesNew;
	private final GenesGenome genesOld;
	private final ProgressListener<GenomeConverter> progress;
	/**
	 * Volatile so that a stopConversion call from another thread is seen by the running convert
	 * loops.
	 */
	private volatile boolean stop = false;
	/**
	 * Keyed by the original genomic HGVS name; it keeps the first transcript found and serves as
	 * the fallback when getTranscript finds none for a later variant with the same name.
	 */
	private Map<String, Transcript> hgvsTranscriptMap = new HashMap<>();
	private final RegionsOfInterestCollectionXML rois;

	public GenomeConverter(final KnownVariants variants, ReferenceManagerXML reffs, final GenomeAssembly targetAssembly,
			final RegionsOfInterestCollectionXML rois, final GenesFactory.Genesource selectedGeneSource, final String database,
			final String outputPath, final ProgressListener<GenomeConverter> progress) throws IOException {
		this.variants = variants;
		this.targetAssembly = targetAssembly;
		this.progress = progress;
		this.rois = rois;
		// References whose files are missing are skipped after printing the trace, so variants in
		// those regions fail later for lack of a reference.
		for (int i = 0; i < reffs.getReferences(); i++) {
			FrameWorkReference fwr = reffs.getReference(i);
			try {
				final Reference r = ReferenceFactory.createReference(fwr);
				references.addRegion(fwr.getChromsome(), fwr.getOffset(), fwr.getOffset() + fwr.getLength(), r);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		// Target-assembly genes supply the new transcripts; the HG19 genes below are used to find
		// the old transcript and the chromosome.
		this.genesNew = GenesGenome.getSpeciesGenes(selectedGeneSource, targetAssembly, database);
		genesNew.loadDetails(false);
		// the source gene set is always HG19
		this.genesOld = GenesGenome.getSpeciesGenes(selectedGeneSource,
				new GenomeAssembly(Species.getSpecies("Human"), Human.Version.HG19.id), database);
		genesOld.loadDetails(false);
		converted = new KnownVariantsXML(outputPath);
	}

	public void convert() {
		// Shared by all patients and generic variants, so each distinct position that maps to a
		// non-null result is looked up only once.
		Map<GenomicPosition, GenomicPosition> locationMapping = new HashMap<>();
		int i = 0;
		List<Pair<String, String>> patients = variants.getPatients();
		for (Pair<String, String> patient : patients) {
			final String projectID = patient.a;
			final String patientID = patient.b;
			final Map<AlignmentStored, List<VariantStored>> vars = new HashMap<>();
			for (String alignmentID : variants.getAlignments(projectID, patientID)) {
				final List<VariantStored> alnVars = new ArrayList<>();
				// The copied alignment is tagged with the target assembly's version name before it
				// is stored.
				final AlignmentStored aln = new AlignmentStored(variants.getAlignment(projectID, patientID, alignmentID));
				aln.setVersion(targetAssembly.getVersionName());
				for (VariantStored v : variants.getVariants(projectID, patientID, alignmentID)) {
					try {
						VariantStored converted = convertVariant(locationMapping, v);
						// Proteins are compared through isSameProtein, which ignores parentheses;
						// variants whose old coding name is "ERROR" are still converted but are
						// not reported as changed.
						if (!isSameProtein(converted.getProteinHGVS(), v.getProteinHGVS())
								|| !converted.getCodingHGVS().equals(v.getCodingHGVS())
								|| (!v.getTranscript().isEmpty() && converted.getTranscript().isEmpty())
								|| !Utils.isSameChromosome(v.getChromosomeName(), converted.getChromosomeName())) {
							if (!v.getCodingHGVS().equals("ERROR")) {
								changedVariants.add(new ChangedVariant(v, converted));
							}
						}
						alnVars.add(converted);
					} catch (Exception e) {
						// An interrupt during the sleeps in getMappedPosition is re-flagged, so
						// the check after this patient ends the patient loop.
						if (e instanceof InterruptedException) {
							Thread.currentThread().interrupt();
							break;
						}
						failedVariants.add(new FailedVariant(v, e));
					}
				}
				// Alignments and patients with no converted variants are left out of the output.
				if (alnVars.size() > 0)
					vars.put(aln, alnVars);
			}
			if (vars.size() > 0)
				converted.addVariants(projectID, patientID, vars);
			i++;
			if (progress != null)
				progress.progressChanged(this, (int) ((double) i / patients.size() * 100d));
			System.out.println("Finished " + i + " out of " + patients.size());
			if (stop || (Thread.currentThread().isInterrupted()))
				break;
		}
		final List<VariantStored> convertedGenerics = new ArrayList<>();
		for (VariantStored v : variants.getGenericVariants()) {
			try {
				VariantStored converted = convertVariant(locationMapping, v);
				convertedGenerics.add(converted);
			} catch (Exception e) {
				if (e instanceof InterruptedException) {
					Thread.currentThread().interrupt();
					break;
				}
				failedVariants.add(new FailedVariant(v, e));
			}
			if (stop || (Thread.currentThread().isInterrupted()))
				break;
		}
		// Runs after a stop or an interrupt as well, so partial results are written.
		converted.addGenericVariants(convertedGenerics);
		converted.save();
		if (progress != null)
			progress.jobFinished(this);
	}

	/**
	 * After removing parentheses, two names match when both contain "=", when the old name is
	 * exactly "p.=", or when they are equal; "p.(Arg12Cys)" therefore matches "p.Arg12Cys".
	 */
	private boolean isSameProtein(String protNew, String protOld) {
		protNew = cleanupProteinHGVS(protNew);
		protOld = cleanupProteinHGVS(protOld);
		if (protNew.contains("=") && protOld.contains("="))
			return true;
		if (protOld.equals("p.="))
			return true;
		return protNew.equals(protOld);
	}

	private String cleanupProteinHGVS(String prot) {
		return prot.replaceAll("\\(", "").replaceAll("\\)", "");
	}

	/**
	 * On a cache miss it waits 100 ms and calls the mapper; on any exception it waits 1000 ms and
	 * tries once more, and a second failure propagates. Null results are not cached, so the caller
	 * gets null and throws "Could not map".
	 */
	private GenomicPosition getMappedPosition(Map<GenomicPosition, GenomicPosition> locationMapping,
			final GenomicPosition original) throws InterruptedException, IOException {
		if (!locationMapping.containsKey(original)) {
			Thread.sleep(100);
			try {
				final GenomicPosition pos = AssemblyMapper.convertHG19ToHG38(original.getChromosome(), original.getPosition());
				if (pos != null) {
					locationMapping.put(original, pos);
				}
			} catch (Exception e) {
				// retry once after a longer pause
				Thread.sleep(1000);
				final GenomicPosition pos = AssemblyMapper.convertHG19ToHG38(original.getChromosome(), original.getPosition());
				if (pos != null) {
					locationMapping.put(original, pos);
				}
			}

		}
		final GenomicPosition pos = locationMapping.get(original);
		return pos;
	}

	/**
	 * Looks up each space-separated gene name in the HG19 set; names not found are ignored. It
	 * returns null when no name is found or when two found genes lie on different chromosomes.
	 */
	private Chromosome getCommonChromosome(final String genes) {
		Chromosome c = null;
		for (String gene : genes.split(" ")) {
			Gene g = genesOld.getGeneByName(Chromosome.FAKE_CHROMOSOME, gene);
			if (g != null) {
				if (c == null)
					c = g.getChromosome();
				else if (!c.equals(g.getChromosome()))
					return null;
			}
		}
		return c;
	}

	private VariantStored convertVariant(Map<GenomicPosition, GenomicPosition> locationMapping, VariantStored v)
			throws Exception {
		// The gene's HG19 chromosome overrides the stored one before mapping, so the lookup uses a
		// chromosome consistent with the gene.
		Chromosome c = getCommonChromosome(v.getGene());
		final VariantStored converted = v.clone();
		if (c != null && (!Utils.isSameChromosome(c.getName(), v.getChromosomeName()))) {
			System.out.println("Changing chromosome from " + v.getChromosomeName() + " to " + c);
			converted.setChromosome(c);
		}
		GenomicPosition position = null;
		try {
			position = getMappedPosition(locationMapping,
					new GenomicPosition(converted.getChromosome(), v.getPosition()));
		} catch (IOException e) {
			Utils.logException(e);
			throw new Exception("Mapping error " + v + " : " + e.getMessage());
		}
		if (position == null) {
			throw new Exception("Could not map " + v);
		}
		converted.setPosition(position.getPosition());
		if (!v.getChromosomeName().equals(position.getChromosome().getName())) {
			System.out.println("Variant " + v + " changed chromosome " + v.getChromosomeName() + " -> " + position.getChromosome());
		}
		converted.setChromosome(position.getChromosome());

		// Bases are read from the name still on the clone, before the genomic name is rebuilt for
		// the new position.
		String ref = HGVSDNA.getReference(converted.getGenomicHGVS());
		String reality = HGVSDNA.getReality(converted.getGenomicHGVS());
		converted.setReality(reality);
		converted.setReference(ref);
		converted.setGenomicHGVS(HGVSDNA.getGenomicName(converted));
		List<Reference> ref2 = references.getRegions(position);

		// Zero or several overlapping references both count as failure.
		if (ref2.size() != 1) {
			throw new Exception("Could not find reference for " + v);
		}
		// A transcript found directly is cached under the original name; if a different one is
		// already cached, only a message is printed and the cached one is kept.
		Transcript t = getTranscript(converted);
		if (t == null) {
			t = hgvsTranscriptMap.get(v.getGenomicHGVS());
		} else {
			if (hgvsTranscriptMap.containsKey(v.getGenomicHGVS())) {
				if (!hgvsTranscriptMap.get(v.getGenomicHGVS()).equals(t))
					System.out.println("Multiple transcripts for " + t + " and " + hgvsTranscriptMap.get(v.getGenomicHGVS()));
			} else {
				hgvsTranscriptMap.put(v.getGenomicHGVS(), t);
			}
		}
		final Reference reference = ref2.get(0);
		// Without a transcript, the protein and coding names are cleared and the gene name from
		// the clone is kept.
		if (t != null) {
			final Consequence cons = VariantTools.getConsequence(reference, t, converted);
			converted.setWorstConsequence(cons);
			final String protein = HGVSProtein.getName(reference, t, converted);
			converted.setProteinHGVS(protein);
			final String cnda = HGVSDNA.getCodingName(converted.getPosition(), converted, t);
			converted.setCodingHGVS(cnda);
			converted.setTranscript(t);
			converted.setGene(t.getGene().getName());
		} else {
			converted.setProteinHGVS("");
			converted.setCodingHGVS("");
			converted.setTranscript((Transcript) null);
		}
		final String realReference = reference.getRandomSequence(converted.getPosition(), converted.getPosition() + 1);
		// For a substitution with known reference bases, it fails if the alternate now equals the
		// reference at the new position, or if the stored reference differs from it and is not all
		// N; a reference of "NN" skips the mismatch check.
		if (!converted.isIndel() && !ref.isEmpty()) {
			if (reality.equals(realReference))
				throw new Exception("Variant became reference");
			if (!realReference.equals(ref) && StringUtils.countMatches(ref, "N") != ref.length())
				throw new Exception("Reference does not match, " + realReference + " instead of " + ref);
		}
		return converted;
	}

	/**
	 * Returns null when the variant had no transcript, or when its gene is not found by name and
	 * the position does not overlap exactly one target gene. A single default region-of-interest
	 * transcript wins; otherwise the HG19 transcript, found by "gene-name" or RefSeq id, is
	 * matched in the new gene by Ensembl id, RefSeq id, equal exon length, then equal coding
	 * length.
	 */
	private Transcript getTranscript(VariantStored v) throws Exception {
		if (v.getTranscript().isEmpty())
			return null;

		Gene g = genesNew.getGeneByName(Chromosome.FAKE_CHROMOSOME, v.getGene());
		if (g == null) {
			final Genes genes = genesNew.getGenes(v.getChromosome());
			final List<Gene> geneNewC = genes.getRegion(v.getPosition(), v.getPosition());
			if (geneNewC.size() != 1) {
				return null;
			} else {
				g = geneNewC.get(0);
			}
		}
		final List<Transcript> roiTranscripts = rois.getDefaultTranscript(g, null);
		if (roiTranscripts.size() == 1)
			return roiTranscripts.get(0);

		final Gene geneOldGene = genesOld.getGeneByName(Chromosome.FAKE_CHROMOSOME, v.getGene());

		Transcript transcriptOld = geneOldGene == null ? null
				: geneOldGene.getTranscriptByName(geneOldGene.getName() + "-" + v.getTranscript());
		if (transcriptOld == null && geneOldGene != null && !v.getRefSeqTranscript().isEmpty())
			transcriptOld = geneOldGene.getTranscriptByRefseqID(v.getRefSeqTranscript());

		Transcript t2 = null;
		if (transcriptOld != null)
			t2 = g.getTranscriptByEnsemblID(transcriptOld.getEnsemblId());
		if (t2 == null && !v.getRefSeqTranscript().isEmpty())
			t2 = g.getTranscriptByRefseqID(v.getRefSeqTranscript());
		if (t2 == null && transcriptOld != null) {
			for (Transcript t3 : g.getTranscriptsRaw()) {
				// The loop does not break, so the last transcript with an equal length wins.
				if (transcriptOld.getExonLength() == t3.getExonLength()) {
					t2 = t3;
				}
			}
			if (t2 == null) {
				for (Transcript t3 : g.getTranscriptsRaw()) {
					if (transcriptOld.getCodingLength() == t3.getCodingLength()) {
						t2 = t3;
					}
				}
			}
		}

		// Neither a missing match nor a retained-intron transcript is returned; the gene's
		// selected transcript takes its place.
		if (t2 == null || t2.getType() == Transcript.Type.RetainedIntron)
			t2 = g.getSelectedTranscript();
		return t2;
	}

	/**
	 * A copy, so callers can change the returned list without touching the converter's.
	 */
	public List<FailedVariant> getFailedVariants() {
		return new ArrayList<>(failedVariants);
	}

	public List<ChangedVariant> getChangedVariants() {
		return new ArrayList<>(changedVariants);
	}

	/**
	 * convert checks this only after each patient and each generic variant, so the current patient
	 * is finished first.
	 */
	public void stopConversion() {
		stop = true;
	}

}
