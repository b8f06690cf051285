/* Stand-in for the program's update server, which can not be had here: serves a local folder on 127.0.0.1. */
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the update server of the framework, which can not be had here. It serves the files
 * of a local folder over HTTP on this machine: "update.php" answers with the folder's update.xml,
 * the files the update names are served as they are, and the log scripts (other ".php") are
 * accepted and answered empty. Point the program at it with
 * -Dgenetics.serverURL=http://127.0.0.1:PORT/
 * <p>
 * Usage: java updateserver.UpdateServer FOLDER [PORT]
 */
public class UpdateServer {

	private final HttpServer server;

	/**
	 * Starts serving the folder on the loopback address.
	 * 
	 * @param folder folder holding update.xml and the update files
	 * @param port port to listen on, 0 for any free port
	 */
	public UpdateServer(final File folder, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> answer(exchange, folder));
		server.start();
	}

	private static void answer(HttpExchange exchange, File folder) throws IOException {
		String name = new File(exchange.getRequestURI().getPath()).getName();
		if (name.equals("update.php")) {
			name = "update.xml";
		}
		File file = new File(folder, name);
		byte[] body = new byte[0];
		int code = 200;
		if (file.isFile()) {
			body = Files.readAllBytes(file.toPath());
		} else if (!name.endsWith(".php")) {
			code = 404;
		}
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * @return the address to give as genetics.serverURL
	 */
	public String getURL() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.out.println("Usage: java updateserver.UpdateServer FOLDER [PORT]");
			return;
		}
		UpdateServer server = new UpdateServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("Update server " + server.getURL() + " serving " + new File(args[0]).getAbsolutePath());
	}
}
