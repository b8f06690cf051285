/*
 * Writes an undirected graph as GML text to a file. The constructor opens the file and writes the
 * graph header, addNode and addEdge then append node and edge blocks in call order, and close
 * writes the bracket that ends the graph block; without close the file lacks that bracket and
 * buffered text may never reach disk.
 */
package genetics.lib.data.graph;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

public class GMLWriter implements GraphWriter {
	private final BufferedWriter writer;

	public GMLWriter(final File file) throws IOException {
		writer = new BufferedWriter(new FileWriter(file));
		writeHeader();
	}

	private void writeHeader() throws IOException {
		writer.write("graph [\n");
		writer.write("comment \"GensearchNGS generated graph\"\n");
		writer.write("directed 0\n");
		writer.write("label \"GensearchNGS gene interaction graph\"\n");
	}

	@Override
	public void addNode(final int id, final String label, final Map<String, String> values) throws IOException {
		writer.write("node\n");
		writer.write("\t[\n");
		writer.write("\t\tid " + id + "\n");
		writer.write("\t\tlabel \"" + label + "\"\n");
		addKeys(values);
		writer.write("\t]\n");
	}

	@Override
	public void addEdge(final int left, final int right, final Map<String, String> values) throws IOException {
		writer.write("edge\n");
		writer.write("\t[\n");
		writer.write("\t\tsource " + left + "\n");
		writer.write("\t\ttarget " + right + "\n");
		addKeys(values);
		writer.write("\t]\n");
	}

	/**
	 * Each attribute becomes a quoted string value, written in the map's iteration order.
	 */
	private void addKeys(final Map<String, String> values) throws IOException {

		for (final String key : values.keySet()) {
			writer.write("\t\t" + key + " \"" + values.get(key) + "\"\n");
		}
	}

	@Override
	public void close() throws IOException {
		writer.write("]\n");
		writer.close();
	}
}
