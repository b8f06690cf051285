/*
 * Builds the gene list for one human chromosome from three tab-separated LRG listing files fetched
 * through Cache: gene coordinates, transcripts with exon and coding ranges, and cross-references.
 * getGenes reads them in a fixed order. parseGenes creates the public genes on this chromosome,
 * parseTranscripts sorts them by id and attaches transcripts by binary search, and parseXrefs
 * depends on that sorted order to find genes again. Any missing file or read error sets the errors
 * flag and returns null; full success clears it and marks every gene complete, which isReady and
 * loadedCorrectly report.
 */
package genetics.lib.resources.geneinfo.LRG;

import genetics.lib.data.genes.Exon;
import genetics.lib.data.genes.Gene;
import genetics.lib.data.genes.Transcript;
import genetics.lib.data.roi.Region;
import genetics.lib.resources.geneinfo.AbstractGenes;
import genetics.lib.resources.geneinfo.GenesFactory;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.genome.species.Human;
import genetics.lib.resources.services.query.BiomartQuery;
import genetics.lib.resources.services.query.BiomartQueryManager;
import genetics.lib.tools.Cache;
import genetics.lib.tools.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GenesLRG extends AbstractGenes {
	private static final boolean USE_PENDING = false;

	private static final String HG19_GENES = "ftp://ftp.ebi.ac.uk/pub/databases/lrgex/list_LRGs_GRCh37.txt";
	private static final String HG38_GENES = "ftp://ftp.ebi.ac.uk/pub/databases/lrgex/list_LRGs_GRCh38.txt";


	private static final String HG19_TRANSCRIPTS = "ftp://ftp.ebi.ac.uk/pub/databases/lrgex/list_LRGs_transcripts_GRCh37.txt";
	private static final String HG38_TRANSCRIPTS = "ftp://ftp.ebi.ac.uk/pub/databases/lrgex/list_LRGs_transcripts_GRCh38.txt";

	private static final String XREFS = "ftp://ftp.ebi.ac.uk/pub/databases/lrgex/list_LRGs_transcripts_xrefs.txt";

	private boolean errors;



	public GenesLRG(Chromosome chromosome) {
		super(chromosome);
	}

	@Override
	protected List<Gene> getGenes(Chromosome chromosome) {
		// Anything other than human throws before any file is fetched.
		if (!chromosome.getSpecies().equals(Species.getSpecies("Human"))) {
			throw new RuntimeException("Species " + chromosome.getSpecies() + " is not supported by LRG");
		}


		String urlGenes;
		// Only HG19 and HG38 are accepted; each picks its own gene list.
		if (chromosome.getVersion() == Human.Version.HG19.id) {
			urlGenes = HG19_GENES;
		} else if (chromosome.getVersion() == Human.Version.HG38.id) {
			urlGenes = HG38_GENES;
		} else {
			throw new RuntimeException("Version " + chromosome.getVersionName() + " is not supported by LRG");
		}


		List<Gene> genes = null;
		try {
			// A null file is treated as a failed load, like an IOException.
			File lrgGenes = Cache.getLocalFile(urlGenes, true, false, false, "LRG");
			if (lrgGenes == null) {
				Utils.log("Could not load LRG genes");
				errors = true;
				return null;
			}
			try (BufferedReader reader = new BufferedReader(new FileReader(lrgGenes))) {
				genes = parseGenes(reader, chromosome);
			}

		} catch (IOException e) {
			errors = true;
			Utils.logException(e);
			return null;
		}

		// Load transcripts

		String urlTranscripts;
		// The version is checked again with the same outcome, so this else branch can only repeat
		// the earlier throw.
		if (chromosome.getVersion() == Human.Version.HG19.id) {
			urlTranscripts = HG19_TRANSCRIPTS;
		} else if (chromosome.getVersion() == Human.Version.HG38.id) {
			urlTranscripts = HG38_TRANSCRIPTS;
		} else {
			throw new RuntimeException("Version " + chromosome.getVersionName() + " is not supported by LRG");
		}
		try {
			File LRGTranscripts = Cache.getLocalFile(urlTranscripts, true, false, false, "LRG");
			if (LRGTranscripts == null) {
				Utils.log("Could not load LRG transcripts");
				errors = true;
				return null;
			}
			try (BufferedReader reader = new BufferedReader(new FileReader(LRGTranscripts))) {
				// This call sorts genes in place, which parseXrefs needs for its binary search, so
				// the two must stay in this order.
				parseTranscripts(reader, chromosome, genes);
			}
			// Xrefs
			String urlXrefs = "ftp://ftp.ebi.ac.uk/pub/databases/lrgex/list_LRGs_transcripts_xrefs.txt";
		} catch (IOException e) {
			errors = true;
			Utils.logException(e);
			return null;
		}

		try {
			File xrefsFile = Cache.getLocalFile(XREFS, true, false, false, "LRG");
			if (xrefsFile == null) {
				Utils.log("Could not load LRG xrefs");
				errors = true;
				return null;
			}
			try (BufferedReader reader = new BufferedReader(new FileReader(xrefsFile))) {
				parseXrefs(reader, chromosome, genes);
			}
		} catch (IOException e) {
			errors = true;
			Utils.logException(e);
			return null;
		}


		// Reached only after all three files parsed; an early return leaves genes unmarked.
		for (Gene gene : genes) {
			gene.setComplete(true);
		}

		// The flag is cleared only here, so a later successful load resets an earlier failure.
		errors = false;
		return genes;

	}

	private void loadEnsemblData() {
		new BiomartQuery(chromosome.getGenomeAssembly(), BiomartQueryManager.getGenesDBSuffix(chromosome.getSpecies()), "LRG");

	}

	private List<Gene> parseGenes(BufferedReader reader, Chromosome chromosome) throws IOException {
		List<Gene> genes = new ArrayList<Gene>();
		String line = null;
		while ((line = reader.readLine()) != null) {
			if (line.startsWith("#")) {
				continue;
			}
			// lrg_id	HGNC_id	status	chr_name	start	end	strand
			String split[] = line.split("\t", -1);
			if (split[3].equals(chromosome.getName())) {
				// Genes on other chromosomes are dropped first, then any status other than
				// "public".
				if (!split[2].equals("public")) continue;
				// public
				// TODO add pending
				Gene gene = new Gene(GenesFactory.Genesource.LRG, chromosome, split[0], split[1],
					Integer.parseInt(split[4]) - 1, Integer.parseInt(split[5]) - 1);
				gene.setLRGId(split[0]);
				// Only the exact strand value "-1" marks reverse; any other value means forward.
				gene.setReverse(split[6].equals("-1"));
				genes.add(gene);
			}
		}
		return genes;
	}

	private void parseTranscripts(BufferedReader reader, Chromosome chromosome, List<Gene> genes) throws IOException {
		String line = null;
		Gene gene = null;
		// Sorted for the binary search by id
		genes.sort(GENE_ID_COMPARATOR);

		while ((line = reader.readLine()) != null) {
			if (line.startsWith("#")) {
				continue;
			}
			String split[] = line.split("\t", -1);
			if (split[2].equals(chromosome.getName())) {
				// The gene id is the text before the first "t", so "LRG_5t1" gives "LRG_5"; an id
				// starting with "t" or lacking one gives a warning.
				int tIndex = split[0].indexOf("t");
				if (tIndex > 0) {
					String geneID = split[0].substring(0, tIndex);
					// The probe gene exists only to be compared by id; transcripts whose gene was
					// not loaded are skipped silently.
					int geneIndex = Collections.binarySearch(genes, new Gene(GenesFactory.Genesource.Manual, chromosome, geneID, split[1], -1, -1), GENE_ID_COMPARATOR);

					if (geneIndex >= 0) {
						gene = genes.get(geneIndex);
						Transcript transcript = new Transcript(gene);
						transcript.setReverse(split[3].equals("-1"));
						transcript.setStart(Integer.parseInt(split[4]) - 1);
						transcript.setStop(Integer.parseInt(split[5]) - 1);
						transcript.setName(split[0]);
						transcript.setLRGId(split[0]);

						transcript.setStatus(Transcript.Status.Known);
						// Both CDS columns must be non-empty for a protein transcript; otherwise
						// it becomes Other and its exon list is never read.
						if (!split[8].isEmpty() && !split[9].isEmpty()) {
							transcript.setType(Transcript.Type.Protein);

							Region cds = new Region(Integer.parseInt(split[8]) - 1, Integer.parseInt(split[9]) - 1);

							String exons[] = split[6].split(",");
							boolean foundFirstCodingExon = false;
							for (String exonData : exons) {
								int sepIndex = exonData.indexOf("-");
								// An exon without "-" is warned about and left out of the
								// transcript.
								if (sepIndex < 0) {
									Utils.warning("Incorrect exon in " + split[0] + ", missing -");
									continue;
								}
								Exon exon = new Exon(Integer.parseInt(exonData.substring(0, sepIndex)) - 1, Integer.parseInt(exonData.substring(sepIndex + 1)) - 1);
								// One of three cases applies: the exon lies fully inside the CDS,
								// the CDS ends inside it, or the CDS starts inside it (and may end
								// there too). The UTR side flips with strand.
								if (exon.isOverlapping(cds)) {
									// Wholly inside the CDS: the exon is all coding with no UTR.
									if (cds.isPointInside(exon.getStart()) && cds.isPointInside(exon.getStop())) {
										exon.setCodingStart(exon.getStart());
										exon.setCodingStop(exon.getStop());
									} else if (cds.isPointInside(exon.getStart())) {
										exon.setCodingStart(exon.getStart());
										exon.setCodingStop(cds.getStop());
										if (!transcript.isReverse()) {
											exon.setUtr3Start(cds.getStop() + 1);
											exon.setUtr3Stop(exon.getStop());
										} else {
											exon.setUtr5Start(cds.getStop() + 1);
											exon.setUtr5Stop(exon.getStop());
										}
									} else {
										// The exon starts before the CDS. For exon 100-300 and CDS
										// 150-250 on the forward strand this gives 5' UTR 100-149,
										// coding 150-250 and 3' UTR 251-300.
										exon.setCodingStop(Math.min(exon.getStop(), cds.getStop()));
										exon.setCodingStart(cds.getStart());
										if (transcript.isReverse()) {
											exon.setUtr3Start(exon.getStart());
											exon.setUtr3Stop(cds.getStart() - 1);
										} else {
											exon.setUtr5Start(exon.getStart());
											exon.setUtr5Stop(cds.getStart() - 1);
										}
										if (cds.getStop() < exon.getStop()) {
											if (!transcript.isReverse()) {
												exon.setUtr3Start(cds.getStop() + 1);
												exon.setUtr3Stop(exon.getStop());
											} else {
												exon.setUtr5Start(cds.getStop() + 1);
												exon.setUtr5Stop(exon.getStop());
											}
										}


									}
									foundFirstCodingExon = true;
								} else {
									// Non-coding exons are classed by whether a coding exon came
									// earlier in the list, so the result depends on the list
									// order; reverse strand swaps 5' and 3'.
									if ((!foundFirstCodingExon && !transcript.isReverse())
										|| (transcript.isReverse() && foundFirstCodingExon)) {
										exon.setUtr5Start(exon.getStart());
										exon.setUtr5Stop(exon.getStop());
									} else {
										exon.setUtr3Start(exon.getStart());
										exon.setUtr3Stop(exon.getStop());
									}
								}
								transcript.addExon(exon);
							}
							// Exons get positions in the coding sequence counted from 0 in
							// transcript direction. Coding exons 150-250 and 400-449 get 0-100 and
							// then 101-150, since each span is inclusive, hence the extra
							// increment.
							if (!transcript.isReverse()) {
								int coding = 0;
								for (int i = 0; i < transcript.getExons(); i++) {
									Exon exon = transcript.getExon(i);
									// Only exons whose coding start is above -1 take part in the
									// count.
									if (exon.getCodingStart() > -1) {
										exon.setCdsStart(coding);
										coding += exon.getCodingStop() - exon.getCodingStart();
										exon.setCdsStop(coding);
										coding++;
									}
								}
							} else {
								int coding = 0;
								for (int i = transcript.getExons() - 1; i >= 0; i--) {
									Exon exon = transcript.getExon(i);
									if (exon.getCodingStart() > -1) {
										exon.setCdsStart(coding);
										coding += exon.getCodingStop() - exon.getCodingStart();
										exon.setCdsStop(coding);
										coding++;
									}
								}
							}
						} else {
							transcript.setType(Transcript.Type.Other);

						}
						transcript.setVisible(true);
						gene.addTranscript(transcript);
					}
				} else {
					Utils.warning("Transcript id " + split[0] + " seems invalid");
				}
			}
		}
	}


	private void parseXrefs(BufferedReader reader, Chromosome chromosome, List<Gene> genes) throws IOException {
		String line = null;

		while ((line = reader.readLine()) != null) {
			if (line.startsWith("#")) {
				continue;
			}
			String split[] = line.split("\t", -1);
			// There is no chromosome filter here; lines for genes absent from this list miss the
			// binary search and are ignored.
			int geneIndex = Collections.binarySearch(genes, new Gene(GenesFactory.Genesource.Manual, chromosome, split[0], split[1], -1, -1), GENE_ID_COMPARATOR);

			if (geneIndex >= 0) {
				Gene gene = genes.get(geneIndex);
				// The name joins gene id and the column-3 suffix, matching the full transcript id
				// set as the name in parseTranscripts.
				Transcript transcript = gene.getTranscriptByName(split[0] + split[3]);
				if (transcript != null) {
					// An empty field or "-" means no id and leaves the transcript unchanged.
					if (!split[5].isEmpty() && !split[5].equals("-")) {
						// Ensembl id
						transcript.setEnsemblId(split[5]);
					}
					if (!split[4].isEmpty() && !split[4].equals("-")) {
						// RefSeq
						transcript.addRefSeqID(split[4]);
					}

				} else {
					Utils.warning("Could not find transcript " + split[0] + split[3]);
				}
			}
		}
	}


	@Override
	protected void loadDetails(boolean fast) {

	}


	@Override
	public boolean isReady() {
		// Ready needs a non-null list and no error from the last load.
		return genesList != null && !errors;
	}

	@Override
	public String getName() {
		return "LRG genes";
	}

	@Override
	public void loadGeneDescriptions() throws IOException {
	}

	@Override
	public void close() {
	}

	@Override
	public Gene getGene(String ensemblId) {
		// Lookup by Ensembl id is not offered by this source and always throws.
		throw new UnsupportedOperationException();
	}


	@Override
	public boolean loadGeneDetails(Gene gene) {
		return true;
	}

	@Override
	public String getTranscriptSearchUrl(Transcript transcript) {
		return getTranscriptSearchUrlStatic(transcript);
	}

	@Override
	public String getGeneSearchUrl(Gene gene) {
		return getGeneSearchUrlStatic(gene);
	}

	public static String getTranscriptSearchUrlStatic(Transcript transcript) {
		// The link uses the gene's LRG id, so a transcript and its gene point to the same file.
		return "http://ftp.ebi.ac.uk/pub/databases/lrgex/" + transcript.getGene().getLRGId() + ".xml";
	}

	public static String getGeneSearchUrlStatic(Gene gene) {
		return "http://ftp.ebi.ac.uk/pub/databases/lrgex/" + gene.getLRGId() + ".xml";
	}

	@Override
	public boolean loadedCorrectly() {
		return !errors;
	}

	@Override
	public String getSourceVersion() {
		// The version name is reported only for human HG19 or HG38, matching what getGenes
		// accepts.
		if (chromosome.getSpecies().equals(Species.getSpecies("Human"))) {
			if (chromosome.getVersion() == Human.Version.HG19.id || chromosome.getVersion() == Human.Version.HG38.id) return chromosome.getVersionName();
		}
		return "Unknown";
	}

	@Override
	public GenesFactory.Genesource getSource() {
		return GenesFactory.Genesource.LRG;
	}
}
