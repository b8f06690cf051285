package genetics.apps.framework.web;

import genetics.apps.framework.web.endpoints.IconsProvider;
import genetics.apps.framework.web.endpoints.PatientVariants;
import genetics.apps.framework.web.endpoints.PatientsProvider;
import genetics.apps.framework.web.endpoints.ProjectProvider;
import genetics.apps.framework.web.endpoints.ProjectsProvider;
import genetics.apps.framework.web.endpoints.VariantsProvider;
import genetics.apps.framework.web.endpoints.WebContent;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;

import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;

import com.sun.net.httpserver.HttpServer;

/**
 * Serves the REST endpoints and the web folder on a port of localhost.
 * Usage: WebServer PORT FOLDER [FOLDER...], run in the folder that holds the web and icons folders.
 */
public class WebServer {

	/**
	 * Sets the project folders and starts serving on http://localhost:PORT/
	 *
	 * @param args PORT FOLDER [FOLDER...]; the index of a folder is the "folder" parameter of the endpoints
	 * @return the running server
	 */
	public static HttpServer start(String[] args) {
		WebConfig.getInstance().setProjectFolders(new ArrayList<String>(Arrays.asList(args).subList(1, args.length)));
		ResourceConfig config = new ResourceConfig(ProjectsProvider.class, ProjectProvider.class, PatientsProvider.class,
				PatientVariants.class, VariantsProvider.class, IconsProvider.class, WebContent.class);
		return JdkHttpServerFactory.createHttpServer(URI.create("http://localhost:" + Integer.parseInt(args[0]) + "/"), config);
	}

	public static void main(String[] args) {
		if (args.length < 2) {
			System.err.println("Usage: WebServer PORT FOLDER [FOLDER...]");
			System.exit(1);
		}
		start(args);
		System.out.println("Serving on http://localhost:" + args[0] + "/web/");
	}
}
