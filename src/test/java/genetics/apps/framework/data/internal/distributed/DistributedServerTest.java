package genetics.apps.framework.data.internal.distributed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import genetics.apps.framework.controller.FrameWorkControllerInterface;
import genetics.apps.framework.data.internal.config.FrameWorkConfig;
import genetics.apps.framework.data.internal.distributed.base.DistributedServer;
import genetics.apps.framework.data.internal.distributed.base.dirmi.DistributedServerDirmi;
import genetics.apps.framework.data.internal.distributed.rights.AccessRight;
import genetics.apps.framework.data.internal.distributed.rights.Network;
import genetics.apps.framework.data.internal.distributed.services.variants.VariantDatabaseImpl;
import genetics.apps.framework.data.internal.distributed.utils.BeaconInfo;
import genetics.apps.framework.data.internal.distributed.utils.DistributedNetworkManager;
import genetics.apps.framework.data.internal.distributed.utils.VariantsBeacon;
import genetics.lib.data.variants.KnownVariants;
import genetics.lib.data.variants.KnownVariantsXML;
import genetics.lib.data.variants.VariantStored;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.network.RemoteGensearchNGS;
import genetics.lib.resources.network.lighthouse.GensearchLighthouse;
import genetics.lib.resources.network.tfc.TFCManager;
import genetics.lib.resources.variants.data.VariantGensearch;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A sharing installation runs in a child JVM with its own base folder and config and serves its
 * known variants over DIRMI; this JVM asks it through the beacon on 127.0.0.1.
 */
public class DistributedServerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Process server;

	/**
	 * The sharing installation: reads the config of its base folder (the working folder), starts
	 * the DIRMI server on the given port over the given known variants, and knows this machine as
	 * a remote. Prints "ready" and serves until its input closes.
	 */
	public static class Child {
		public static void main(String[] args) throws Exception {
			DistributedServerDirmi.DEFAULT_PORT = Integer.parseInt(args[0]);
			final KnownVariants known = new KnownVariantsXML(args[1]);
			final FrameWorkConfig config = new FrameWorkConfig();
			final DistributedNetworkManager manager = new DistributedNetworkManager(GensearchLighthouse.getInstance(), new TFCManager());
			GensearchLighthouse.getInstance().addRemoteManually("127.0.0.1", RemoteGensearchNGS.Type.Manual, GensearchLighthouse.getInstance().getDefaultAccessPoints());
			DistributedServerFactory.startInstance(DistributedServerFactory.Protocol.DIRMI, new FrameWorkControllerInterface() {
				public FrameWorkConfig getConfig() {
					return config;
				}

				public String getUserID() {
					return "sharing lab";
				}

				public KnownVariants getKnownVariants() {
					return known;
				}

				public DistributedNetworkManager getNetworkManager() {
					return manager;
				}
			});
			System.out.println("ready");
			while (System.in.read() >= 0) {
			}
			DistributedServerFactory.stopServers();
			System.exit(0);
		}
	}

	@After
	public void stopServer() {
		if (server != null)
			server.destroy();
	}

	private static VariantStored variant(int position, String reference, String reality) {
		VariantStored variant = new VariantStored(position);
		variant.setChromosome(Species.getSpecies("Human").getChromosome(0));
		variant.setReference(reference);
		variant.setReality(reality);
		variant.setType(VariantGensearch.MarkedType.Mutation);
		return variant;
	}

	/**
	 * Starts the sharing installation whose config gives the database right to the auto
	 * discovery network, or not, and which knows one variant; returns its port.
	 */
	private int startServer(AccessRight databaseRight) throws Exception {
		File base = tmp.newFolder("server");
		Network network = DistributedNetworkManager.AUTO_DISCOVERY_NETWORK;
		String config = "<config><paths/><general/><contact><institute>Sharing lab</institute><email>lab@example.org</email></contact>"
				+ "<distribution><network name=\"" + network.getName() + "\" id=\"" + network.getID() + "\" type=\"" + network.getType().getID() + "\">"
				+ "<feature id=\"" + VariantDatabaseImpl.DATABASE_FEATURE.getUniqueID() + "\" r=\"" + databaseRight.getID() + "\"/>"
				+ "</network></distribution></config>";
		Files.write(new File(base, "framwork_config.xml").toPath(), config.getBytes(StandardCharsets.UTF_8));

		String variants = new File(base, "known_variants.xml").getAbsolutePath();
		new KnownVariantsXML(variants).addGenericVariants(Collections.singletonList(variant(1000, "A", "G")));

		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.awt.headless=true",
				"-cp", System.getProperty("java.class.path"), Child.class.getName(), "" + port, variants)
				.directory(base).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
		StringBuilder log = new StringBuilder();
		for (String line = out.readLine(); line != null; line = out.readLine()) {
			if (line.equals("ready"))
				return port;
			log.append(line).append('\n');
		}
		fail("Sharing installation did not start:\n" + log);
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
		assertEquals(null, known.getException());
		assertTrue(known.hasDatabaseAccess());
		assertEquals("Sharing lab", known.getInstitute());
		assertEquals("lab@example.org", known.getContact());
		assertEquals(1, known.getVariantCount());

		BeaconInfo unknown = ask(port, variant(1000, "A", "T"));
		assertTrue(unknown.hasDatabaseAccess());
		assertEquals(0, unknown.getVariantCount());
	}

	@Test
	public void networkWithoutDatabaseRightIsRefused() throws Exception {
		int port = startServer(AccessRight.Disabled);

		BeaconInfo refused = ask(port, variant(1000, "A", "G"));
		assertFalse(refused.hasDatabaseAccess());
		assertEquals(0, refused.getVariantCount());

		DistributedServer remote = DistributedClient.connectTo(DistributedServerFactory.Protocol.DIRMI, "127.0.0.1", port);
		assertFalse(remote.sharesDatabase());
		try {
			remote.getDatabase();
			fail("The database was handed to a network without the right");
		} catch (IOException e) {
			assertEquals("Access to database not allowed", e.getMessage());
		}
	}
}
