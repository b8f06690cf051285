/*
 * Fetches the ORDO ontology CSV through Cache and builds a map from the numeric suffix of each
 * class URI to its label with quotes stripped. Only lines that begin with "http" are read, and
 * each is cut into at most three fields, so later columns stay joined in the third and are
 * ignored.
 */
package genetics.lib.resources.phenotypes.orpha;

import genetics.lib.tools.Cache;
import genetics.lib.tools.FileTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class OrphanetLoader {
	private static final String API_KEY = "YOUR_API_KEY";
	
	public static final String URL = "http://data.bioontology.org/";
	public static final String TEST_URL  = URL + "documentation";
	public static final String BASE_URL = URL + "ontologies/ORDO/";
	private static final String SOURCE =  BASE_URL + "download?apikey=" + API_KEY + "&download_format=csv&.gz";
	
	private Map<String,String> orphanetMapping = new HashMap<String,String>();
	
	public OrphanetLoader() throws IOException{
		// Logs the download URL with the key masked out.
		System.out.println(SOURCE.replace(API_KEY, "***"));
		
		File data = Cache.getLocalFile(SOURCE, 
				SOURCE, true, false, false, false, "ORPHA");
		loadData(data);
	}
	
	// splits on commas outside of double-quoted fields
	private Pattern CSVPattern = Pattern.compile(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
	
	private void loadData(File data) throws IOException{
		BufferedReader reader = new BufferedReader(new InputStreamReader(FileTools.createInputStream(data)));
		try {
		String line = null;
				
		while((line = reader.readLine()) != null){
			if (!line.isEmpty() && line.startsWith("http")){
				String[] tokens;
				if (line.indexOf('"') == -1)
					tokens = line.split(",", 3);
				else
					tokens = CSVPattern.split(line,3);
				// For a URI ending in Orphanet_87 the key is 87; a URI with no underscore, or with
				// one as its last character, is skipped.
				int underscoreIndex = tokens[0].lastIndexOf("_");
				if (underscoreIndex >= 0 && underscoreIndex + 1 < tokens[0].length()){
					String id = tokens[0].substring(underscoreIndex+1);
					orphanetMapping.put(id, tokens[1].replaceAll("\"", ""));
				}
			}
		}
		} finally {
			reader.close();
		}
	}
	
	public String getName(String orphaID){
		return orphanetMapping.get(orphaID);
	}
	
	public static void main(String[] args) throws IOException {
		long start = System.currentTimeMillis();
		for (int i=0; i<10; i++){
			OrphanetLoader loader = new OrphanetLoader();
			
			System.out.println(loader.getName("87"));		
		}
		System.out.println(System.currentTimeMillis()-start);
	}
}
