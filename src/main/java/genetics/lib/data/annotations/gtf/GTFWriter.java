/*
 * Writes genes, their transcripts and exons as GTF lines to a file through one BufferedWriter,
 * which close must flush. addGene writes a gene line and then, for each transcript that
 * codesForRNA, a transcript line followed by one line per exon. All three kinds of line go through
 * addEntry. The main method loads gene annotations and writes every RNA-coding gene.
 */
package genetics.lib.data.annotations.gtf;

import genetics.lib.data.genes.Exon;
import genetics.lib.data.genes.Gene;
import genetics.lib.data.genes.Transcript;
import genetics.lib.resources.geneinfo.GenesFactory;
import genetics.lib.resources.geneinfo.GenesGenome;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.genome.species.Human;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class GTFWriter implements Closeable{

	private final BufferedWriter writer;
	
	public GTFWriter(File file) throws IOException{
		writer = new BufferedWriter(
			new FileWriter(file)
		);
	}
	
	public void addGene(Gene gene) throws IOException{
		addEntry(gene.getChromosome().getName(), "gensearch", "gene", gene.getStart(), gene.getStop(), !gene.isReverse(), new String[]{"gene_id \""+gene.getID()+"\""});
		
		for (int i = 0; i < gene.getTranscripts(); i++){
			Transcript tr = gene.getTranscript(i);
			if (tr.codesForRNA()) addTranscript(tr);
		}		
	}
	
	public void addTranscript(Transcript transcript) throws IOException{
		addEntry(transcript.getGene().getChromosome().getName(), "gensearch", "transcript", transcript.getStart(), transcript.getStop(), !transcript.isReverse(), new String[]{"gene_id \""+transcript.getGene().getID()+"\"", "transcript_id \""+transcript.getID()+"\""});		
		
		for (int i = 0; i < transcript.getExons(); i++){
			Exon exon = transcript.getExon(i);			
			// Exons take their strand from the transcript, not from the exon itself.
			addExon(transcript, exon, !transcript.isReverse());
		}
	}
	
	private void addExon(Transcript transcript, Exon exon, boolean forward) throws IOException{
		addEntry(transcript.getGene().getChromosome().getName(), "gensearch", "exon", exon.getStart(), exon.getStop(), forward, new String[]{"gene_id \""+transcript.getGene().getID()+"\"", "transcript_id \""+transcript.getID()+"\"", "exon_name \""+exon.getName()+"\""});
	}
	
	/**
	 * Start 99 and stop 249 are written as 100 and 250, undoing the readers' 0-based shift. Score
	 * and frame are always ".", and the strand is always "+" or "-".
	 */
	private void addEntry(String chromosome, String detailedType, String type, int start, int stop, boolean forward, String[] attributes) throws IOException{
		// The name gets a "chr" prefix, so a chromosome named 1 is written as chr1.
		writer.write("chr"+chromosome+"\t");
		writer.write(detailedType+"\t");
		writer.write(type+"\t");
		writer.write((start+1)+"\t");
		writer.write((stop+1)+"\t");
		writer.write(".\t");		
		writer.write((forward ? "+" : "-")+"\t");
		writer.write(".\t");
		
		// Attributes come out as gene_id "X";transcript_id "Y"; with no space after each ";".
		// GTFReader splits that text on ";" and trims it back into separate pairs.
		for (String att : attributes) writer.write(att+";");
		
		writer.write("\n");
	}
	
	@Override
	public void close() throws IOException{
		writer.close();
	}
	
	public static void main(String[] args) throws IOException{
		GenesGenome genes = GenesGenome.getSpeciesGenes(GenesFactory.Genesource.Ensembl, Species.getSpecies("Human"), Human.Version.HG19.id, "");
		genes.loadDetails();
		
		GTFWriter writer = new GTFWriter(new File("/home/user/genes.gtf"));
		for (Gene gene : genes.getAll()){
			if (gene.isRNACoding()) writer.addGene(gene);
		}
		writer.close();		
	}
}
