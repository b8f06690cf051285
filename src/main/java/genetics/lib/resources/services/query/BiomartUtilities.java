/*
 * Translates the constants of Field into BioMart attribute names, which differ by the release that
 * BiomartMirrorManager reports for the assembly.
 */
package genetics.lib.resources.services.query;

import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.GenomeAssembly;
import genetics.lib.resources.services.BiomartMirrorManager;

public class BiomartUtilities {

	public enum Field {GeneName,
						GeneId,
						TranscriptId,
						UniprotSwissprot}
	
	public static String getDatabaseField(Field field, Chromosome chromosome) {
		return getDatabaseField(field, chromosome.getGenomeAssembly());		
	}

	/**
	 * Each case picks a name by release thresholds; for example, UniprotSwissprot at release 85 is
	 * below 88 but not below 80, giving "uniprot_swissprot".
	 */
	public static String getDatabaseField(Field field, GenomeAssembly version) {
		int ensemblVersion = BiomartMirrorManager.getVersion(version);
		switch(field) {
			case GeneName: if(ensemblVersion >= 77) return "external_gene_name";
						   return "external_gene_id";
			case GeneId:   return "ensembl_gene_id";
			case TranscriptId: return "ensembl_transcript_id";
			case UniprotSwissprot: if(ensemblVersion < 80) return "uniprot_swissprot_accession";
								   if(ensemblVersion < 88) return "uniprot_swissprot";
								   return "uniprotswissprot";
		}
		return "";
	}
}
