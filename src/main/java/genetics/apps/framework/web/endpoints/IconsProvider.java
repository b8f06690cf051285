/*
 * Serves image files from the "icons" folder under the process working directory through a JAX-RS
 * GET endpoint. The request path is mapped into that folder, checked for existence and for
 * containment by isInsideFolder, and the file's bytes are then streamed back labeled "image/png"
 * whatever the file's extension.
 */
package genetics.apps.framework.web.endpoints;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

@Path("/icons")
public class IconsProvider {

	@GET
	@Path("{file:.*}")
	public Response getStaticFile(@PathParam("file") String file) {
		// A request for "set/a.png" becomes "icons/set/a.png", relative to the working directory,
		// with the URL's slashes turned into the platform separator.
		file = "icons" + File.separator + file.replace("/", File.separator);
		System.out.println("Open " + file);
		File realFile = new File(file);
		String mimeType = "image/png";
		// Existence alone is not enough: a path such as "../x" can exist and still resolve outside
		// the folder.
		if (!realFile.exists() || !isInsideFolder(realFile, "icons"))
			return Response.status(404).entity("File " + realFile.getAbsolutePath() + " not found").build();

		return Response.status(200).entity(new StreamingOutput() {
			public void write(OutputStream output) throws IOException, WebApplicationException {
				// The whole file is read into memory when the response body is written, not when
				// the Response is built.
				byte[] data = Files.readAllBytes(realFile.toPath());
				output.write(data);
				output.close();
			}
		}).type(mimeType).build();
	}

	// Rejects requested paths that resolve outside the served folder
	private static boolean isInsideFolder(File file, String folder) {
		try {
			// The appended separator keeps a sibling such as "icons2/a.png" from passing as a
			// prefix match on "icons".
			return file.getCanonicalPath().startsWith(new File(folder).getCanonicalPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
}
