/*
 * Lists every ".ngs" project file in each configured project folder as JSON. Each entry records
 * the folder's index in WebConfig's list, which is the value the other endpoints take as their
 * folder parameter, along with the file name and the best name read through XMLProject. Folders
 * that are missing or are not directories are skipped.
 */
package genetics.apps.framework.web.endpoints;

import com.google.gson.Gson;

import genetics.apps.framework.data.internal.project.XMLProject;
import genetics.apps.framework.web.WebConfig;
import genetics.apps.framework.web.beans.ProjectContainer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * REST endpoint returning list of available projects.
 */
@Path("/projects")
public class ProjectsProvider {

	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response getProjects() {
		List<ProjectContainer> projects = new ArrayList<>();
		WebConfig config = WebConfig.getInstance();
		for (int i = 0; i < config.getProjectFolders().size(); i++) {
			// The index i is kept even when earlier folders are skipped: if folder 0 is missing,
			// projects in folder 1 are still reported with index 1.
			File folder = new File(config.getProjectFolders().get(i));
			if (!folder.exists() || !folder.isDirectory())
				continue;
			// File.listFiles guarantees no ordering, so the order of projects in the response can
			// differ between systems.
			for (File file : folder.listFiles()) {
				if (!file.getName().endsWith(".ngs"))
					continue;
				XMLProject project = new XMLProject(file.getAbsolutePath());
				projects.add(new ProjectContainer(i, file.getName(), project.getBestName()));
			}
		}
		Gson gson = new Gson();
		return Response.status(200).entity(gson.toJson(projects)).build();
	}
}
