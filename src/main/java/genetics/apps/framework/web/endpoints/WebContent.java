/*
 * Serves static text files for the web interface from the "web" folder under the working
 * directory. The no-argument GET maps the bare path to index.html. Other requests are resolved
 * into the folder, checked with isInsideFolder, read fully as a string and given a content type
 * based on their extension.
 */
package genetics.apps.framework.web.endpoints;

import genetics.lib.tools.FileTools;

import java.io.File;
import java.io.IOException;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Response;

@Path("/web")
public class WebContent {

	@GET
	public Response getStaticFile() {
		// A GET on "/web" therefore returns "web/index.html".
		return getStaticFile("index.html");
	}

	@GET
	@Path("{file:.*}")
	public Response getStaticFile(@PathParam("file") String file) {
		file = "web" + File.separator + file.replace("/", File.separator);
		System.out.println("Open " + file);
		File realFile = new File(file);
		if (!realFile.exists() || !isInsideFolder(realFile, "web"))
			return Response.status(404).entity("File " + realFile.getAbsolutePath() + " not found").build();
		String fileContent = FileTools.readFileAsString(file);
		String mimeType = "text/plain";
		// Only .html and .css are recognized; a ".js" file, for example, is sent as text/plain.
		if (file.endsWith(".html"))
			mimeType = "text/html";
		else if (file.endsWith(".css"))
			mimeType = "text/css";
		return Response.status(200).entity(fileContent).type(mimeType).build();
	}

	// Rejects requested paths that resolve outside the served folder
	private static boolean isInsideFolder(File file, String folder) {
		try {
			// The trailing separator stops a sibling folder such as "webx" from passing as a
			// prefix match.
			return file.getCanonicalPath().startsWith(new File(folder).getCanonicalPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

}
