/*
 * Streams the tab-separated result file of a BiomartQuery one row at a time, keeping one line read
 * ahead so hasNext only checks it; callers loop on hasNext and next, then close the reader.
 */
package genetics.lib.resources.services.query;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class BiomartResponse implements Closeable {
	
	private final BiomartQuery query;
	private final BufferedReader reader;
	private String line = null;
	
	public BiomartResponse(BiomartQuery query, File result) throws IOException {
		this.query = query;
		reader = new BufferedReader(new FileReader(result));
		line = reader.readLine();
	}
	
	public int getAttributeIndexByName(String name) {
		return query.getNames().indexOf(name);
	}

	public boolean hasNext() {
		return line != null;
	}

	public String[] next() throws IOException {
		// The limit -1 keeps trailing empty fields, so a row "ENSG1\t\t" yields three parts and
		// column indexes still match the attributes.
		String[] parts = line.split("\t", -1);
		line = reader.readLine();
		return parts;
	}

	public BiomartQuery getQuery() {
		return query;
	}

	@Override
	public void close() throws IOException {
		reader.close();		
	}
	
}
