/*
 * Returns the folder index, project name and display name of one project as JSON, addressed by the
 * path segments /project/{folder}/{project}/. Validation matches the query-parameter endpoints:
 * the folder must be a valid index into WebConfig's project folders, and WebTools.getProject must
 * find the project, otherwise the response is 404.
 */
package genetics.apps.framework.web.endpoints;

import com.google.gson.Gson;

import genetics.apps.framework.data.internal.project.Project;
import genetics.apps.framework.web.WebConfig;
import genetics.apps.framework.web.WebTools;
import genetics.apps.framework.web.beans.ProjectContainer;
import genetics.lib.tools.Utils;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/project/{folder}/{project}/")
public class ProjectProvider {

	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response getProject(@PathParam("folder") String folder, @PathParam("project") String projectName) {
		System.out.println(folder + " " + projectName);
		// A non-numeric folder segment falls back to -1, which the range check rejects.
		int folderID = Utils.parseInt(folder, -1);
		WebConfig config = WebConfig.getInstance();
		if (folderID < 0 || folderID >= config.getProjectFolders().size())
			return Response.status(404).entity("Wrong folder param provided").build();
		Project project = WebTools.getProject(folderID, projectName, true);
		if (project == null)
			return Response.status(404).entity("Specified project " + projectName + " does not exist").build();
		// The bean carries the project name exactly as given in the path, plus the display name
		// from getBestName.
		ProjectContainer projectBean = new ProjectContainer(folderID, projectName, project.getBestName());
		Gson gson = new Gson();
		return Response.status(200).entity(gson.toJson(projectBean)).build();
	}
}
