/*
 * Writes a per-patient gene file: two "#" header lines with the format version and patient ID,
 * then one tab-separated line per addGene call. Each line holds the gene name and its OMIM ID,
 * left empty when the ID is -1. It then has one column per patient, listing that patient's
 * consequences as "type,name" pairs joined by ";".
 */
package genetics.lib.data.visudna;

import genetics.apps.framework.gui.tools.variants.alignment.genes.AffectedFeature;
import genetics.lib.data.genes.Gene;
import genetics.lib.tools.variants.VariantTools;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class AffectedPatientGenesWriter implements Closeable {

	private final BufferedWriter writer;

	private static final int VERSION = 2;

	public AffectedPatientGenesWriter(File output, String patientId) throws IOException {
		writer = new BufferedWriter(new FileWriter(output));
		writeHeader(patientId);
	}

	private void writeHeader(String patientId) throws IOException {
		writer.write("#version=" + VERSION + "\n");
		writer.write("#patient=" + patientId + "\n");
	}

	public void addGene(AffectedFeature<Gene> gene) throws IOException {
		StringBuilder builder = new StringBuilder();
		builder.append(gene.getGene().getName() + "\t");
		if (gene.getGene().getOmimId() != -1) {
			builder.append("" + gene.getGene().getOmimId());
		}
		builder.append("\t");
		for (int patient = 0; patient < gene.getPatients(); patient++) {
			List<VariantTools.ConsequenceType> consequences = gene.getConsequences(patient);
			for(int i=0;i<consequences.size();i++) {
				VariantTools.ConsequenceType cons = consequences.get(i);
				builder.append(cons.type +","+cons.getName());
				// Separators go only between items, so two consequences give "t1,n1;t2,n2" with no
				// trailing ";", and an empty list leaves an empty column.
				if(i!=consequences.size()-1) {
					builder.append(";");
				}
			}
			if (patient != gene.getPatients() - 1) {
				builder.append("\t");
			}
		}
		writer.write(builder.toString() + "\n");
	}

	@Override
	public void close() throws IOException {
		writer.close();
	}
}
