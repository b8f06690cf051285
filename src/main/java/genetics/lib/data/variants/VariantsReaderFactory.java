/*
 * Maps a variant file to a VariantReader by its case-sensitive name suffix. It tests UCSC .txt.gz,
 * BED, tar.gz grouped VCF, .23m and Alamut .txt in that order, and falls back to a plain VCFReader
 * that has no chromosome set.
 */
package genetics.lib.data.variants;

import genetics.lib.data.variants.alamut.AlamutReader;
import genetics.lib.data.variants.bed.BEDVariantsReader;
import genetics.lib.data.variants.ucsc.UCSCVariants;
import genetics.lib.data.variants.v23andMe.Variants23AndMeReader;
import genetics.lib.data.variants.vcf.GroupedVCFReader;
import genetics.lib.data.variants.vcf.VCFReader;
import genetics.lib.resources.genome.Species;
import genetics.lib.tools.compressed.CompressedFileInputStreamFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class VariantsReaderFactory {

	public static VariantReader createReader(String file, String patientID, Species species, int speciesVersion) throws FileNotFoundException, IOException {
		return createReader(new File(file), patientID, species, speciesVersion);
	}

	public static VariantReader createReader(File file, String patientID, Species species, int speciesVersion) throws FileNotFoundException, IOException {
		return createReader(file, patientID, species, speciesVersion, false);
	}

	public static VariantReader createReader(File file, String patientID, Species species, int speciesVersion, boolean loadMatches) throws FileNotFoundException, IOException {
		String filename = file.getName();
		if (filename.endsWith(".txt.gz")) {
			// The compressed stream is passed together with the file length multiplied by seven as
			// the reader's second argument.
			return new UCSCVariants(CompressedFileInputStreamFactory.getStream(file), file.length() * 7L);
		} else if (filename.endsWith(".bed")) {
			return new BEDVariantsReader(file);
		} else if (file.getName().endsWith("tar.gz")) {
			return new GroupedVCFReader(file, patientID, species, speciesVersion);
		} else if (file.getName().endsWith(".23m")) {
			return new Variants23AndMeReader(file);
		} else if (file.getName().endsWith(".txt") && AlamutReader.supportsFile(file)) {
			return new AlamutReader(file);
		}
		//simple VCF Reader
		return new VCFReader(file, patientID, species, speciesVersion, null, loadMatches);
	}
}
