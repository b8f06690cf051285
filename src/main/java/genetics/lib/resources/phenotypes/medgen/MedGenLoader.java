/*
 * Fetches the MedGen mapping file through Cache, reads it once in the constructor, and keeps a map
 * from the second pipe-separated field of each line to the third for getName lookups.
 */
package genetics.lib.resources.phenotypes.medgen;

import genetics.lib.tools.Cache;
import genetics.lib.tools.FileTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the MedGen mapping file and maps the second pipe-separated column
 * of each non-comment line to the third.
 */
public class MedGenLoader {	
	public static final String URL = "ftp://ftp.ncbi.nlm.nih.gov/";
	private static final String SOURCE = URL + "pub/medgen/MedGen_HPO_OMIM_Mapping.txt.gz";
	
	private Map<String,String> omimMapping = new HashMap<String,String>();
	
	public MedGenLoader() throws IOException{
		File data = Cache.getLocalFile(SOURCE, 
				SOURCE, true, false, false, false, "MEDGEN");
		loadData(data);
	}
	
	private void loadData(File data) throws IOException{
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(FileTools.createInputStream(data)))) {
		String line = null;
				
		while((line = reader.readLine()) != null){
			if (!line.isEmpty() && line.charAt(0) != '#'){
				// The pipe is escaped because split takes a regex; a kept line with fewer than
				// three fields throws ArrayIndexOutOfBoundsException, and a key that repeats keeps
				// the value from its last line.
				String[] tokens = line.split("\\|");
				
				omimMapping.put(tokens[1],tokens[2]);
			}
		}
		}
	}
	
	/**
	 * Returns null for an identifier that is not in the file.
	 */
	public String getName(String omimID){
		return omimMapping.get(omimID);
	}
	
	public static void main(String[] args) throws IOException {
		MedGenLoader loader = new MedGenLoader();
		
		System.out.println(loader.getName("114480"));
	}
}
