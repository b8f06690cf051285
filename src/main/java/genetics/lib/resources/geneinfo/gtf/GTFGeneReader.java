/*
 * Builds per-chromosome gene models from a GTF or GFF annotation file, with the format guessed
 * from the file extension. Entries are read in order and each goes to parseEntry. parseEntry keeps
 * only entries on the target chromosome and turns gene lines into genes, transcript lines into
 * transcripts and exon or CDS lines into exons, creating missing parents as it goes. The list is
 * passed through RefSeqGenes.finalizeGenes before AbstractGenes stores it. createGenome reads a
 * whole file once, splits its entries by chromosome and wraps one reader per chromosome in a
 * GenesGenome.
 */
package genetics.lib.resources.geneinfo.gtf;

import genetics.lib.data.annotations.GeneAnnotationReaderFactory;
import genetics.lib.data.annotations.IGeneAnnotationReader;
import genetics.lib.data.annotations.gtf.GTFEntry;
import genetics.lib.data.genes.Exon;
import genetics.lib.data.genes.Gene;
import genetics.lib.data.genes.Transcript;
import genetics.lib.resources.geneinfo.AbstractGenes;
import genetics.lib.resources.geneinfo.Genes;
import genetics.lib.resources.geneinfo.GenesFactory;
import genetics.lib.resources.geneinfo.GenesGenome;
import genetics.lib.resources.geneinfo.refseq.RefSeqGenes;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.Species;
import genetics.lib.tools.Cache;
import genetics.lib.tools.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GTFGeneReader extends AbstractGenes {
    /**
     * Path that getGenes reloads from; null when the reader is built from a ready gene list.
     */
    private final String file;

    public GTFGeneReader(Chromosome chromosome, String file) throws IOException {
        // loadFile and guessSourceType are static, so they can run inside the super call before
        // the instance exists.
        super(chromosome, RefSeqGenes.finalizeGenes(loadFile(chromosome, file, guessSourceType(file))));
        this.file = file;
    }
    public GTFGeneReader(Chromosome chromosome, List<Gene> genes) throws IOException {
    	super(chromosome, RefSeqGenes.finalizeGenes(genes));
    	this.file = null;
    }
    
    private static GeneAnnotationReaderFactory.SourceType guessSourceType(String file) {
    	// Case is ignored, so "genes.GFF.GZ" counts as GFF; any other ending, including .gtf.gz or
    	// none, is treated as GTF.
    	file = file.toLowerCase();
    	if (file.endsWith(".gff") || file.endsWith(".gff.gz"))
    		return GeneAnnotationReaderFactory.SourceType.GFF;
    	else
    		return GeneAnnotationReaderFactory.SourceType.GTF;
    }

    @Override
    public Gene getGene(String ensemblId) {
        throw new UnsupportedOperationException();
    }
    @Override
    public boolean loadGeneDetails(Gene gene) {
		return true;
	}
	@Override
	public String getTranscriptSearchUrl(Transcript t) {
		return null;
	}
	@Override
	public String getGeneSearchUrl(Gene gene) {
		return null;
	}
    @Override
    public boolean loadedCorrectly() {
        // Both checks only test that AbstractGenes holds a list, which may be empty.
        return genesList!=null;
    }
    @Override
    public boolean isReady() {
        return genesList!=null;
    }
    @Override
    public String getName() {
        return "GTF genes";
    }
    @Override
    public void close() { }
    /**
     * Matches the last gene first against the id, the parent attribute and the gene name, and then
     * by looking the parent up among its transcripts. Only after that is the whole list scanned by
     * source id or parent. If nothing matches, including when the list is empty, a new gene is
     * built from the entry's own id attribute and appended; null is returned when that id is
     * missing or empty.
     */
    private static Gene getGene(GTFEntry entry, List<Gene> genes, Chromosome chromosome, String id) {
        if (genes.size()>0) {
            String parent = entry.getAttributes().get("parent");
            // An exon whose parent is "tx1" matches a last gene holding transcript tx1 through
            // getTranscriptByName, even when neither id equals the gene's source id.
            if (genes.get(genes.size()-1).getSourceID().equals(id) || genes.get(genes.size()-1).getSourceID().equals(parent) || genes.get(genes.size()-1).getName().equals(id))
                return genes.get(genes.size()-1);
            else if (parent!=null && genes.get(genes.size()-1).getTranscriptByName(parent)!=null)
                return genes.get(genes.size()-1);
            else { 
                for (Gene gene:genes)
                    if (gene.getSourceID().equals(id) || gene.getSourceID().equals(parent))
                        return gene;
                // A failed scan only warns and then falls through to creating a new gene.
                Utils.warning("Could not find gene " + id);
            }
        }
        // Not found: create a new gene from the entry's own id, if it has one
        String generalID = entry.getAttributes().get("id");
        if (generalID==null || generalID.isEmpty())
        	return null;
        else {
        	String name = entry.getAttributes().get("name");
            Gene gene = createGene(genes, chromosome, entry, generalID, name);
            gene.setDescription(name);
            return gene;
        }
    }
    private static Transcript getTranscript(GTFEntry entry, List<Gene> genes, Chromosome chromosome, String geneId, String transcriptId) {
        // With no gene id, the transcript id is used as the gene id, so getGene either finds a
        // gene by that id or creates one named after the transcript.
        if (geneId==null)
            geneId = transcriptId;//Just hope the gene does not exist yet
        Gene gene = getGene(entry, genes, chromosome, geneId);
        if (gene==null)
            return null;
        // An existing transcript is reused, so successive exon lines for one transcript collect on
        // the same object.
        Transcript transcript = gene.getTranscriptByName(transcriptId);
        if (transcript==null) 
        	transcript = RefSeqGenes.createTranscript(gene, entry);
        return transcript;
    }
    /**
     * An IOException while opening or reading is logged and yields an empty list, discarding any
     * genes already parsed; the finally block closes the reader even when parsing throws.
     */
    protected static List<Gene> loadFile(Chromosome chromosome, String file, GeneAnnotationReaderFactory.SourceType fileformat) {
        List<Gene> genes = new ArrayList<>();
        try {
            IGeneAnnotationReader reader = GeneAnnotationReaderFactory.createReader(Cache.getLocalFile(file, file, true, false, false, false, "GTF"), fileformat);
            try {
                while (reader.hasNext()) {
                    GTFEntry entry = reader.next();
                    parseEntry(chromosome, genes, entry);
                }
            } finally {
                reader.close();
            }
            return genes;
        } catch (IOException e) {
            Utils.logException(e);
            return Collections.emptyList();
        }
    }
    private static List<Gene> parseGenes(Chromosome chromosome, List<GTFEntry> entries) {
        List<Gene> genes = new ArrayList<>();
        if (entries==null)
            return genes;
        for (GTFEntry entry:entries)
            parseEntry(chromosome, genes, entry);
        return genes;
    }
    /**
     * The gene spans the entry's start and stop, is marked reverse for reverse-strand entries, and
     * is appended so that later entries can find it.
     */
    private static Gene createGene(List<Gene> genes, Chromosome chromosome, GTFEntry entry, String id, String name) {
        Gene gene = new Gene(GenesFactory.Genesource.Manual, chromosome, id, name, entry.getStart(), entry.getStop());
        gene.setReverse(entry.getDirection()==GTFEntry.Direction.Reverse);
        genes.add(gene);
        return gene;
    }
    private static String getGeneID(GTFEntry entry) {
        // The "gene" attribute takes precedence over "gene_id", just as "parent" does over
        // "transcript_id" below.
        String geneID = entry.getAttributes().get("gene");
        if (geneID==null)
            geneID=entry.getAttributes().get("gene_id");
        return geneID;
    }
    private static String getParentTranscript(GTFEntry entry) {
        String transcriptID = entry.getAttributes().get("parent");
        if (transcriptID==null)
            transcriptID=entry.getAttributes().get("transcript_id");
        return transcriptID;
    }

    protected static void parseEntry(Chromosome chromosome, List<Gene> genes, GTFEntry entry) {
        // An entry is kept if Utils.isSameChromosome matches it to the chromosome name or it
        // equals the NCBI name exactly; all other entries are dropped silently.
        if (!Utils.isSameChromosome(entry.getChromosome(), chromosome.getName()) && !entry.getChromosome().equals(chromosome.getNCBIName()))
            return;
        // The RefSeqGenes gene and transcript tests run before the feature-type names are
        // compared, so their classification takes priority.
        if (RefSeqGenes.isGene(entry)) {
            genes.add(RefSeqGenes.createGene(GenesFactory.Genesource.Manual, entry, chromosome));
        } else if (RefSeqGenes.isTranscript(entry)) {
            Gene gene = getGene(entry, genes, chromosome, getGeneID(entry));
            // A transcript line whose gene cannot be resolved or created is dropped.
            if (gene!=null)
                RefSeqGenes.createTranscript(gene, entry);
        } else if (entry.getFeatureType().equals("exon")) {
            Transcript transcript = getTranscript(entry, genes, chromosome, getGeneID(entry), getParentTranscript(entry));
            if (transcript==null)
                return;
            Exon exon = new Exon(entry.getStart(), entry.getStop());
            transcript.addExon(exon);
        } else if (entry.getFeatureType().equals("CDS")) {
            Transcript transcript = getTranscript(entry, genes, chromosome, getGeneID(entry), getParentTranscript(entry));
            if (transcript==null)
                return;
            // A CDS line sets the coding range on the exon returned for its span. With an exon
            // 100–500 already present, a CDS 200–400 marks that exon as coding from 200 to 400,
            // while a CDS seen with no exon creates an exon covering only 200–400.
            Exon exon = transcript.getOverlappingSubregion(entry.getStart(), entry.getStop());
            if (exon==null) {
                exon = new Exon(entry.getStart(), entry.getStop());
                transcript.addExon(exon);
            }
            exon.setCodingStart(entry.getStart());
            exon.setCodingStop(entry.getStop());
        } else if (entry.getFeatureType().equals("UTR")) {
            // UTR lines only make sure the gene and transcript exist; start and stop codon lines
            // and unknown feature types add nothing.
            getTranscript(entry, genes, chromosome, getGeneID(entry), getParentTranscript(entry));
        } else if (entry.getFeatureType().equals("stop_codon") || entry.getFeatureType().equals("start_codon")) { }
    }

    @Override
    protected List<Gene> getGenes(Chromosome chromosome) {
        // Reloads the stored file, parsed with the GTF format.
        return loadFile(chromosome, file, GeneAnnotationReaderFactory.SourceType.GTF);
    }

    @Override
    protected void loadDetails(boolean fast) { }

    public static GenesGenome createGenome(String file, Species species, int version) throws IOException {
    	return createGenome(file, guessSourceType(file), species, version);
    }
    public static GenesGenome createGenome(String file, GeneAnnotationReaderFactory.SourceType fileformat, Species species, int version) throws IOException {
        IGeneAnnotationReader reader = GeneAnnotationReaderFactory.createReader(Cache.getLocalFile(file, file, true, false, false, false, "GTF"), fileformat);
        Map<Chromosome, List<Gene>> cache = new HashMap<>();
        String lastChrName = null;
        Chromosome lastChromosome = null;
        try {
            while (reader.hasNext()) {
                GTFEntry entry = reader.next();
                // species.getChromosome is called only when the chromosome name changes, so
                // consecutive entries on one chromosome share a single lookup.
                if (lastChrName==null || !lastChrName.equals(entry.getChromosome())) {
                    lastChromosome = species.getChromosome(entry.getChromosome(), version);
                    lastChrName = entry.getChromosome();
                }
                if (!cache.containsKey(lastChromosome))
                    cache.put(lastChromosome, new ArrayList<>());
                parseEntry(lastChromosome, cache.get(lastChromosome), entry);
            }
        } finally {
            reader.close();
        }
        List<Genes> genesList = new ArrayList<>();
        // A species with a negative id gets readers only for chromosomes that appeared in the
        // file. Any other species gets one reader for each chromosome index, including chromosomes
        // with no entries, for which cache.get returns null.
        if (species.getId()<0) {
        	for (Chromosome chromosome:cache.keySet())
        		genesList.add(new GTFGeneReader(chromosome, cache.get(chromosome)));
        } else {
        	for (int i=0;i<species.getChromosomes();i++) {
        		Chromosome chromosome = species.getChromosome(i, version);
        		genesList.add(new GTFGeneReader(chromosome, cache.get(chromosome)));
        	}
        }
        GenesGenome genome = new GenesGenome(species, genesList);
        return genome;
    }

    @Override
    public String getSourceVersion() {
        return "GTF file";
    }

    @Override
    public GenesFactory.Genesource getSource() {
        return GenesFactory.Genesource.Manual;
    }

    @Override
    public void loadGeneDescriptions() throws IOException { }
}
