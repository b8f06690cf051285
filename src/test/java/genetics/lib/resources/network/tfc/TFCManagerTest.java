/*
 * Runs TFCManager and the ProjectTools tfc command in separate child JVMs that share one temporary
 * working folder, so the key store one step writes is the one the next step reads. run() starts
 * each child with the current JVM and class path and returns only the output lines with known
 * prefixes. Child prints the enabled flag and every stored friend. The test walks the key store
 * through absent, initialised, holding a friend and emptied again, in an order each step depends
 * on.
 */
package genetics.lib.resources.network.tfc;

import static org.junit.Assert.assertEquals;

import genetics.apps.framework.ProjectTools;
import genetics.apps.framework.data.internal.distributed.rights.Network;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each step runs in a child JVM whose working folder, the base folder of the installation, is
 * temporary, so the key store lands there.
 */
public class TFCManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Reads the key store, does one step and prints whether TFC is on, then each network with its
	 * friends. Steps: "add" adds a friend with a certificate of the JDK, "remove" removes the
	 * friends, "read" nothing.
	 */
	public static class Child {
		public static void main(String[] args) throws Exception {
			TFCManager manager = new TFCManager();
			// The network is built afresh in every child and passed to addFriend and getFriends,
			// so friends are reached through a network with the same name and id each time.
			Network network = new Network("Lab friends", "labFriends", Network.Type.TFC);
			if (args[0].equals("add"))
				manager.addFriend(network, jdkCertificate(), "127.0.0.1", 4711);
			if (args[0].equals("remove"))
				for (RemoteTFC friend : manager.getFriends(network))
					manager.removeFriend(friend);
			System.out.println("enabled " + manager.isTFCEnabled());
			for (Network stored : manager.getNetworks())
				for (RemoteTFC friend : manager.getFriends(stored))
					System.out.println(stored.getName() + " " + friend.getName() + " " + friend.getCertificate().equals(jdkCertificate()));
		}
	}

	private static Certificate jdkCertificate() throws Exception {
		KeyStore authorities = KeyStore.getInstance(KeyStore.getDefaultType());
		try (InputStream in = new FileInputStream(new File(System.getProperty("java.home"), "lib/security/cacerts"))) {
			// A null password loads the JDK store without checking its integrity.
			authorities.load(in, null);
		}
		// Takes the certificate under the first alias the store lists.
		return authorities.getCertificate(authorities.aliases().nextElement());
	}

	private List<String> run(File base, String main, String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.add("-cp");
		// The child gets this JVM's class path, so both Child and ProjectTools are found.
		command.add(System.getProperty("java.class.path"));
		command.add(main);
		for (String arg : args)
			command.add(arg);
		// stderr is merged into stdout so one reader drains everything, and base as working folder
		// is where the key store goes.
		Process process = new ProcessBuilder(command).directory(base).redirectErrorStream(true).start();
		List<String> lines = new ArrayList<String>();
		try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
			// Output is read to its end before waitFor, so a child with much output never blocks
			// on a full pipe; lines without one of the five prefixes are dropped.
			for (String line = out.readLine(); line != null; line = out.readLine())
				if (line.startsWith("enabled ") || line.startsWith("Lab friends ") || line.startsWith("TFC key store: ") || line.startsWith("TFC network ") || line.startsWith("TFC friend "))
					lines.add(line);
		}
		process.waitFor();
		return lines;
	}

	/**
	 * "ProjectTools tfc PROJECT --init NAME" creates the key store, which then keeps the friends;
	 * "--info" shows it.
	 */
	@Test
	public void initCreatesKeyStoreThatKeepsFriends() throws Exception {
		File base = tmp.newFolder("home");
		File project = tmp.newFile("project.xml");
		String child = Child.class.getName();
		// Before init no key store exists, and TFC reports off.
		assertEquals("[enabled false]", run(base, child, "read").toString());
		assertEquals("[TFC key store: not set up (tfc --init NAME)]", run(base, ProjectTools.class.getName(), "tfc", project.getPath(), "--info").toString());

		// Its output is ignored; the next read shows the effect.
		run(base, ProjectTools.class.getName(), "tfc", project.getPath(), "--init", "Sharing lab");
		assertEquals("[enabled true]", run(base, child, "read").toString());

		run(base, child, "add");
		// The friend is named by host and port, and true shows the certificate came back equal to
		// the one added.
		assertEquals("[enabled true, Lab friends 127.0.0.1:4711 true]", run(base, child, "read").toString());
		assertEquals("[TFC key store: set up for Sharing lab, TFC network Lab friends (labFriends), TFC friend 127.0.0.1:4711]",
				run(base, ProjectTools.class.getName(), "tfc", project.getPath(), "--info").toString());
		run(base, child, "remove");
		// After remove the store stays enabled but lists no friend.
		assertEquals("[enabled true]", run(base, child, "read").toString());
	}
}
