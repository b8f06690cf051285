/*
 * Writes coverage regions as a comma-separated table. The constructor writes the header line, each
 * addRegion call appends one row built through ReportCSV, and close flushes and closes the
 * buffered file.
 */
package genetics.lib.data.cnv;

import genetics.apps.framework.gui.tools.compare.coverage.CNVModel;
import genetics.lib.data.genes.Gene;
import genetics.lib.tools.report.csv.ReportCSV;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class CNVWriterCSV implements CNVWriter {

	private final BufferedWriter writer;
	
	public CNVWriterCSV(File file) throws IOException {
		writer = new BufferedWriter(new FileWriter(file));
		
		List<String> header = Arrays.asList(new String[] {
				"Chromosome","Position","Length","Ref. coverage","Sample coverage","Fold change","p-value","Type","Genes","RoI name","RoI length"
		});
		writer.write(ReportCSV.createLine(header)+"\n");
	}

	@Override
	public void addRegion(CoverageRegion region) throws IOException {
		// Each gene name gets a leading space, so genes A and B give " A B", and a region with no
		// genes gives an empty cell.
		String genes = "";
		for(Gene gene : region.getAffectedGenes()) {
			genes+=" "+gene.getName();
		}
		
		// The start is written plus one, so a region starting at 99 shows position 100; the type
		// cell holds the label derived from the difference ratio.
		List<String> entry = Arrays.asList(new String[] {
			region.getChromosome().getName(),""+(region.getStart()+1),""+region.getLength(),
			""+region.getAverageCoverageReference(),""+region.getAverageCoverageOther(),
			""+CNVModel.doubleGetDifference(region.getDifference()),""+region.getpValue(),
			region.getType().name,genes,region.getRoIName()
		});
		writer.write(ReportCSV.createLine(entry)+"\n");
	}

	@Override
	public void close() throws IOException {
		writer.close();
	}

}
