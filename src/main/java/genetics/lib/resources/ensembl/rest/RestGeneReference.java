/*
 * Downloads genomic sequence from Ensembl REST as FASTA and turns it into plain sequence strings.
 * getReference builds the region query from the mirror chosen by EnsemblRest, downloads it through
 * Cache and strips FASTA headers. getGeneReference widens a gene by a fixed margin on each side,
 * and downloadReference caches that result in a file and wraps it as a StringReference.
 */
package genetics.lib.resources.ensembl.rest;

import genetics.lib.data.genes.Gene;
import genetics.lib.data.reference.Reference;
import genetics.lib.data.reference.string.StringReference;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.tools.Cache;
import genetics.lib.tools.DownloadProgressListener;
import genetics.lib.tools.FileTools;
import genetics.lib.tools.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Assert;

public class RestGeneReference {

	private static final String CONTENT_TYPE = "?content-type=text/x-fasta";
	
	/**
	 * Bases added on each side of a gene before downloading.
	 */
	public static final int DEFAULT_MARGIN = 3000;
	
	public static String getGeneReference(Chromosome chromosome, Gene gene, 
			DownloadProgressListener listener) {
		// The start is clamped at 0; a gene spanning 1000 to 5000 requests 0 to 8000.
		return getReference(chromosome, Math.max(0, gene.getStart()-DEFAULT_MARGIN), gene.getStop()+DEFAULT_MARGIN, listener);
	}
	
	public static Reference downloadReference(File cachedReference, 
			Chromosome chromosome, Gene gene) {
		String reference;
		// A missing or empty cache file triggers a download; a non-empty one is reused as is.
		if (cachedReference.exists() && cachedReference.length() > 0) {
			reference = FileTools.readFileAsString(cachedReference.getAbsolutePath());
		} else {
			reference = RestGeneReference.getGeneReference(chromosome, gene, null);
			if (reference == null) {
				return null;
			}
			try {
				BufferedWriter out = new BufferedWriter(new FileWriter(cachedReference));
				out.write(reference);
				out.close();
				
			} catch (IOException e) {
				e.printStackTrace();
				Assert.fail();
			}
		}
		// the downloaded sequence is clamped at 0, so the offset must be as well
		return new StringReference(reference, Math.max(0, gene.getStart()-DEFAULT_MARGIN));
	}
	
	/**
	 * Returns null when the species has no mirror, the server reports an error, or reading fails.
	 */
	public static String getReference(Chromosome chromosome, int start, int end,
			DownloadProgressListener listener) {
		// Both ends are raised by one before the query, so a call with 0 and 8000 requests region
		// 1..8001.
		start++;
		end++;
		File temp = null;
		try {
			temp = File.createTempFile("ref", ".fastq");
			RestMirror mirror = EnsemblRest.getMirrors(chromosome.getSpecies(), chromosome.getVersion());
			if (mirror == null) {
				temp.delete();
				return null;
			}
			String query = mirror.getUrl() + 
				"sequence/region/" + 
				chromosome.getSpecies().getName().toLowerCase()+"/" +
				chromosome.getName()+":"+start+".."+end+CONTENT_TYPE;
			
			Cache.getFile(query, temp, listener);
			StringBuilder ref = new StringBuilder();
			BufferedReader reader = new BufferedReader(new FileReader(temp));
			String line = null;
			boolean failed = false;
			while ((line = reader.readLine()) != null) {
				// A line starting with "---" marks a failed download, and the whole result is
				// dropped.
				if (line.startsWith("---")) {
					failed = true;
					break;
				}
				// FASTA header lines and blank lines are skipped; the sequence lines are joined
				// without separators.
				if (!line.isEmpty() && !line.startsWith(">")) {
					ref.append(line);
				}
			}
			
			reader.close();
			temp.delete();
			if (failed) {
				return null;
			}
			return ref.toString();
		} catch (IOException e) {
			Utils.logException(e);
			if (temp != null) {
				temp.delete();
			}
		}
		return null;
	}
	
}
