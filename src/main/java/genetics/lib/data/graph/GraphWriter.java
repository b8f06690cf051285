/*
 * Receives a graph as nodes with integer ids and labels, and edges between those ids, each
 * carrying string attributes.
 */
package genetics.lib.data.graph;

import java.io.Closeable;
import java.io.IOException;
import java.util.Map;

public interface GraphWriter extends Closeable {
	public void addNode(final int id, final String label, final Map<String, String> values) throws IOException;

	public void addEdge(final int left, final int right, final Map<String, String> values) throws IOException;
}
