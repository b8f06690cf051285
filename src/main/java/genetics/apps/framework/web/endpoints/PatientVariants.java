/*
 * Returns the stored variants of one patient in a project as a JSON array. The folder query
 * parameter is an index into WebConfig's project folders, and the project is then looked up
 * through WebTools.getProject. Each VariantStored returned for the patient from the project's
 * variant store is wrapped in a StoredVariantContainer, and Gson serializes the resulting list.
 */
package genetics.apps.framework.web.endpoints;

import com.google.gson.Gson;

import genetics.apps.framework.data.internal.project.Project;
import genetics.apps.framework.web.WebConfig;
import genetics.apps.framework.web.WebTools;
import genetics.apps.framework.web.beans.StoredVariantContainer;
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

@Path("/variants")
public class PatientVariants {
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response getVariants(@QueryParam("folder") String folder, @QueryParam("project") String projectName,
			@QueryParam("patientID") String patientID) {
		System.out.println("Get variant for patient " + folder + " " + projectName + " " + patientID);
		// -1 is the fallback value, and the range check below rejects it.
		int folderID = Utils.parseInt(folder, -1);
		WebConfig config = WebConfig.getInstance();
		// Valid indices run from 0 to size-1, so with three configured folders "3" is rejected
		// with 404.
		if (folderID < 0 || folderID >= config.getProjectFolders().size())
			return Response.status(404).entity("Wrong folder param provided").build();
		Project project = WebTools.getProject(folderID, projectName, true);
		if (project == null)
			return Response.status(404).entity("Specified project does not exist").build();

		// The variants are read from the project location and filtered by the patientID given in
		// the query.
		List<VariantStored> variantsRaw = project.getVariants().getVariants(project.getProjectLocation(), patientID);
		List<StoredVariantContainer> variants = new ArrayList<>();
		for (VariantStored stored : variantsRaw) {
			variants.add(new StoredVariantContainer(stored));
		}
		Gson gson = new Gson();
		return Response.status(200).entity(gson.toJson(variants)).build();
	}
}
