/*
 * Fetches a URL through Cache into a temporary JSON file and parses it with Gson into the given
 * class, deleting the file even when parsing fails.
 */
package genetics.lib.resources.ensembl.rest;

import com.google.gson.Gson;

import genetics.lib.tools.Cache;
import genetics.lib.tools.FileTools;

import java.io.File;
import java.io.IOException;

public class RestClient {

	public static<E> E query(String url, Class<E> clazz) throws IOException {
		File temp = File.createTempFile("mapping", ".json");
		try {
			Cache.getFile(url, temp, null);
			String json = FileTools.readFileAsString(temp.getAbsolutePath());
			return new Gson().fromJson(json, clazz);
		} finally {
			temp.delete();
		}
	}
	
}
