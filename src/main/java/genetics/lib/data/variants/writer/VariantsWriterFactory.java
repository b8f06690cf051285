/*
 * Picks a VariantsWriter by the lower-cased file name ending: VCF (plain or "vcf.gz"), ".var",
 * ".csv", or tab-separated ".tsv". FileTools.createFile is called before the choice is made. Scan
 * filters reach only the VCF writer, and sample names go to the VCF and CSV/TSV writers. A name
 * that matches no ending throws InvalidParameterException instead of returning null.
 */
package genetics.lib.data.variants.writer;

import genetics.lib.data.variants.csv.VariantsCSVWriter;
import genetics.lib.data.variants.gensearch.GensearchVariantsWriter;
import genetics.lib.data.variants.vcf.VCFWriter;
import genetics.lib.resources.genome.Species;
import genetics.lib.tools.FileTools;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;

/**
 * Factory for {@link VariantsWriter}
 */
public final class VariantsWriterFactory {

	private VariantsWriterFactory() {
	};

	public static VariantsWriter createWriter(File file, Species species, int referenceSet, String scanFilters, String[] sampleDescribers)
			throws IOException {
		String name = file.getName().toLowerCase();

		VariantsWriter writer = null;
		FileTools.createFile(file.getAbsolutePath());

		// The VCF check has no leading dot, so any name ending in "vcf" matches.
		if (name.endsWith("vcf") || name.endsWith("vcf.gz")) {
			writer = new VCFWriter(file, species, referenceSet, scanFilters, sampleDescribers);
		} else if (name.endsWith(".var")) {
			writer = new GensearchVariantsWriter(file);
		} else if (name.endsWith(".csv")) {
			writer = new VariantsCSVWriter(file, sampleDescribers);
		} else if (name.endsWith(".tsv")) {
			writer = new VariantsCSVWriter(file, sampleDescribers, '\t');
		}

		if (writer == null) {
			throw new InvalidParameterException("No variant writer could be found for file " + file.getAbsolutePath());
		}
		return writer;
	}
}
