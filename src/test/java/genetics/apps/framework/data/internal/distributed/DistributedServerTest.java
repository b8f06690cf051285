/*
 * Tests variant sharing between two installations. A child JVM runs the headless program with a
 * config and project written into temporary folders, and this JVM queries it over DIRMI through
 * the variants beacon on the loopback address. startServer must run before ask, because it picks
 * the port the child serves on. ask then sets the static DEFAULT_PORT in this JVM to that same
 * port before it builds its beacon. The server field holds the child process so that stopServer
 * can close this JVM's client sessions, destroy the child and wait for it to end, while two tests
 * run only in this JVM.
 */
package genetics.apps.framework.data.internal.distributed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import genetics.apps.framework.FrameWork;
import genetics.apps.framework.data.internal.distributed.base.DistributedServer;
import genetics.apps.framework.data.internal.distributed.base.dirmi.DistributedServerDirmi;
import genetics.apps.framework.data.internal.distributed.rights.AccessRight;
import genetics.apps.framework.data.internal.distributed.rights.Network;
import genetics.apps.framework.data.internal.distributed.services.variants.VariantDatabaseImpl;
import genetics.apps.framework.data.internal.distributed.utils.BeaconInfo;
import genetics.apps.framework.data.internal.distributed.utils.DistributedNetworkManager;
import genetics.apps.framework.data.internal.distributed.utils.VariantsBeacon;
import genetics.lib.data.variants.KnownVariantsXML;
import genetics.lib.data.variants.VariantStored;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.network.RemoteGensearchNGS;
import genetics.lib.resources.network.lighthouse.GensearchLighthouse;
import genetics.lib.resources.variants.data.VariantGensearch;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A sharing installation runs the program headless in a child JVM with its own base folder and
 * config, and serves the known variants of its project over DIRMI; this JVM asks it through the
 * beacon on 127.0.0.1.
 */
public class DistributedServerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Child process of the current test; it stays null in tests that start none, so stopServer
	 * skips the shutdown for them.
	 */
	private Process server;

	/**
	 * Serves DIRMI on the port of the first argument instead of the default one, and runs the
	 * program with the other arguments.
	 */
	public static class Child {
		public static void main(String[] args) throws Exception {
			// Set before FrameWork.main runs, so the program started below sees this port; for
			// example, args ["51234", "-headless", ...] serve on 51234 and pass ["-headless", ...]
			// on.
			DistributedServerDirmi.DEFAULT_PORT = Integer.parseInt(args[0]);
			FrameWork.main(Arrays.copyOfRange(args, 1, args.length));
		}
	}

	@After
	public void stopServer() throws Exception {
		if (server != null) {
			// This JVM closes its sessions to the installation first, as a client installation
			// does at its exit; an open one makes the installation's exit wait 10 s per channel.
			DistributedClient.close();
			server.destroy();
			// waitFor returns false if the child is still alive after 30 s, which fails the test
			// rather than leaving a stray JVM unnoticed.
			assertTrue("the sharing installation did not end", server.waitFor(30, TimeUnit.SECONDS));
		}
	}

	/**
	 * Builds a mutation at the given position on chromosome index 0 of the human species; the
	 * tests search with the stored variant's position, reference and reality to get a hit, and
	 * change one of them to get none.
	 */
	private static VariantStored variant(int position, String reference, String reality) {
		VariantStored variant = new VariantStored(position);
		variant.setChromosome(Species.getSpecies("Human").getChromosome(0));
		variant.setReference(reference);
		variant.setReality(reality);
		variant.setType(VariantGensearch.MarkedType.Mutation);
		return variant;
	}

	/**
	 * Starts the sharing installation as a user would: its config, shaped as the README's (without
	 * a paths section), provides DIRMI, gives the
	 * database right to the auto discovery network, or not, and lists this machine as a remote;
	 * its project knows one variant. Returns the port it serves on.
	 */
	private int startServer(AccessRight databaseRight) throws Exception {
		// This folder is the child's user.home and working directory, and the config is written
		// into it, so the child uses its own settings rather than this JVM's.
		File base = tmp.newFolder("server");
		Network network = DistributedNetworkManager.AUTO_DISCOVERY_NETWORK;
		// The network's name, id and type and the feature id come from the program's own
		// constants, so databaseRight is attached to the auto discovery network the program knows.
		String config = "<config><general><provideDIRMI>true</provideDIRMI></general>"
				+ "<contact><institute>Sharing lab</institute><email>lab@example.org</email></contact>"
				+ "<distribution><network name=\"" + network.getName() + "\" id=\"" + network.getID() + "\" type=\"" + network.getType().getID() + "\">"
				+ "<feature id=\"" + VariantDatabaseImpl.DATABASE_FEATURE.getUniqueID() + "\" r=\"" + databaseRight.getID() + "\"/>"
				+ "</network></distribution><remotes><remote>127.0.0.1</remote></remotes></config>";
		Files.write(new File(base, "framwork_config.xml").toPath(), config.getBytes(StandardCharsets.UTF_8));

		File project = new File(tmp.newFolder("lab"), "lab.ngs");
		Files.write(project.toPath(), "<project><config><name>Lab</name></config><files><patients>patients.xml</patients></files></project>".getBytes(StandardCharsets.UTF_8));
		// The known variants file sits beside the project file and holds one generic variant, A to
		// G at position 1000.
		new KnownVariantsXML(new File(project.getParentFile(), "variants.xml").getPath()).addGenericVariants(Collections.singletonList(variant(1000, "A", "G")));

		int port;
		// Binding port 0 lets the system choose a free port, and the socket is closed at once so
		// the child can bind that port.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// Uses the same java executable and classpath as this JVM; output and errors both go to
		// out.txt, which the loop below polls.
		server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.awt.headless=true",
				"-Duser.home=" + base, "-Dgenetics.lighthouseAddress=127.0.0.1", "-cp", System.getProperty("java.class.path"),
				Child.class.getName(), "" + port, "-headless", "-noUpgrade", "-project", project.getPath())
				.directory(base).redirectErrorStream(true).redirectOutput(new File(base, "out.txt")).start();
		// Polls every 100 ms for at most 600 rounds, about 60 s, and stops early if the child
		// exits; the loaded line in its log marks a started installation.
		for (int i = 0; i < 600 && server.isAlive(); i++) {
			if (new String(Files.readAllBytes(new File(base, "out.txt").toPath()), StandardCharsets.UTF_8).contains("GensearchNGS loaded"))
				return port;
			Thread.sleep(100);
		}
		// Reached on time-out or early exit, with the child's log in the failure message; fail
		// throws, so -1 is never returned.
		fail("Sharing installation did not start:\n" + new String(Files.readAllBytes(new File(base, "out.txt").toPath()), StandardCharsets.UTF_8));
		return -1;
	}

	private static BeaconInfo ask(int port, VariantGensearch variant) throws Exception {
		DistributedServerDirmi.DEFAULT_PORT = port;
		GensearchLighthouse lighthouse = GensearchLighthouse.getInstance();
		lighthouse.removeRemote("127.0.0.1");
		lighthouse.addRemoteManually("127.0.0.1", RemoteGensearchNGS.Type.Manual, lighthouse.getDefaultAccessPoints());
		VariantsBeacon beacon = new VariantsBeacon(new DistributedNetworkManager(lighthouse, null));
		beacon.searchVariant(variant, Collections.emptyList());
		List<BeaconInfo> results = beacon.getResults();
		assertEquals(1, results.size());
		return results.get(0);
	}

	@Test
	public void beaconGetsKnownVariantOfSharingInstallation() throws Exception {
		int port = startServer(AccessRight.Everybody);

		BeaconInfo known = ask(port, variant(1000, "A", "G"));
		// A null exception means the query reached the installation; the institute and contact
		// come from the child's config.
		assertEquals(null, known.getException());
		assertTrue(known.hasDatabaseAccess());
		assertEquals("Sharing lab", known.getInstitute());
		assertEquals("lab@example.org", known.getContact());
		assertEquals(1, known.getVariantCount());

		BeaconInfo unknown = ask(port, variant(1000, "A", "T"));
		assertTrue(unknown.hasDatabaseAccess());
		assertEquals(0, unknown.getVariantCount());

		// The same position and bases on chromosome index 1 must not match the stored variant on
		// index 0.
		VariantGensearch otherChromosome = variant(1000, "A", "G");
		otherChromosome.setChromosome(Species.getSpecies("Human").getChromosome(1));
		assertEquals(0, ask(port, otherChromosome).getVariantCount());
		// Reads the child's config back from its base folder to check that the DIRMI and remote
		// settings are still in it after the run.
		String config = new String(Files.readAllBytes(new File(tmp.getRoot(), "server/framwork_config.xml").toPath()), StandardCharsets.UTF_8);
		assertTrue(config, config.contains("<provideDIRMI>true</provideDIRMI>") && config.contains("<remote>127.0.0.1</remote>"));
	}

	@Test
	public void genericVariantsAddedOutOfOrderAreFoundAtOnce() throws Exception {
		KnownVariantsXML known = new KnownVariantsXML(new File(tmp.newFolder("known"), "variants.xml").getPath());
		// Stored in the order 3000, then 1000; the lookup below must find 1000 straight away,
		// without reopening the file.
		assertTrue(known.addGenericVariants(Arrays.asList(variant(3000, "A", "G"), variant(1000, "A", "G"))));

		VariantStored first = variant(1000, "A", "G");
		assertNotNull(known.getMatchingGenericVariant(first, first.getChromosome()));
	}

	@Test
	public void networkWithoutDatabaseRightIsRefused() throws Exception {
		// Disabled is written as the database right, so the beacon reaches the child but gets no
		// database access.
		int port = startServer(AccessRight.Disabled);

		BeaconInfo refused = ask(port, variant(1000, "A", "G"));
		assertFalse(refused.hasDatabaseAccess());
		assertEquals(0, refused.getVariantCount());

		// Connects over DIRMI directly, without the beacon, to check that the server side refuses
		// too: sharesDatabase is false and getDatabase throws an IOException with this exact
		// message.
		DistributedServer remote = DistributedClient.connectTo(DistributedServerFactory.Protocol.DIRMI, "127.0.0.1", port);
		assertFalse(remote.sharesDatabase());
		try {
			remote.getDatabase();
			fail("The database was handed to a network without the right");
		} catch (IOException e) {
			assertEquals("Access to database not allowed", e.getMessage());
		}
	}

	@Test
	public void lighthouseLaunchesAgainAfterClose() {
		// Launches, closes and launches the singleton again; the second launch must leave it
		// running, and the last close stops it again.
		GensearchLighthouse lighthouse = GensearchLighthouse.getInstance();
		lighthouse.launch();
		lighthouse.close();
		lighthouse.launch();
		assertTrue(lighthouse.isLighthouseRunning());
		lighthouse.close();
	}
}
