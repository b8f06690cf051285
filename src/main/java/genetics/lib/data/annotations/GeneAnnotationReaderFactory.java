/*
 * Creates a gene annotation reader for a file, picking BetterGFFReader or GTFReader either from
 * the requested SourceType or, for Unknown, from the file name ending; unsupported cases return
 * null instead of throwing.
 */
package genetics.lib.data.annotations;

import genetics.lib.data.annotations.gff.BetterGFFReader;
import genetics.lib.data.annotations.gtf.GTFReader;

import java.io.File;
import java.io.IOException;

public class GeneAnnotationReaderFactory {
	public static enum SourceType {
		GFF, GTF, Unknown;
	}

	public static IGeneAnnotationReader createReader(File file, SourceType type) throws IOException {
		return createReader(file.getAbsolutePath(), type);
	}

	public static IGeneAnnotationReader createReader(String file, SourceType type) throws IOException {
		// unknown
		if (type == SourceType.Unknown) {
			// Lowercasing makes the extension check case-insensitive: "Genes.GFF3.GZ" ends with
			// "gff3.gz" and gets a GFF reader.
			String name = file.toLowerCase();

			// based on extension
			if (name.endsWith("gff.gz") || name.endsWith("gff3.gz") || name.endsWith(".gff") || name.endsWith(".gff3"))
				return new BetterGFFReader(file);

			if (name.endsWith("gtf.gz") || name.endsWith(".gtf"))
				return new GTFReader(file, true);

			// unknown file type
			return null;
		}

		// specific type
		if (type == SourceType.GFF)
			return new BetterGFFReader(file);

		if (type == SourceType.GTF)
			return new GTFReader(file, true);
		// Reached only when type is null.
		return null;

	}
}
