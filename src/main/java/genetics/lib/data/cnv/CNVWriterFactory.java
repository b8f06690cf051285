/*
 * Picks the CSV writer when the file name ends in .csv in any letter case, such as out.CSV, and
 * the BED writer otherwise.
 */
package genetics.lib.data.cnv;

import java.io.File;
import java.io.IOException;

public class CNVWriterFactory {

	public static CNVWriter createWriter(File file) throws IOException {
		if(file.getName().toLowerCase().endsWith(".csv")) {
			return new CNVWriterCSV(file);
		}else {
			return new CNVWriterBED(file);
		}
	}
	
	public static CNVWriter createWriter(String file) throws IOException {
		return createWriter(new File(file));
	}
	
}
