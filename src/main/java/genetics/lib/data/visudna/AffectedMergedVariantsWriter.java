/*
 * Writes a tab-separated table with one row per gene and one column per patient. The constructor
 * writes the header row of gene_name, gene_id and each patient's name. Each addGene call appends a
 * row holding the type name of each patient's consequence, or an empty cell when there is none or
 * it is UNCHECKED. Rows end with the platform line separator, and close flushes the file.
 */
package genetics.lib.data.visudna;

import genetics.apps.framework.data.internal.patients.Patient;
import genetics.apps.framework.gui.tools.variants.merged.affectedgenes.AffectedGene;
import genetics.lib.tools.variants.Consequence;
import genetics.lib.tools.variants.VariantTools;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class AffectedMergedVariantsWriter implements Closeable {

	private final BufferedWriter writer;

	public AffectedMergedVariantsWriter(String output, List<Patient> patients) throws IOException {
		writer = new BufferedWriter(new FileWriter(output));
		writeHeader(patients);
	}

	private void writeHeader(List<Patient> patients) throws IOException {
		writer.write("gene_name\tgene_id");
		for (Patient patient : patients) {
			writer.write("\t" + patient.getName());
		}
		writer.write(System.lineSeparator());
	}

	public void addGene(AffectedGene gene) throws IOException {
		writer.write(gene.getGene().getName() + "\t" + gene.getGene().getID());
		// The cells follow the gene's own patient count, so it should equal the size of the
		// patient list given to the header.
		for (int i = 0; i < gene.getTotalPatientCount(); i++) {
			writer.write("\t");
			Consequence consequence = gene.getConsequence(i);
			if (consequence != null && consequence.getType() != VariantTools.ConsequenceType.UNCHECKED) {
				writer.write(consequence.getType().getName());
			}
		}
		writer.write(System.lineSeparator());
	}

	@Override
	public void close() throws IOException {
		writer.close();
	}

}
