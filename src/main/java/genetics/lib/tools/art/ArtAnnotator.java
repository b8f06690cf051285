/*
 * Annotates variants for one species by finding the genes they touch and their worst consequence.
 * The constructor eagerly loads, for each chromosome index the species reports, an Ensembl gene
 * source with all gene details and a FASTA random-access reference, both keyed by chromosome id.
 * annotateVariant maps the variant's chromosome name to that id, sets the affected genes on the
 * variant and stores the worst consequence computed from those genes and that reference, so later
 * calls only read the two maps.
 */
package genetics.lib.tools.art;

import genetics.lib.data.reference.Reference;
import genetics.lib.data.reference.fasta.FastaRandomAccess;
import genetics.lib.resources.geneinfo.Genes;
import genetics.lib.resources.geneinfo.GenesFactory;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.tools.variants.Consequence;
import genetics.lib.tools.variants.VariantTools;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ArtAnnotator {

	private final Species species;
	
	private final Map<Integer, Genes> genesMap = new HashMap<>();

	private final Map<Integer, Reference> references = new HashMap<>();

	
	public ArtAnnotator(Species species) throws IOException {
		this.species = species;
		loadData();
	}
	
	public void annotateVariant(VariantGensearch variant) {
	
		// If the name maps to an id that was never loaded, both map lookups return null and that
		// null is handed on to VariantTools.
		int id = species.getChromosomeId(variant.getChromosomeName());
		Genes genes = genesMap.get(id);
		VariantTools.setAffectedGenesForVariant(variant, genes, null, null);
		Reference reference = references.get(id);

		Consequence cons = VariantTools.getWorstConsequence(genes, reference, variant);
		variant.setWorstConsequence(cons);
		
	}

	private void loadData() throws IOException {
		// Chromosomes are walked by index 0 to getChromosomes()-1 but stored under getId(), which
		// is the key annotateVariant looks up.
		for(int i = 0; i < species.getChromosomes(); i++) {
			Chromosome chromosome = species.getChromosome(i);
			System.out.println("Load chromosome " + chromosome.getName() + " information");
			Genes temp = GenesFactory.createGeneSource(GenesFactory.Genesource.Ensembl, chromosome, "");
			temp.loadAllGeneDetails(false);
			genesMap.put(chromosome.getId(), temp);
			
			// reference
			File ref = new File(getReference(chromosome));
			FastaRandomAccess reference = new FastaRandomAccess(0);
			reference.setup(ref, null, null);
			references.put(chromosome.getId(), reference);
			System.out.println("Finished loading chromosome " + chromosome.getName() + " information");
		}
		
	}
	
	/**
	 * The file name is the fixed base folder, then "chr", the chromosome name, an underscore, the
	 * species' version name for this chromosome's version, and ".fasta".
	 */
	private static String getReference(Chromosome chr) {
		String baseFolder = "/media/user/Elements/Data/Exome/references/";
		return baseFolder + "chr" + chr.getName() + "_" + chr.getSpecies().getVersionName(chr.getVersion()) + ".fasta";
	}
	
}
