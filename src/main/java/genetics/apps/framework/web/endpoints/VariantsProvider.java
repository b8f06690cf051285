/*
 * Returns all known variants of a project as a JSON array. The folder and project are validated as
 * in the patient endpoints. A KnownVariantsXML is then built from the project's known-variants
 * location, and each VariantStored it holds is wrapped in a StoredVariantContainer before Gson
 * serializes the list. No patient filter applies here.
 */
package genetics.apps.framework.web.endpoints;

import com.google.gson.Gson;

import genetics.apps.framework.data.internal.project.Project;
import genetics.apps.framework.web.WebConfig;
import genetics.apps.framework.web.WebTools;
import genetics.apps.framework.web.beans.StoredVariantContainer;
import genetics.lib.data.variants.KnownVariantsXML;
import genetics.lib.data.variants.VariantStored;
import genetics.lib.tools.Utils;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/knownVariants")
public class VariantsProvider {
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response getKnownVariants(@QueryParam("folder") String folder, @QueryParam("project") String projectName) {
		// -1 is the fallback, so a missing folder parameter fails the range check and yields 404.
		int folderID = Utils.parseInt(folder, -1);
		WebConfig config = WebConfig.getInstance();
		if (folderID < 0 || folderID >= config.getProjectFolders().size())
			return Response.status(404).entity("Wrong folder param provided").build();
		Project project = WebTools.getProject(folderID, projectName, true);
		if (project == null)
			return Response.status(404).entity("Specified project " + projectName + " does not exist").build();
		// The known-variants file is read again on every request, and this class keeps no cache.
		KnownVariantsXML knownVariantsXML = new KnownVariantsXML(project.getKnownVariantsLocation());
		List<StoredVariantContainer> variants = new ArrayList<>();
		// The JSON array keeps the order in which getAllVariants returns the variants.
		for(VariantStored stored : knownVariantsXML.getAllVariants())
		{
			variants.add(new StoredVariantContainer(stored));
		}
		Gson gson = new Gson();
		return Response.status(200).entity(gson.toJson(variants)).build();
	}
}
