/*
 * Reads a tab-separated gene association file and turns each line with at least 11 columns into a
 * GeneOntologyMapping, skipping blank lines and lines that start with '!'. The reader keeps one
 * record read ahead: the constructor reads the first record, hasNext checks it, and next returns
 * it while reading the following one, so null marks the end of input. Repeated strings are looked
 * up in per-field maps so equal values share one instance. If the first read fails, the
 * constructor closes the stream before rethrowing.
 */
package genetics.lib.resources.ontology.go;

import genetics.lib.tools.FileTools;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads GeneOntologyMapping info from a gene association file.
 *
 */
public class GeneOntologyMappingReader implements Closeable {

	private final BufferedReader reader;
	private GeneOntologyMapping next; //next gene association

	private final Map<String, String> goIDCache = new HashMap<>();
	private final Map<String, String> proteinIDCache = new HashMap<>();
	private final Map<String, String> geneNameCache = new HashMap<>();

	public GeneOntologyMappingReader(String source) throws IOException {
		this.reader = new BufferedReader(new InputStreamReader(FileTools.createInputStream(new File(source))));
		try {
			next = readNext();
		} catch(IOException | RuntimeException e) {
			try {
				reader.close();
			} catch(IOException suppressed) {
				e.addSuppressed(suppressed);
			}
			throw e;
		}
	}

	private GeneOntologyMapping readNext() throws IOException {
		String line = null;
		while((line = reader.readLine()) != null) {
			// The empty check must come first, since charAt(0) on an empty line would throw.
			if(line.isEmpty() || line.charAt(0) == '!') {
				continue;
			}
			//process one GeneOntologyMapping definition
			String[] tokens = line.split("\t", -1);
			// Shorter lines are skipped silently and reading goes on; because the split keeps
			// trailing empty fields, a line ending in tabs still counts those empty columns.
			if(tokens.length >= 11) {
				String goID = getCachedString(goIDCache, tokens[4]);
				String proteinID = getCachedString(proteinIDCache, tokens[1]); //usually UniPort id
				String geneName = getCachedString(geneNameCache, tokens[2]);
				// Gene IDs and alternatives share the gene name map, so an ID equal to a name
				// reuses that name's instance.
				String geneID = getCachedString(geneNameCache, tokens[9]); //usually Entrez gene id
				String[] parts = tokens[10].split("\\|");
				List<String> alternatives = new ArrayList<>();
				for(int i = 0; i < parts.length; i++) {
					// Entries containing a space are dropped; the remaining entries become the
					// alternatives array.
					if(parts[i].contains(" ")) {
						continue; //probably something like "UniProtKB:..."
					}
					alternatives.add(getCachedString(geneNameCache, parts[i]));
				}
				return new GeneOntologyMapping(goID, proteinID, geneName, geneID, alternatives.toArray(new String[0]));
			}
		}
		return null;
	}

	/**
	 * Returns the first instance seen for an equal string. For example, two lines with the same GO
	 * ID return the same object for the second. The maps are never cleared while the reader is
	 * open.
	 */
	private String getCachedString(Map<String, String> cache, String value) {
		String cached = cache.get(value);
		if(cached != null) {
			return cached;
		}
		cache.put(value, value);
		return value;
	}

	public boolean hasNext() {
		return next != null;
	}

	public GeneOntologyMapping next() throws IOException {
		GeneOntologyMapping temp = next;
		next = readNext();
		return temp;
	}

	@Override
	public void close() throws IOException {
		reader.close();
	}

}
