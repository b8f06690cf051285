package genetics.lib.resources.geneinfo;

import static org.junit.Assert.assertEquals;

import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.species.custom.CustomChromosomeInfo;
import genetics.lib.resources.genome.species.custom.CustomSpecies;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GenesFactoryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void refSeqGenesFromAFileThatCannotBeReadAreEmpty() throws Exception {
		CustomSpecies.CustomGenomeVersion version = new CustomSpecies.CustomGenomeVersion(0, "v1", "", 1);
		version.setRefSeqURL(new File(tmp.getRoot(), "missing.gff").getPath());
		CustomChromosomeInfo info = new CustomChromosomeInfo();
		info.setNcbi("NC_000001");
		version.setChromosomeInfo(0, info);
		CustomSpecies species = new CustomSpecies(-5, "Lab strain", new CustomSpecies.CustomGenomeVersion[] { version }, 0, new String[] { "1" });

		Genes genes = GenesFactory.createGeneSource(GenesFactory.Genesource.Refseq, new Chromosome(species, 0, 0), null);

		assertEquals(0, genes.getAll().size());
	}
}
