/*
 * Writes a report as a comma-separated file at a given path: two rows of subject metadata, a blank
 * line, a 14-column title row, then one row per variant added through addEntry. createLine joins
 * cells with commas and quotes those that need it; submit builds each row in one reused list,
 * clearing it after every write.
 */
package genetics.lib.tools.report.csv;

import genetics.lib.data.variants.VariantStored;
import genetics.lib.tools.enums.ValidationState;
import genetics.lib.tools.report.Reporter;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ReportCSV extends Reporter{

	/**
	 * Output path; the file is created or overwritten only when submit runs.
	 */
	private final String file;
	
	private final ArrayList<VariantStored> entries = new ArrayList<VariantStored>();
	
	/**
	 * The column order must match the order in which submit adds each variant's cells.
	 */
	private final String[] titles  = new String[]{"Validation","Chromosome","Position","Genomic","Coding","Protein","Frequency","Gene","Prediction","Type","Known","MAF","Zygosity","Sanger Files"};
	
	/**
	 * Locale.ROOT keeps the decimal point a dot whatever the system locale; a frequency of 0.12345
	 * prints as 0.123.
	 */
	private final DecimalFormat dF = new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.ROOT));
	
	private static final char SEPARATOR = ',';

	public ReportCSV(String file) {
		this.file = file;
	}
	
	public static String createLine(List<String> list){
		StringBuilder buffer = new StringBuilder();
		for(int i=0;i<list.size();i++){
			buffer.append(escape(list.get(i)));
			if(i!=list.size()-1)
				buffer.append(SEPARATOR);
		}
		
		return buffer.toString();
	}
	
	/**
	 * Cells holding a comma, quote, CR or LF are wrapped in quotes with inner quotes doubled, so
	 * a,b"c becomes "a,b""c"; other cells pass unchanged, and createLine appends a null cell as
	 * the text null.
	 */
	private static String escape(String value){
		if(value!=null && (value.indexOf(SEPARATOR)>=0 || value.indexOf('"')>=0 || value.indexOf('\n')>=0 || value.indexOf('\r')>=0))
			return "\"" + value.replace("\"", "\"\"") + "\"";
		return value;
	}
	
	private static String getValidationName(ValidationState validation){
		// Neutral yields an empty cell instead of a name.
		if(validation!= ValidationState.Neutral)
			return validation.getName();
		else
			return "";
	}

	@Override
	public void submit() {
		try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file))) {
			
			
			List<String> temp = new ArrayList<String>();
			
			temp.add("ID");
			temp.add(id);
			temp.add("Name");
			temp.add(name);
			temp.add("Gender");
			temp.add(gender.name);

			out.write(createLine(temp)+"\n");
			temp.clear();
			
			temp.add("Phenotype");
			temp.add(phenotype);
			temp.add("Validated");
			temp.add(getValidationName(validation));
			out.write(createLine(temp)+"\n");
			temp.clear();

			
			//write titles
			out.write("\n");
			for(String title:titles){
				temp.add(title);
			}
			out.write(createLine(temp)+"\n");
			temp.clear();
			
			
			for(int i=0;i<entries.size();i++){
				VariantStored var = entries.get(i);
					
					temp.add(getValidationName(var.getValidationState()));
					temp.add(""+var.getChromosomeName());
					temp.add(""+var.getPosition());
					temp.add(getVariantName(var));
					temp.add(var.getCodingHGVS());
					temp.add(var.getProteinHGVS());
					temp.add(dF.format(var.getFrequency()));
					
					// A non-empty transcript is joined to the gene name with a hyphen, as
					// GENE-TRANSCRIPT.
					if(var.getTranscript().isEmpty() == false){
						temp.add(getGeneName(var)+"-"+var.getTranscript());
					}else{
						temp.add(getGeneName(var));
					}
					temp.add(getConsquenceName(var));
					temp.add(var.getType().name);
					temp.add(getKnownStatus(var));
					temp.add(""+var.getMinorAlleleFrequency());
					temp.add(getZygosityName(var));
					// Only the count of Sanger files is written.
					temp.add(""+var.getSangerFiles().size());
					
					out.write(createLine(temp)+"\n");
					temp.clear();
			}
			
		
			out.close();
			
			
			
		} catch (Exception e) {
			// A failure is only printed; rows written before it remain in the file and the caller
			// is not told.
			e.printStackTrace();
		}
	}

	@Override
	public void addEntry(VariantStored entry) {
		// Entries accumulate across submit calls until clearEntries is called.
		entries.add(entry);
		
	}

	@Override
	public void clearEntries() {
		entries.clear();
		
	}
}
