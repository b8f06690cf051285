/*
 * Picks an InteractomeReader from an InteractomeType and builds an Interactome from it. The two
 * shorter overloads fill in species, version and gene and delegate to the synchronized one, so
 * each construction runs one at a time, including the full read in the Interactome constructor.
 * File-based types get a reader only when a non-empty path is given; the score-based type ignores
 * the path; anything left without a reader gets a FakeReader.
 */
package genetics.lib.resources.interactome;

import genetics.lib.data.genes.Gene;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.interactome.readers.BioGridReader;
import genetics.lib.resources.interactome.readers.CCSBReader;
import genetics.lib.resources.interactome.readers.FakeReader;
import genetics.lib.resources.interactome.readers.StringDBReader;
import genetics.lib.resources.interactome.readers.rna.AlggenReader;
import genetics.lib.resources.interactome.readers.rna.CatRapidReader;
import genetics.lib.resources.interactome.readers.rna.MirandaReader;
import genetics.lib.resources.interactome.readers.rna.NPInterReader;

import java.io.IOException;

public class InteractomeFactory {
	
	/**
	 * Constructor arguments run standalone, requiresFile, score, available, which is not the field
	 * order below; for BioGrid the last two values mean no score and available.
	 */
	public static enum InteractomeType {
		BioGrid(1,"BioGrid","https://thebiogrid.org/download.php",true,true,false,true),
		CCSB(2,"CCSB","http://interactome.dfci.harvard.edu/H_sapiens/index.php?page=download",true,true,false,false),
		NPInter(3,"NPInter","http://www.bioinfo.org/NPInter/download.htm",true,true,false,false),
		Miranda(4,"Miranda","",true,true,false,false),
		CatRapid(5,"catRapid","http://s.tartaglialab.com/page/catrapid_omics_group",false,true,false,false),
		Alggen(6,"Alggen","http://alggen.lsi.upc.es/cgi-bin/promo_v3/promo/promoinit.cgi?dirDB=TF_8.3",false,true,false,false),
		String(7,"STRING-DB",null,true,false,true,true),
		Fake(0,"None","",true,false,false,true),
		;
		
		private final int id;
		private final String name;
		private final String url;
		private final boolean isStandalone;
		private final boolean requiresFile;
		private final boolean available;
		private final boolean score;
		private InteractomeType(int id, String name, String url, boolean standalone, boolean requiresFile, boolean score, boolean available) {
			this.id = id;
			this.name = name;
			this.url = url;
			this.isStandalone = standalone;
			this.requiresFile = requiresFile;
			this.available = available;
			this.score = score;
		}
		
		public boolean hasScore() {
			return score;
		}
		
		public boolean requiresFile() {
			return this.requiresFile;
		}
		
		public boolean isStandalone() {
			return this.isStandalone;
		}
		
		public String getURL() {
			return this.url;
		}
		
		public int getId() {
			return this.id;
		}
		
		public String toString() {
			return this.name;
		}
		
		public String getName() {
			return this.name;
		}
		
		/**
		 * An unknown id falls back to Fake, whose id is 0.
		 */
		public static InteractomeType createFromType(int id) {
			for(final InteractomeType type:values()) {
				if(id == type.getId()) {
					return type;
				}
			}
			return Fake;
		}

		public boolean isAvailable() {
			return this.available;
		}
	}
	
	public static Interactome createInteractome(InteractomeType type, String file, Gene gene, int maxInteractions, double minScore) throws IOException {
		// Species and version come from the gene's chromosome, and the gene itself is passed on to
		// readers that take one.
		return createInteractome(type, file, gene.getChromosome().getSpecies(), gene.getChromosome().getVersion(), gene, maxInteractions, minScore);
	}
	
	public static Interactome createInteractome(InteractomeType type, String file, Species species, int version, int maxInteractions, double minScore) throws IOException {
		// No gene is given, so readers that take one receive null.
		return createInteractome(type, file, species, version, null, maxInteractions, minScore);
	}
	
	public static synchronized Interactome createInteractome(InteractomeType type, String file, Species species, int version, Gene gene, int maxInteractions, double minScore) throws IOException {
		InteractomeReader reader = null;
		// A null or empty file skips every file-based reader.
		if(file != null && !file.isEmpty()) {
			if(type == InteractomeType.BioGrid) {
				reader = new BioGridReader(file);
			} else if(type == InteractomeType.CCSB) {
				reader = new CCSBReader(file);
			} else if(type == InteractomeType.NPInter) {
				reader = new NPInterReader(file,species,version);
			} else if(type == InteractomeType.Miranda) {
				reader = new MirandaReader(file,species,version);
			} else if(type == InteractomeType.CatRapid) {
				reader = new CatRapidReader(file, species, version, gene);
			} else if(type == InteractomeType.Alggen) {
				reader = new AlggenReader(file, gene);
			}
		}
		if(type == InteractomeType.String) {
			// minScore is scaled to thousandths and truncated: 0.4 gives 400, 0.0 gives 0. This
			// branch runs for the String type whether or not a file was given.
			reader = new StringDBReader(species, version, (int) (minScore * 1000));
		}
		if(reader == null) {
			// Reached by Fake and by any file-based type called without a file.
			reader = new FakeReader();
		}
		// maxInteractions becomes the per-gene cap; a negative value keeps every interaction.
		return new Interactome(reader,maxInteractions);
	}
}
