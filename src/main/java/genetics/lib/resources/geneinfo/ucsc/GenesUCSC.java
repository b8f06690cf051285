/*
 * Loads human gene models for one chromosome from a cached, tab-separated UCSC gene table and
 * serves them through the Genes interface. It also fetches chromosome FASTA files from UCSC
 * mirrors. The constructor gets the file from Cache and passes it to parse, which fills the genes
 * list in file order. getRegion and the lookups read that list afterwards. isReady turns true once
 * parse reaches the end of the file, while loadedCorrectly also needs at least one gene.
 */
package genetics.lib.resources.geneinfo.ucsc;

import genetics.lib.data.genes.Exon;
import genetics.lib.data.genes.Gene;
import genetics.lib.data.genes.Transcript;
import genetics.lib.resources.expression.ProteinExpressionFactory;
import genetics.lib.resources.geneinfo.Genes;
import genetics.lib.resources.geneinfo.GenesFactory;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.genome.species.Human;
import genetics.lib.resources.genome.species.Mouse;
import genetics.lib.resources.genome.species.Yeast;
import genetics.lib.tools.Cache;
import genetics.lib.tools.DownloadProgressListener;
import genetics.lib.tools.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GenesUCSC implements Genes {

	
	/**
	 * Tried in array order by downloadChromosome; a later mirror is used only when every earlier
	 * one threw an IOException.
	 */
	public final static UCSCMirror[] MIRRORS = new UCSCMirror[] {
		new UCSCMirror("UCSC europe", "hgdownload.soe.ucsc.edu"),	
		new UCSCMirror("UCSC america", "hgdownload.cse.ucsc.edu")
	};
	
	/**
	 * The list keeps file row order. getRegion's binary search relies on that order agreeing with
	 * Gene's natural ordering, and parse merges only against the last element.
	 */
	private final List<Gene> genes;
	private boolean valid;
	private final Chromosome chromosome;
	private final Species species;
	private final static int version = 0;
	
	/**
	 * @param chromosome the chromosome to load
	 */
	public GenesUCSC(String url, String chromosome) {
		genes = new LinkedList<Gene>();
		valid = false;
		species = new Human();
		// parse compares the same raw string exactly, case-sensitively, with column 1, so only
		// rows spelled identically are kept.
		this.chromosome = new Chromosome(species, species.getChromosomeId(chromosome), 0);

		try {
			File temp = Cache.getLocalFile(url, false, false, "");
			if (temp != null) {
				parse(temp, chromosome);
			}
		} catch (IOException e) {
			Utils.warning("Could not load UCSC genes");
			Utils.logException(e);
		}
	}


	private void parse(File file, String chromosome) {
		String line = "";
		try (BufferedReader in = new BufferedReader(new FileReader(file))) {

			while ((line = in.readLine()) != null) {
				String[] elements = line.split("\t");

				// Columns used: 0 name, 1 chromosome, 2 strand, 3 and 4 start and stop, 8 and 9
				// comma-separated exon starts and stops.
				if (elements[1].equals(chromosome)) { // find the positions
					int start = Integer.parseInt(elements[3]);
					int stop = Integer.parseInt(elements[4]);
					Gene temp;
					// A row sharing a start or stop with the last added gene is folded into it.
					// For example, gene 100-500 plus row 100-700 gives one gene 100-700 with both
					// transcripts. Only the last gene is compared, so related rows must be
					// adjacent.
					if (genes.size() > 0
							&& (genes.get(genes.size() - 1).getStart() == start || genes
									.get(genes.size() - 1).getStop() == stop)) { // repeat,
						// merge
						temp = genes.get(genes.size() - 1);
						temp.setStart(Math.min(start, temp.getStart()));
						temp.setStop(Math.max(stop, temp.getStop()));
					} else {
						temp = new Gene(GenesFactory.Genesource.UCSC, this.chromosome, elements[0], elements[0], start, stop);
						temp.setReverse(elements[2].equals("-"));
						
						genes.add(temp);
					}

					String[] starts = elements[8].split(",");
					String[] stops = elements[9].split(",");
					Transcript transcript = new Transcript(temp);
					// Exon starts and stops are paired by index; a trailing comma adds no empty
					// element because split drops trailing empty strings.
					for (int i = 0; i < starts.length; i++) {
						Exon exon = new Exon(Integer.parseInt(starts[i]), Integer.parseInt(stops[i]));
						transcript.addExon(exon);
					}
					transcript.setReverse(temp.isReverse());
					transcript.setType(Transcript.Type.Other);
					temp.addTranscript(transcript);

				}
			}
			valid = true;
			in.close();
		} catch (IOException e) {
			Utils.warning("Could not load USCS genes");
		}

	}


	private static String getVersionName(Chromosome chromosome) {
		if (chromosome.getSpecies() instanceof Yeast)
			return "sacCer3";
		else
			return chromosome.getSpecies().getVersionName(chromosome.getVersion());
	}


	public static File downloadChromosome(Chromosome chromosome, File file, DownloadProgressListener listener) {
		String chrName = chromosome.getName();
		Species species = chromosome.getSpecies();
		// && binds tighter than ||, so this reads as (human or mouse with MT) or (yeast with
		// Mito), mapped to UCSC's chrM file.
		if (((species instanceof Human) || (species instanceof Mouse)) && chrName.equalsIgnoreCase("MT") || 
			(species instanceof Yeast) && chrName.equalsIgnoreCase("Mito")) {
			chrName = "M";
		}
		
		String path = "/goldenPath/" + getVersionName(chromosome) + "/chromosomes/";
		
		File temp = null;
		for (UCSCMirror mirror : MIRRORS) {
			String url = mirror.getUrl() + path + "chr" + chrName + ".fa.gz";
			
			Utils.info("Download " + url);
			
			// On IOException the next mirror is tried and success breaks out, so null is returned
			// only when every mirror throws.
			try {
				temp = Cache.getFile(url, file, listener);
			} catch (IOException e) {
				Utils.logException(e);
				continue;
			}
			break;
		}

		return temp;
	}


	@Override
	public int getSize() {
		return genes.size();
	}

	@Override
	public Gene getGene(int index) {
		return genes.get(index);
	}

	@Override
	public List<Gene> getAll() {
		return genes;
	}

	@Override
	public boolean loadGeneDetails(Gene gene) {
		return true;
	}

	@Override
	public String getTranscriptSearchUrl(Transcript transcript) {
		return "";
	}

	@Override
	public List<Gene> getRegion(int start, int end) {
		List<Gene> temp = new LinkedList<Gene>();

		// A probe gene spanning only start is searched for. A negative result, -(insertion
		// point)-1, becomes the insertion point again: -4 gives 3.
		int index = Collections.binarySearch(genes, new Gene(GenesFactory.Genesource.Manual, chromosome, "", "", start, start));
		if (index < 0) {
			index *= -1;
			index--;
		}

		// Stepping back one keeps a gene that starts just before start but reaches into the range;
		// the value is clamped at 0.
		index = Math.max(0, index - 1);

		for (int i = index; i < genes.size(); i++) {
			Gene gene = genes.get(i);
			if (Utils.isOverlapping(start, end, gene.getStart(), gene.getStop())) {
				temp.add(gene);
			} else {
				// The scan ends at the first non-overlapping gene ending after end;
				// non-overlapping genes ending earlier are skipped.
				if (gene.getStop() > end)
					break;
			}
		}

		return temp;
	}

	@Override
	public boolean isReady() {
		return valid;
	}

	@Override
	public String getName() {
		return "USCS Genes";
	}

	@Override
	public String getGeneSearchUrl(Gene gene) {
		return "";
	}

	@Override
	public Chromosome getChromosome() {
		return chromosome;
	}

	@Override
	public int getReferenceVersion() {
		return version;
	}

	@Override
	public void close() {
		// Afterwards getSize is 0 and loadedCorrectly is false, but isReady still reports the
		// earlier parse.
		genes.clear();
	}

	@Override
	public void loadGeneDescriptions() throws IOException {
	}
	
	@Override
	public void loadAllGeneDetails() {
	}
	
	@Override
	public void loadAllGeneDetails(boolean fast) {
	}

	@Override
	public Gene getGeneByName(String name) {
		for (Gene gene : genes) {
			if (gene.getName().equalsIgnoreCase(name)) {
				return gene;
			}
		}
		return null;
	}
	
	@Override
	public Gene getGeneByEntrezId(int id) {
		for (Gene gene : genes) {
			if (gene.getEntrezId() == id) {
				return gene;
			}
		}
		return null;
	}
	
	@Override
	public void loadTissueExpressions(ProteinExpressionFactory.Provider source) throws IOException {
	}

	@Override
	public Gene getGeneById(String id) {
		for (Gene gene : genes) {
			if (gene.getEnsemblId().equals(id)) {
				return gene;
			}
		}
		return null;
	}

	@Override
	public Gene getGene(String ensemblId) {
		return null;
	}

	@Override
	public boolean loadedCorrectly() {
		return getAll().size() > 0;
	}

	@Override
	public String getSourceVersion() {
		return "?";
	}

	@Override
	public GenesFactory.Genesource getSource() {
		return GenesFactory.Genesource.UCSC;
	}
}
