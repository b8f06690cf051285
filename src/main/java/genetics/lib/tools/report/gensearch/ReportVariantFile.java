/*
 * Collects variants passed to addEntry and keeps them in memory until clearEntries empties the
 * list. On submit it sorts them by chromosome name and then by position. It then writes each one
 * to the output file with a writer built from the reporter's species, reference version and
 * scanner options. An IOException is logged instead of being thrown.
 */
package genetics.lib.tools.report.gensearch;

import genetics.lib.data.variants.VariantStored;
import genetics.lib.data.variants.writer.VariantsWriter;
import genetics.lib.data.variants.writer.VariantsWriterFactory;
import genetics.lib.tools.Utils;
import genetics.lib.tools.report.Reporter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Reporter to create a variants file.
 */
public class ReportVariantFile extends Reporter{
	
	private final File output;
	private final ArrayList<VariantStored> entries;
	
	/**
	 * Creates a variant file reporter.
	 * @param output the output file.
	 */
	public ReportVariantFile(File output){
		entries = new ArrayList<VariantStored>();
		this.output = output;
	}
	
	@Override
	public void submit() {
		// Sorting happens in place on the held list, so the stored order changes and stays sorted
		// after submit.
		Collections.sort(entries, new Comparator<VariantStored>(){

			@Override
			public int compare(VariantStored o1, VariantStored o2) {
				if (o1.getChromosomeName().equals(o2.getChromosomeName())){
					return o1.getPosition()-o2.getPosition();
				} else {
					// Chromosome names compare as plain strings, so "chr10" sorts before "chr2".
					return o1.getChromosomeName().compareTo(o2.getChromosomeName());
				}
			}
		});
		
		try {
			VariantsWriter writer  = VariantsWriterFactory.createWriter(output, 
					getSpecies(), getReferenceVersion(), 
					getVariantScannerOptions(), new String[]{""});
			try {
				String patientID = "";
				for (VariantStored var: entries){
					writer.write(var.getChromosomeName(), var, patientID);
				}
			} finally {
				// Closing in finally releases the file even when a write throws partway through
				// the list.
				writer.close();
			}
		} catch (IOException e) {
			Utils.logException(e);
		}	
	}

	@Override
	public void addEntry(VariantStored currentGene) {
		entries.add(currentGene);
	}

	@Override
	public void clearEntries() {
		entries.clear();	
	}

}
