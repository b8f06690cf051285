/*
 * Lifts a single human base position from the GRCh37 assembly to GRCh38 by calling the Ensembl
 * REST mapping endpoint and wrapping the mapped chromosome and start in a GenomicPosition.
 */
package genetics.lib.resources.mapper;

import genetics.lib.resources.ensembl.rest.RestClient;
import genetics.lib.resources.ensembl.rest.json.Mappings;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.GenomicPosition;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.genome.species.Human;

import java.io.IOException;

public class AssemblyMapper {

	private static final String CONTENT_TYPE = "?content-type=application/json";

	/**
	 * Converts a HG19 (GRCh37) position to the HG38 (GRCh38) position
	 * 
	 * @return null if it fails
	 */
	public static GenomicPosition convertHG19ToHG38(Chromosome chromosome, int position) throws IOException {
		// The position is raised by one for the query and the mapped start lowered by one on
		// return, so position 99 queries 100..100 and a mapped start of 150 comes back as 149.
		position++;
		String query = new StringBuilder().append("http://rest.ensembl.org/map/human").append("/").append("GRCh37").append("/")
				.append(chromosome.getName()).append(":").append(position).append("..").append(position).append("/")
				.append("GRCh38").append(CONTENT_TYPE).toString();

		Mappings mapping = RestClient.query(query, Mappings.class);

		if (mapping.isMapped()) {
			Chromosome chromsome = Species.getSpecies("human").getChromosome(mapping.getMapped().getChromosome(), Human.Version.HG38.id);
			GenomicPosition mappedPosition = new GenomicPosition(chromsome, mapping.getMapped().getStart() - 1);
			return mappedPosition;
		}
		return null;
	}

}
