/*
 * Builds RefSeq gene models for one chromosome or for a whole genome from annotation files in GFF
 * format. getSource picks the file for a species and version, and loadFile or createGenome stream
 * its rows through GTFReader. parseEntry turns gene, transcript, exon and CDS rows into Gene,
 * Transcript and Exon objects, with getGene and getTranscript attaching each row to a gene already
 * collected. finalizeGenes must then run over the list: it drops genes without transcripts,
 * derives UTR and CDS coordinates, hides non-protein and experimental transcripts, sorts the
 * transcripts and picks one to show.
 */
package genetics.lib.resources.geneinfo.refseq;

import genetics.lib.data.annotations.GeneAnnotationReaderFactory;
import genetics.lib.data.annotations.IGeneAnnotationReader;
import genetics.lib.data.annotations.gtf.GTFEntry;
import genetics.lib.data.annotations.gtf.GTFReader;
import genetics.lib.data.genes.Exon;
import genetics.lib.data.genes.Gene;
import genetics.lib.data.genes.Transcript;
import genetics.lib.resources.geneinfo.AbstractGenes;
import genetics.lib.resources.geneinfo.Genes;
import genetics.lib.resources.geneinfo.GenesFactory;
import genetics.lib.resources.geneinfo.GenesGenome;
import genetics.lib.resources.geneinfo.ensembl.GenesEnsembl;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.GenomeAssembly;
import genetics.lib.resources.genome.GenomeVersion;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.genome.species.Human;
import genetics.lib.resources.genome.species.Mouse;
import genetics.lib.resources.genome.species.custom.CustomSpecies;
import genetics.lib.tools.Cache;
import genetics.lib.tools.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RefSeqGenes  extends AbstractGenes {
	
	/**
	 * Annotation file locations; getSource maps a species and assembly version to one of these.
	 */
	public static final String MOUSE_M38 = "ftp://ftp.ncbi.nlm.nih.gov/genomes/Mus_musculus/GFF/ref_GRCm38.p4_top_level.gff3.gz";
	public static final String MOUSE_M37 = "ftp://ftp.ncbi.nlm.nih.gov/genomes/Mus_musculus/ARCHIVE/BUILD.37.2/GFF/ref_MGSCv37_top_level.gff3.gz";
	public static final String HUMAN_HG19 = "ftp://ftp.ncbi.nlm.nih.gov/genomes/H_sapiens/ARCHIVE/ANNOTATION_RELEASE.105/GFF/ref_GRCh37.p13_top_level.gff3.gz";
	public static final String HUMAN_HG38 = "ftp://ftp.ncbi.nlm.nih.gov/genomes/H_sapiens/ARCHIVE/ANNOTATION_RELEASE.107/GFF/ref_GRCh38.p2_scaffolds.gff3.gz";
	
	public static final String PSEUDOMAS_PA14 = "ftp://ftp.ncbi.nlm.nih.gov/genomes/all/GCF/000/014/625/GCF_000014625.1_ASM1462v1/GCF_000014625.1_ASM1462v1_genomic.gff.gz";


	
	/**
	 * An assembly that getSource does not support yields a null source, so loadFile returns an
	 * empty list and the chromosome gets no genes.
	 */
	public RefSeqGenes(Chromosome chromosome) {
		this(chromosome, loadFile(chromosome, getSource(chromosome.getGenomeAssembly()), GeneAnnotationReaderFactory.SourceType.GFF));
	}
	
	/**
	 * The list is finalized in place before the base class receives it, so callers must pass a
	 * mutable list.
	 */
	public RefSeqGenes(Chromosome chromosome, List<Gene> genes) {
		super(chromosome, finalizeGenes(genes));
	}
	
	/**
	 * Species are matched with equals against the registry entries; a custom species uses the
	 * RefSeq URL of the matching version. Any other species, a known species with another version,
	 * or a custom version with an empty URL logs a warning and returns null.
	 */
	private static String getSource(GenomeAssembly genome) {
		if (genome.getSpecies().equals(Species.getSpecies("Human"))) {
			if (genome.getVersion() == Human.Version.HG19.id) {
				return HUMAN_HG19;
				
			} else
			if (genome.getVersion() == Human.Version.HG38.id) {
				return HUMAN_HG38;
				
			}
		} else
		if (genome.getSpecies().equals(Species.getSpecies("Mouse"))) {
			if (genome.getVersion() == Mouse.Version.MM10.id) {
				return MOUSE_M38;
				
			} else
			if (genome.getVersion() == Mouse.Version.MM9.id) {
				return MOUSE_M37;
				
			}
		} else
		if (genome.getSpecies().equals(Species.getSpecies("pseudomonas"))) {
			return PSEUDOMAS_PA14;
		} else
		if (genome.getSpecies() instanceof CustomSpecies) {
			CustomSpecies.CustomGenomeVersion version = (CustomSpecies.CustomGenomeVersion)genome.getSpecies().getVersionByID(genome.getVersion());
			if (!Utils.isStringNullOrEmpty(version.getRefSeqURL())) {
				return version.getRefSeqURL();
			}
		}
		Utils.warning("Species " + genome.getSpecies() + " - " + genome.getVersionName() + " is not supported");
		return null;
	}

	/**
	 * Mutates the genes and the list in place and returns the same list. Genes without transcripts
	 * are collected first and removed only after the loop, because removing inside the for-each
	 * would break the iteration.
	 */
	public static List<Gene> finalizeGenes(List<Gene> genes) {
		List<Gene> toBeRemoved = new ArrayList<Gene>();
		

		for(Gene gene : genes) {
			if (gene.getTranscripts() == 0) {
				toBeRemoved.add(gene);
				continue;
			}
			
			// Stays true unless the gene has at least one Known protein transcript; the check
			// further down uses it to decide whether non-Known transcripts are hidden.
			boolean experimental = true;
			for (Transcript transcript : gene.getTranscriptsRaw()) {
				if (transcript.getStatus() == Transcript.Status.Known && transcript.getType() == Transcript.Type.Protein) {
					experimental = false;
					break;
				}
			}
			
			// A single-transcript gene without a description takes its transcript's description,
			// which comes from the row's name attribute.
			if (gene.getTranscripts() == 1 && gene.getDescription().isEmpty()) {
				gene.setDescription(gene.getTranscript(0).getDescription());
			}
			
			for (int i = 0; i < gene.getTranscripts(); i++) {
				Transcript transcript = gene.getTranscript(i);
				
				// A sole RefSeq ID replaces the row id as the transcript name, which the NCBI
				// nucleotide link uses.
				if (transcript.getRefSeqIDs().size() == 1) {
					transcript.setName(transcript.getRefSeqIDs().get(0));
				}
				
				// Exons are taken in list order. Until the first exon with a coding start is
				// reached, the part before the coding start is UTR, or the whole exon when it has
				// no coding part; that is 5' on the forward strand and 3' on the reverse strand.
				// Example: exon 100-200 with coding start 150 gives UTR 100-149.
				if (transcript.getType() == Transcript.Type.Protein) {
					boolean first = true;
					for (int e = 0; e < transcript.getExons(); e++) {
						Exon exon = transcript.getExon(e);
						
						if (first && (exon.getCodingStart() > exon.getStart() || exon.getCodingStart() < 0)) {
							int stop = exon.getCodingStart() - 1;
							if (stop < 0) stop = exon.getStop();
							if (transcript.isReverse()) {
								exon.setUtr3Start(exon.getStart());
								exon.setUtr3Stop(stop);
							} else {
								exon.setUtr5Start(exon.getStart());
								exon.setUtr5Stop(stop);
							}
						}
						// Set before the check below, so the first coding exon can also get a
						// trailing UTR when its coding part stops early.
						if (exon.getCodingStart() >= 0) {
							first = false;
						}
						
						// After coding has begun, the part past the coding stop is UTR, or the
						// whole exon when the coding stop is -1 (start becomes 0 and falls back to
						// the exon start). Example: exon 300-400 with coding stop 350 gives UTR
						// 351-400, 3' forward and 5' reverse.
						if (!first && (exon.getCodingStop() < exon.getStop() || exon.getCodingStop() < 0)) {
							int start = exon.getCodingStop() + 1;
							if (start <= 0) start = exon.getStart();
							
							if (transcript.isReverse()) {
								exon.setUtr5Start(start);
								exon.setUtr5Stop(exon.getStop());
							} else {
								exon.setUtr3Start(start);
								exon.setUtr3Stop(exon.getStop());
							}
						}
					}
					
					// CDS offsets count from the transcript's 5' end, so a reverse transcript
					// walks from the last exon down to index 0.
					int dir = transcript.isReverse() ? -1 : 1;
					int startExon = transcript.isReverse() ? transcript.getExons() - 1 : 0;
					int cds = 0;
					for (int e = startExon; e >= 0 && e < transcript.getExons(); e+=dir) {
						Exon exon = transcript.getExon(e);
						
						if (exon.getCodingStart() >= 0) {
							first = false;
							
							// Offsets are inclusive and zero-based. Example: forward coding parts
							// 100-199 and 300-349 give 0-99 and 100-149, because cds is advanced
							// by one after each exon.
							exon.setCdsStart(cds);
							cds += exon.getCodingStop() - exon.getCodingStart();
							exon.setCdsStop(cds);
							cds++;
						}
					}
					
					// When the gene has no Known protein transcript, its experimental transcripts
					// stay visible so the gene still has something to show.
					if (!experimental && transcript.getStatus() != Transcript.Status.Known) {
						// experimental transcript, hide them
						transcript.setVisible(false);
					}
					
				} else {
					// Hide non-protein transcripts (NCRNA)
					transcript.setVisible(false);
				}
			}
			
			// Order: Known status first, then Protein type, then by name. Pairs that differ in
			// status with neither Known fall through to the type test, and likewise for type.
			Collections.sort(gene.getTranscriptsRaw(), new Comparator<Transcript>() {

				@Override
				public int compare(Transcript o1, Transcript o2) {
					if (o1.getStatus() != o2.getStatus()) {
						if (o1.getStatus() == Transcript.Status.Known) return -1;
						if (o2.getStatus() == Transcript.Status.Known) return 1;
					}
					if (o1.getType() != o2.getType()) {
						if (o1.getType() == Transcript.Type.Protein) return -1;
						if (o2.getType() == Transcript.Type.Protein) return 1;
					}
					return o1.getName().compareTo(o2.getName());
				}
			});

			// The selected index refers to the sorted order, so the first visible transcript after
			// sorting is chosen. When all are hidden, index 0 is used.
			boolean selected = false;
			for(int i = 0; i < gene.getTranscripts(); i++) {
				Transcript transcript = gene.getTranscript(i);
				if (transcript.isVisible()) {
					gene.setSelectedTranscript(i);
					selected = true;
					break;
				}
			}
			if (!selected) {
				gene.setSelectedTranscript(0);
			}
			
			gene.setComplete(true);
		}
		// Genes with zero transcripts only leave the list here.
		genes.removeAll(toBeRemoved);
		return genes;
	}

	/**
	 * Returns an empty list when there is no source, no NCBI chromosome name or a read error.
	 */
	protected static List<Gene> loadFile(Chromosome chromosome, String file, GeneAnnotationReaderFactory.SourceType fileformat) {
		List<Gene> genes = new ArrayList<Gene>();
		
		if (file == null) {
			return genes;
		}
		
		if (Utils.isStringNullOrEmpty(chromosome.getNCBIName())) {
			Utils.warning("RefSeq name of chromosome " + chromosome + " not set, can't load refseq genes");
			return genes;
		}
		
		// The reader receives the chromosome's NCBI name. Cache supplies a local copy of the
		// source file before it is read.
		try {
			IGeneAnnotationReader reader = new GTFReader(
					Cache.getLocalFile(file, file, true, false, false, false, "RefSeq"), chromosome.getNCBIName(), true);
			while (reader.hasNext()) {
				GTFEntry entry = reader.next();
				// parseEntry signals an entry from another chromosome once genes are collected.
				// Stopping there relies on the file keeping each chromosome's rows together.
				if (parseEntry(chromosome, genes, entry)) {
					break; // another chromosome started, stop
				}
			}
			reader.close();
		} catch (IOException e) {
			// A read error discards any genes already parsed.
			Utils.logException(e);
			return new ArrayList<Gene>();
		}

		return genes;
	}

	/**
	 * Resolves the gene a row belongs to. In order it checks the last gene by source ID (against
	 * name or alternativeID) or by name; then the last gene again, if it has a transcript named by
	 * the row's parent; then every gene by source ID; then every gene by name. If nothing matches,
	 * a warning is logged and a new gene is created from this row. An empty list creates a gene
	 * without a warning.
	 */
	private static Gene getGene(Chromosome chromosome, List<Gene> genes,
			GTFEntry entry, String name, String alternativeID) {
		if (name == null) name = alternativeID;
		if (genes.size() > 0) {
			if (genes.get(genes.size() - 1).getSourceID().equals(name) || genes.get(genes.size() - 1).getSourceID().equals(alternativeID) || genes.get(genes.size() - 1).getName().equals(name)) {
				// gene same as the last one		
				return genes.get(genes.size() - 1);
			}
			{
				// This block catches exon rows whose parent is a transcript id rather than a gene
				// id.
				String parent = entry.getAttributes().get("parent");
				if (parent != null && genes.get(genes.size() - 1).getTranscriptByName(parent) != null) {
					return genes.get(genes.size() - 1);
				}
			}
			// find in other genes
			for(Gene gene : genes) { // try to find gene with SourceID
				if (gene.getSourceID().equals(name) || gene.getSourceID().equals(alternativeID)) {
					return gene;
				}
			}
			for(Gene gene : genes) { // try to find gene by name
				if (gene.getName().equals(name)) {
					return gene;
				}
			}
			Utils.warning("Could not find gene " + name);
		}
		Gene gene = createGene(GenesFactory.Genesource.Refseq, entry, chromosome);
		genes.add(gene);		
		return gene;
	}

	/**
	 * Used for exon and CDS rows, where transcriptId is the parent attribute. A transcript with
	 * that name is reused, or a new one is built from this row when the gene has none. Null is
	 * returned only when the row has no parent.
	 */
	private static Transcript getTranscript(Chromosome chromosome,
			GTFEntry entry, List<Gene> genes, String geneName, String transcriptId) {
		
		if (transcriptId != null) {
			Gene gene = getGene(chromosome, genes, entry, geneName, transcriptId);
			if (gene != null) {
				Transcript transcript = gene.getTranscriptByName(transcriptId);
				if (transcript == null) {
					return createTranscript(gene, entry);
				} else {
					return transcript;
				}
			}
		}
		return null;
	}

	public static Gene createGene(GenesFactory.Genesource source, GTFEntry entry,
			Chromosome chromosome) {
		// The name comes from the name attribute, else gene_name. The source ID comes from
		// gene_id, else id, else an empty string.
		String name = entry.getAttributes().get("name");
		if (name == null) name = entry.getAttributes().get("gene_name");
		
		String geneID = entry.getAttributes().get("gene_id");
		
		if (geneID == null) { // try to find gene id
			geneID = entry.getAttributes().get("id");
			if (geneID == null) {
				geneID = "";
			}
		}
		String ensemblID = "";
		
		// Only identifiers with the ENSG prefix are kept as the Ensembl ID; others leave it empty.
		if (geneID.startsWith("ENSG")) {
			ensemblID = geneID;
		}
		
		Gene gene = new Gene(source, chromosome, ensemblID, name, entry.getStart(), entry.getStop());
		
		gene.setSourceID(geneID);
		
		// dbxref holds comma-separated DB:value pairs. Example: GeneID:123,MIM:456 sets NCBI id
		// 123 and OMIM id 456. A value that does not parse becomes -1, and other databases are
		// ignored.
		String xrefs = entry.getAttributes().get("dbxref");
		if (xrefs != null) {
			String[] refs = xrefs.split(",");
			for(int i = 0; i < refs.length; i++) {
				String ref = refs[i];
				if (ref.startsWith("GeneID:")) {
					int id = Utils.parseInt(ref.substring(ref.indexOf(":") + 1), -1);
					gene.setNCBIId(id);
				} else
				if (ref.startsWith("MIM:")) {
					int id = Utils.parseInt(ref.substring(ref.indexOf(":") + 1), -1);
					gene.setOmimId(id);
				}
			}
		}
		
		gene.setReverse(entry.getDirection() == GTFEntry.Direction.Reverse);
		
		return gene;
	}

	public static boolean isTranscript(GTFEntry entry) {
		// The RNA tests match substrings, so any feature type containing mRNA, tRNA and so on
		// counts, but the two transcript names must match exactly.
		return entry.getFeatureType().equals("transcript")
				|| entry.getFeatureType().equals("primary_transcript")
				|| entry.getFeatureType().contains("ncRNA")
				|| entry.getFeatureType().contains("mRNA")
				|| entry.getFeatureType().contains("tRNA")
				|| entry.getFeatureType().contains("rRNA")
				|| entry.getFeatureType().contains("tmRNA");
	}
	
	public static boolean isGene(GTFEntry entry) {
		// Only these two exact feature types start a new gene in parseEntry.
		return entry.getFeatureType().equals("gene")
				|| entry.getFeatureType().equals("pseudogene");
	}

	/**
	 * A transcript starts as Unchecked and Known. Its type is first taken from the feature type;
	 * failing that, from the transcript_id prefix; failing that, CDS rows count as Protein and
	 * other rows are mapped from gene_type or gbkey.
	 */
	public static Transcript createTranscript(Gene gene, GTFEntry entry) {
		Transcript transcript = new Transcript(gene);
		transcript.setType(Transcript.Type.Unchecked);
		transcript.setStart(entry.getStart());
		transcript.setStop(entry.getStop());
		transcript.setStatus(Transcript.Status.Known);
		
		if (entry.getFeatureType().equals("rRNA")) {
			transcript.setType(Transcript.Type.RiboRNA);
		} else 
		if (entry.getFeatureType().equalsIgnoreCase("ncRNA")) {
			transcript.setType(Transcript.Type.NcRNA);
		} else
		if (entry.getFeatureType().equalsIgnoreCase("tRNA")) {
			transcript.setType(Transcript.Type.tRNA);
		} else
		if (entry.getFeatureType().equalsIgnoreCase("tmRNA")) {
			transcript.setType(Transcript.Type.tmRNA);
		} else {		
			String id = entry.getAttributes().get("transcript_id");
			if (id != null) {
				transcript.addRefSeqID(id);
				// Prefix rules: NR_ is non-coding, XR_ is non-coding and experimental, XM_ is
				// protein and experimental, NM_ is protein. Other prefixes leave the type
				// Unchecked.
				if (id.startsWith("NR_")) {
					transcript.setType(Transcript.Type.NcRNA);
				} else 
				if (id.startsWith("XR_")) {
					transcript.setType(Transcript.Type.NcRNA);
					transcript.setStatus(Transcript.Status.Experimental);
				} else 
				if (id.startsWith("XM_")) {
					transcript.setType(Transcript.Type.Protein);
					transcript.setStatus(Transcript.Status.Experimental);
				} else 
				if (id.startsWith("NM_")) {
					transcript.setType(Transcript.Type.Protein);
				}
			} else if (entry.getFeatureType().equals("CDS")) {
				transcript.setType(Transcript.Type.Protein);
			} else {
				String type = entry.getAttributes().get("gene_type");
				if (type == null) {
					type = entry.getAttributes().get("gbkey");
				}
				if (type != null) {
					// A gbkey of exon keeps the Unchecked type, which finalizeGenes then hides as
					// non-protein.
					if (type.equalsIgnoreCase("exon")) {
						// skip
					} else {					
						transcript.setType(GenesEnsembl.getTranscriptType(type));
					}
				} else {
					System.out.println(entry.getFeatureType() + " " + type);
				}
			}
		}
		
		// Transcripts are looked up by this name in getTranscript and getGene, so exon and CDS
		// rows must name it in their parent attribute.
		transcript.setName(entry.getAttributes().get("id"));
		
		transcript.setReverse(entry.getDirection() == GTFEntry.Direction.Reverse);
		
		String transcriptDescription = entry.getAttributes().get("name");
		if (transcriptDescription != null) {
			transcript.setDescription(transcriptDescription);
		}
		
		// The transcript is attached to the gene here, so callers may discard the returned object.
		gene.addTranscript(transcript);
		return transcript;
	}

	protected static boolean parseEntry(Chromosome chromosome,
			List<Gene> genes, GTFEntry entry) {
		// The chromosome name is matched as a prefix of the row's sequence name. Returns true only
		// for a row from another sequence after genes have been collected, so rows before the
		// first match are skipped without stopping the read.
		if (entry.getChromosome().startsWith(chromosome.getNCBIName())) {
			if (isGene(entry)) {
				genes.add(createGene(GenesFactory.Genesource.Refseq, entry, chromosome));
			} else if (isTranscript(entry)) {
				// The gene attribute is tried as a name and the parent attribute as a source ID.
				Gene gene = getGene(chromosome, genes, entry, entry.getAttributes().get("gene"), entry.getAttributes().get("parent"));
				if (gene != null) {
					createTranscript(gene, entry);
				}
			} else if (entry.getFeatureType().equals("exon")) {
				Transcript transcript = getTranscript(chromosome, entry, genes, entry.getAttributes().get("gene"), entry.getAttributes().get("parent"));
				
				if (transcript != null) {
					Exon exon = new Exon(entry.getStart(), entry.getStop());
					transcript.addExon(exon);
				}
				
			} else if (entry.getFeatureType().equals("CDS")) {
				Transcript transcript = getTranscript(chromosome, entry, genes, entry.getAttributes().get("gene"), entry.getAttributes().get("parent"));
				
				if (transcript != null) {
					// Coding bounds go onto the exon that overlaps the CDS row. If none does yet,
					// an exon with exactly the CDS bounds is created.
					Exon exon = transcript.getOverlappingSubregion(entry.getStart(), entry.getStop());
					if (exon == null) {
						// create exon
						exon = new Exon(entry.getStart(), entry.getStop());
						transcript.addExon(exon);
					}
					exon.setCodingStart(entry.getStart());
					exon.setCodingStop(entry.getStop());
				}
			}
		} else {
			if (genes.size() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * No lookup by Ensembl ID is offered for this source.
	 */
	@Override
	public Gene getGene(String ensemblId) {
		return null;
	}

	@Override
	public boolean loadGeneDetails(Gene gene) {
		return true;
	}

	@Override
	public String getTranscriptSearchUrl(Transcript transcript) {
		return getTranscriptSearchUrlStatic(transcript);
	}

	/**
	 * Uses the transcript name, which is the RefSeq ID after finalizeGenes whenever the transcript
	 * has exactly one.
	 */
	public static String getTranscriptSearchUrlStatic(Transcript transcript) {
		return "https://www.ncbi.nlm.nih.gov/nuccore/" + transcript.getName();
	}

	@Override
	public String getGeneSearchUrl(Gene gene) {
		return getGeneSearchURLStatic(gene);
	}

	public static String getGeneSearchURLStatic(Gene gene) {
		// Uses the NCBI id parsed from the GeneID entry in dbxref.
		return "https://www.ncbi.nlm.nih.gov/gene/" + gene.getNCBIId();
	}

	@Override
	public boolean loadedCorrectly() {
		// Checks only that the inherited gene list was set.
		return genesList != null;
	}

	@Override
	public String getSourceVersion() {
		
		// Species are compared by identity here, unlike getSource. Pseudomonas, custom species and
		// other versions report Unknown.
		if (chromosome.getSpecies() == Species.getSpecies("Human")) {
			if (chromosome.getVersion() == Human.Version.HG19.id) {
				return "v. 105";
			} else
			if (chromosome.getVersion() == Human.Version.HG38.id) {
				return "v. 107";
			}
		} else
		if (chromosome.getSpecies() == Species.getSpecies("Mouse")) {
			if (chromosome.getVersion() == Mouse.Version.MM10.id) {
				return "v. 106";
			} else
			if (chromosome.getVersion() == Mouse.Version.MM9.id) {
				return "BUILD.37.2";
			}
		}
		
		return "Unknown";
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public String getName() {
		return "Refseq";
	}

	@Override
	public void close() {
	}

	@Override
	protected List<Gene> getGenes(Chromosome chromosome) {
		// Not in use
		return null;
	}

	@Override
	protected void loadDetails(boolean fast) {
		// Not in use
		
	}
	
	/**
	 * Reads the whole annotation file once, without a chromosome filter, grouping rows per
	 * chromosome in the cache map. On a read error the exception is logged and a genome with
	 * whatever was built is returned.
	 */
	public static GenesGenome createGenome(Species species, int version) {
		List<Genes> genesList = new ArrayList<Genes>();
		
		String source = getSource(new GenomeAssembly(species, version));
		if (source != null) {
			try {
				IGeneAnnotationReader reader = new GTFReader(
						Cache.getLocalFile(source, source, true, false, false, false, "RefSeq"), true);
				
				
				Map<Chromosome, List<Gene>> cache = new HashMap<Chromosome, List<Gene>>();
				
				String lastChrName = null;
				Chromosome lastChromosome = null;
				while (reader.hasNext()) {
					GTFEntry entry = reader.next();
					
					// The chromosome lookup is repeated only when the sequence name changes
					// between consecutive rows.
					if (lastChrName == null || !lastChrName.equals(entry.getChromosome())) {
						lastChromosome = species.getChromosomeNCBI(entry.getChromosome(), version);
						lastChrName = entry.getChromosome();
					}
					// Rows whose sequence does not map to a chromosome id of zero or more are
					// skipped.
					if (lastChromosome.getId() >= 0) {
						if (!cache.containsKey(lastChromosome)) {
							cache.put(lastChromosome, new ArrayList<Gene>());
						}
						
						// The return value is ignored because rows of all chromosomes are wanted.
						parseEntry(lastChromosome, cache.get(lastChromosome), entry);
					}
				}
				
				reader.close();

				

				
				// A custom species (negative id) gets one entry per chromosome that had rows, in
				// the HashMap's unspecified key order. A built-in species gets one entry per
				// chromosome in species order, with an empty list where no rows were found.
				if (species.getId() < 0) {
					// custom genome
					for(Chromosome chromosome : cache.keySet()) {
						genesList.add(new RefSeqGenes(chromosome, cache.get(chromosome)));
					}
				} else {
					for(int i = 0; i < species.getChromosomes(); i++) {
						Chromosome chromosome = species.getChromosome(i, version);
						List<Gene> genes = cache.get(chromosome);
						if (genes == null) {
							genes = Collections.emptyList();
						}
						
						genesList.add(new RefSeqGenes(chromosome, genes));
					}
				}
			} catch (IOException e) {
				Utils.logException(e);
			}
		}
		
		return new GenesGenome(species, genesList);
		
	}

	@Override
	public GenesFactory.Genesource getSource() {
		return GenesFactory.Genesource.Refseq;
	}

	@Override
	public void loadGeneDescriptions() throws IOException {
		
	}
	
	/**
	 * Human, Mouse and pseudomonas are always listed. A custom species is added once, if any of
	 * its versions has a non-empty RefSeq URL.
	 */
	public static List<Species> getSupportedSpecies() {
		List<Species> supportedSpecies = new ArrayList<Species>();
		supportedSpecies.addAll(Arrays.asList(Species.getSpecies("Human"), Species.getSpecies("Mouse"), Species.getSpecies("pseudomonas")));
		
		for(Species species : Species.getAllSpecies()) {
			if (supportedSpecies.contains(species)) continue;
			
			if (species instanceof CustomSpecies) {
				for(GenomeVersion version : species.getVersions()) {
					CustomSpecies.CustomGenomeVersion v = (CustomSpecies.CustomGenomeVersion)version;
					if (!Utils.isStringNullOrEmpty(v.getRefSeqURL())) {
						supportedSpecies.add(species);
						break;
					}
				}
			}
		}
		
		return supportedSpecies;
	}
	
}
