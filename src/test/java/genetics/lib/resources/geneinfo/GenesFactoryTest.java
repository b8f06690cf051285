/*
 * Builds custom species with one genome version each to check gene loading from annotation files.
 * A RefSeq source whose file is absent must come back empty. The genome cached by GenesCache must
 * reflect the annotation file passed with each request.
 */
package genetics.lib.resources.geneinfo;

import static org.junit.Assert.assertEquals;

import genetics.apps.gnaty.GnatyTestFiles;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.species.custom.CustomChromosomeInfo;
import genetics.lib.resources.genome.species.custom.CustomSpecies;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GenesFactoryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void refSeqGenesFromAFileThatCannotBeReadAreEmpty() throws Exception {
		CustomSpecies.CustomGenomeVersion version = new CustomSpecies.CustomGenomeVersion(0, "v1", "", 1);
		// The path lies in the temporary folder, but the file is never created.
		version.setRefSeqURL(new File(tmp.getRoot(), "missing.gff").getPath());
		CustomChromosomeInfo info = new CustomChromosomeInfo();
		info.setNcbi("NC_000001");
		version.setChromosomeInfo(0, info);
		// The version array and the chromosome name array each hold one entry, matching the
		// chromosome info set at index 0.
		CustomSpecies species = new CustomSpecies(-5, "Lab strain", new CustomSpecies.CustomGenomeVersion[] { version }, 0, new String[] { "1" });

		// Reading fails quietly: an empty gene source is returned instead of an exception reaching
		// the test.
		Genes genes = GenesFactory.createGeneSource(GenesFactory.Genesource.Refseq, new Chromosome(species, 0, 0), null);

		assertEquals(0, genes.getAll().size());
	}

	@Test
	public void theCachedGenomeFollowsTheAnnotationFile() throws Exception {
		File both = GnatyTestFiles.writeGtf(tmp.newFolder("both"));
		File first = new File(tmp.getRoot(), "first.gtf");
		List<String> lines = Files.readAllLines(both.toPath());
		// first keeps only the first three lines of the generated GTF, which leave out GENE2.
		Files.write(first.toPath(), lines.subList(0, 3));
		CustomSpecies.CustomGenomeVersion version = new CustomSpecies.CustomGenomeVersion(0, "v1", "", 1);
		CustomSpecies species = new CustomSpecies(-6, "Lab strain", new CustomSpecies.CustomGenomeVersion[] { version }, 0, new String[] { "chr1", "chr2" });

		List<String> gene2 = List.of("GENE2");
		assertEquals(0, GenesCache.getGenome(GenesFactory.Genesource.Manual, species, 0, false, first.getPath()).getGenes(gene2).size());
		// Species, version and source are the same and only the path differs, yet the second
		// lookup finds GENE2, so the cache does not hand back the genome built from first.gtf.
		assertEquals(1, GenesCache.getGenome(GenesFactory.Genesource.Manual, species, 0, false, both.getPath()).getGenes(gene2).size());
	}
}
