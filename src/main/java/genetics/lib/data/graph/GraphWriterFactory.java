package genetics.lib.data.graph;

import java.io.File;
import java.io.IOException;

/**
 * Creates the writer for a graph file. Graphs are written as GML.
 */
public class GraphWriterFactory {

	public static GraphWriter createWriter(final File file) throws IOException {
		return new GMLWriter(file);
	}
}
