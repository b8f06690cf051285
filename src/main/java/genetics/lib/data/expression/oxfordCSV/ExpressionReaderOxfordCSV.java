/*
 * Reads the whole file in the constructor, counts lines per gene on one chromosome, and stores one
 * Gene region per counted gene in a list that hasNext and next then walk by index. The file is
 * already closed once loading ends, so close only empties the list, after which hasNext is false.
 */
package genetics.lib.data.expression.oxfordCSV;

import genetics.lib.algos.statistics.ElementCounter;
import genetics.lib.data.expression.ExpressionReader;
import genetics.lib.data.expression.data.ExpressedRegion;
import genetics.lib.data.genes.Gene;
import genetics.lib.resources.geneinfo.GenesFactory;
import genetics.lib.resources.geneinfo.GenesGenome;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.species.Human;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Expression result format using a simple comma separated file
 * 
 * first line is a header
 * each following line is a read
 * the gene name column is the one headed "genome" or "reference", column 7 otherwise
 * 
 *
 */
public class ExpressionReaderOxfordCSV implements ExpressionReader {
	private final GenesGenome genes;
	private final Chromosome chromosome;
	private int index = 0;
	private final List<ExpressedRegion> regions = new ArrayList<ExpressedRegion>();
	private final long totalReads;

	public ExpressionReaderOxfordCSV(GenesGenome genes,Chromosome chromosome,File file,long totalReads) throws IOException {
		this.genes = genes;
		this.chromosome = chromosome;
		this.totalReads = totalReads;
		loadFile(file);
	}

	private void loadFile(File file) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(file));
		try {
		
		String header = reader.readLine();
		String[] headerParts = header.split(",",-1);
		// A header matching "genome" or "reference" (case-insensitive) overrides the default of
		// index 7, the eighth field; the first match wins.
		int geneColumn = 7;
		for(int i=0;i<headerParts.length;i++)
			if(headerParts[i].equalsIgnoreCase("genome") || headerParts[i].equalsIgnoreCase("reference")) {
				geneColumn = i;
				break;
			}
		
		String line = null;
		ElementCounter<Gene> counter = new ElementCounter<Gene>();
		int unmapped=0;
		int unknownGenes=0;
		while( (line = reader.readLine())!=null) {
			// A limit of -1 keeps trailing empty fields, so an empty gene column stays an empty
			// string instead of shortening the array.
			String[] parts = line.split(",",-1);
			
			String name = parts[geneColumn];
			// An empty name counts as unmapped. A name not found on this chromosome counts as
			// unknown.
			if(!name.isEmpty()) {
				Gene gene = genes.getGeneByName(chromosome, name);
				if(gene!=null)
					counter.addValue(gene, 1);
				else
					unknownGenes++;
			} else {
				unmapped++;
			}
		}
		
		// Each line counts as one read, so three lines naming the same gene give one region with 3
		// aligned and 3 exclusive reads.
		for(Gene gene : counter.getElements()) {
			ExpressedRegion region = new ExpressedRegion(ExpressedRegion.ExpressedRegionType.Gene,chromosome,gene.getName(),gene.getStart(),gene.getStop(),totalReads);
			region.setGene(gene);
			// The length comes from the gene's selected transcript, and the region ID is set to
			// the gene's Ensembl ID.
			region.setSubRegionsLength(gene.getSelectedTranscript().getLength());
			region.setAlignedSequences(counter.getElementCount(gene));
			region.setProbableMismatch(0);
			region.setExclusiveSequences(counter.getElementCount(gene));
			
			region.setId(gene.getEnsemblId());
			
			regions.add(region);
		}
		} finally {
			reader.close();
		}
	}
	
	
	public void close() throws IOException {
		regions.clear();
	}

	public boolean hasNext() {
		return index < regions.size();
	}

	/**
	 * Call only while hasNext is true; past the end, the list lookup throws
	 * IndexOutOfBoundsException.
	 */
	public ExpressedRegion next() throws IOException {
		return regions.get(index++);
	}

	/**
	 * Runs the reader once per chromosome of the human genome, so the same file is re-read and
	 * filtered for each chromosome, and prints each gene name with its read count.
	 */
	public static void main(String[] args) throws IOException {
		Human human = new Human();
		GenesGenome genome = GenesGenome.getSpeciesGenes(GenesFactory.Genesource.Ensembl, human,Human.Version.HG19.id,"");
		
		for(int i=0;i<human.getChromosomes();i++) {
			Chromosome chromosome  = human.getChromosome(i,genome.getVersion());
			ExpressionReaderOxfordCSV reader = new ExpressionReaderOxfordCSV(genome, chromosome , new File("F:\\Data\\hes-ge\\results\\Mk1b\\129211.csv"), 1000);
			while(reader.hasNext()) {
				ExpressedRegion region = reader.next();
				System.out.println(region.getName()+" "+region.getAlignedSequences());
			}
			reader.close();
		}
	}
	
}
