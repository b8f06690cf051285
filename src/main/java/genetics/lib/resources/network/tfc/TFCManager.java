package genetics.lib.resources.network.tfc;

import ch.icosys.popjava.core.base.POPObject;
import ch.icosys.popjava.core.baseobject.POPTracking;
import ch.icosys.popjava.core.baseobject.POPTrackingMethod;
import ch.icosys.popjava.core.util.POPRemoteCaller;

import genetics.apps.framework.data.internal.distributed.DistributedClient;
import genetics.apps.framework.data.internal.distributed.DistributedServerFactory;
import genetics.apps.framework.data.internal.distributed.base.popjava.DistributedServerPOPJava;
import genetics.apps.framework.data.internal.distributed.rights.Network;
import genetics.lib.resources.network.RemoteNode;
import genetics.lib.tools.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * Keeps the TFC (trusted friend computing) networks of this installation and the friends in them
 * in one key store in the base folder. The store holds the key and certificate of this
 * installation, made by setupKeyStore, one entry for each network holding the certificate this
 * installation shows in it, and one certificate entry for each friend.
 * <p>
 * Entry names carry the network, host and port in hex, as key stores do not keep the case of
 * their entry names.
 */
public class TFCManager {
	private static final String KEY_STORE_FILE = "tfc_keystore.p12";
	private static final String KEY_STORE_TYPE = "PKCS12";
	private static final char[] KEY_STORE_PASSWORD = "tfc-keystore".toCharArray();
	private static final String NODE_ALIAS = "node";
	private static final String NETWORK_PREFIX = "network.";
	private static final String FRIEND_PREFIX = "friend.";
	private static final int CONNECT_TIMEOUT = 5000;

	private KeyStore keyStore = null;

	/**
	 * Reads the key store of this installation; without one TFC stays disabled
	 */
	public TFCManager() {
		loadKeyStore();
	}

	private static File getKeyStoreFile() {
		return new File(Utils.getBaseFolder() + KEY_STORE_FILE);
	}

	private synchronized void loadKeyStore() {
		File file = getKeyStoreFile();
		if (!file.exists()) {
			keyStore = null;
			return;
		}
		try (InputStream in = new FileInputStream(file)) {
			KeyStore store = KeyStore.getInstance(KEY_STORE_TYPE);
			store.load(in, KEY_STORE_PASSWORD);
			keyStore = store;
		} catch (IOException | GeneralSecurityException e) {
			Utils.logException(e);
			keyStore = null;
		}
	}

	private synchronized void saveKeyStore() throws IOException, GeneralSecurityException {
		try (OutputStream out = new FileOutputStream(getKeyStoreFile())) {
			keyStore.store(out, KEY_STORE_PASSWORD);
		}
	}

	/**
	 * Creates the key store of this installation with a new key and a self-signed certificate
	 * for the given name, then reads it. An existing key store is kept.
	 * 
	 * @param name name of this installation in its networks
	 */
	public void setupKeyStore(String name) {
		File file = getKeyStoreFile();
		if (file.exists()) {
			System.out.println("TFC key store " + file.getAbsolutePath() + " already exists");
		} else {
			// The JDK has no public API to sign a certificate, its keytool does it
			String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
			ProcessBuilder builder = new ProcessBuilder(keytool, "-genkeypair",
					"-alias", NODE_ALIAS,
					"-dname", "CN=" + name.replace(",", "\\,"),
					"-keyalg", "RSA",
					"-keysize", "2048",
					"-validity", "3650",
					"-storetype", KEY_STORE_TYPE,
					"-keystore", file.getAbsolutePath(),
					"-storepass", new String(KEY_STORE_PASSWORD),
					"-keypass", new String(KEY_STORE_PASSWORD));
			builder.redirectErrorStream(true);
			builder.redirectOutput(ProcessBuilder.Redirect.INHERIT);
			try {
				int exit = builder.start().waitFor();
				if (exit != 0)
					Utils.warning("keytool ended with " + exit + ", no TFC key store was created");
			} catch (IOException e) {
				Utils.logException(e);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		loadKeyStore();
		if (keyStore != null)
			System.out.println("TFC key store " + file.getAbsolutePath() + " ready");
	}

	/**
	 * @return the name the key store was set up for, null if TFC is disabled
	 */
	public synchronized String getName() {
		if (!isTFCEnabled())
			return null;
		try {
			X509Certificate certificate = (X509Certificate) keyStore.getCertificate(NODE_ALIAS);
			for (Rdn rdn : new LdapName(certificate.getSubjectX500Principal().getName()).getRdns())
				if (rdn.getType().equalsIgnoreCase("CN"))
					return rdn.getValue().toString();
		} catch (GeneralSecurityException | InvalidNameException e) {
			Utils.logException(e);
		}
		return null;
	}

	public synchronized boolean isTFCEnabled() {
		return keyStore != null;
	}

	private static String hex(String value) {
		StringBuilder builder = new StringBuilder();
		for (byte b : value.getBytes(StandardCharsets.UTF_8))
			builder.append(String.format("%02x", b));
		return builder.toString();
	}

	private static String unhex(String value) {
		byte[] data = new byte[value.length() / 2];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) Integer.parseInt(value.substring(2 * i, 2 * i + 2), 16);
		return new String(data, StandardCharsets.UTF_8);
	}

	private static String networkAlias(Network network) {
		return NETWORK_PREFIX + hex(network.getID()) + "." + hex(network.getName());
	}

	private static String friendPrefix(Network network) {
		return FRIEND_PREFIX + hex(network.getID()) + ".";
	}

	private static String friendAlias(Network network, String host, int port) {
		return friendPrefix(network) + hex(host) + "." + port;
	}

	private List<String> getAliases() throws GeneralSecurityException {
		return Collections.list(keyStore.aliases());
	}

	/**
	 * @return the TFC networks kept in the key store, none if TFC is disabled
	 */
	public synchronized List<Network> getNetworks() {
		List<Network> networks = new ArrayList<Network>();
		if (!isTFCEnabled())
			return networks;
		try {
			for (String alias : getAliases()) {
				if (alias.startsWith(NETWORK_PREFIX)) {
					String[] parts = alias.substring(NETWORK_PREFIX.length()).split("\\.", -1);
					networks.add(new Network(unhex(parts[1]), unhex(parts[0]), Network.Type.TFC));
				}
			}
		} catch (GeneralSecurityException e) {
			Utils.logException(e);
		}
		return networks;
	}

	/**
	 * Adds a network, in which this installation shows the certificate of its own key
	 */
	public synchronized void addNetwork(Network network) {
		if (!isTFCEnabled())
			return;
		try {
			if (getNetworks().contains(network))
				return;
			keyStore.setCertificateEntry(networkAlias(network), keyStore.getCertificate(NODE_ALIAS));
			saveKeyStore();
		} catch (IOException | GeneralSecurityException e) {
			Utils.logException(e);
		}
	}

	/**
	 * Removes a network and all friends in it
	 */
	public synchronized void removeNetwork(Network network) {
		if (!isTFCEnabled())
			return;
		try {
			for (String alias : getAliases()) {
				if (alias.startsWith(friendPrefix(network)))
					keyStore.deleteEntry(alias);
			}
			for (Network stored : getNetworks()) {
				if (stored.equals(network))
					keyStore.deleteEntry(networkAlias(stored));
			}
			saveKeyStore();
		} catch (IOException | GeneralSecurityException e) {
			Utils.logException(e);
		}
	}

	/**
	 * @return the friends of a network, none if TFC is disabled
	 */
	public synchronized List<RemoteTFC> getFriends(Network network) {
		List<RemoteTFC> friends = new ArrayList<RemoteTFC>();
		if (!isTFCEnabled())
			return friends;
		try {
			String prefix = friendPrefix(network);
			for (String alias : getAliases()) {
				if (alias.startsWith(prefix)) {
					String[] parts = alias.substring(prefix.length()).split("\\.");
					friends.add(new RemoteTFC(network, keyStore.getCertificate(alias), unhex(parts[0]), Integer.parseInt(parts[1])));
				}
			}
		} catch (GeneralSecurityException e) {
			Utils.logException(e);
		}
		return friends;
	}

	/**
	 * Adds a friend to a network; the network is added too if it is not known yet
	 * 
	 * @param certificate the certificate the friend proves itself with
	 */
	public synchronized void addFriend(Network network, Certificate certificate, String host, int port) {
		if (!isTFCEnabled())
			return;
		addNetwork(network);
		try {
			keyStore.setCertificateEntry(friendAlias(network, host, port), certificate);
			saveKeyStore();
		} catch (IOException | GeneralSecurityException e) {
			Utils.logException(e);
		}
	}

	public synchronized void removeFriend(RemoteTFC friend) {
		if (!isTFCEnabled())
			return;
		try {
			keyStore.deleteEntry(friendAlias(friend.getNetwork(), friend.getIp(), friend.getPort()));
			saveKeyStore();
		} catch (IOException | GeneralSecurityException e) {
			Utils.logException(e);
		}
	}

	/**
	 * Sets a friend online when its port can be reached, offline otherwise
	 */
	public void checkRemotesAvailability(RemoteTFC friend) {
		friend.setStatus(RemoteNode.LocalStatus.Updating);
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(friend.getIp(), friend.getPort()), CONNECT_TIMEOUT);
			friend.setStatus(RemoteNode.LocalStatus.Online);
		} catch (IOException e) {
			friend.setStatus(RemoteNode.LocalStatus.Offline);
		}
	}

	/**
	 * Connects to the servers of all friends of a network. The servers are reached over
	 * POP-Java, so without it there are none.
	 */
	public List<DistributedServerPOPJava> getRemoteServices(Network network) {
		List<DistributedServerPOPJava> servers = new ArrayList<DistributedServerPOPJava>();
		if (!Utils.isPOPAvailable())
			return servers;
		for (RemoteTFC friend : getFriends(network)) {
			try {
				servers.add((DistributedServerPOPJava) DistributedClient.connectTo(DistributedServerFactory.Protocol.POPJava, friend.getIp(), friend.getPort()));
			} catch (IOException e) {
				Utils.logException(e);
			}
		}
		return servers;
	}

	/**
	 * Adds what each caller used of a tracking POP object to the accounting
	 */
	public static void updateTFCUsage(POPObject object, TFCAccounting accounting) {
		if (object == null || !object.isTracking())
			return;
		for (POPRemoteCaller caller : object.getTrackedUsers()) {
			POPTracking tracking = object.getTracked(caller);
			if (tracking == null)
				continue;
			for (POPTrackingMethod method : tracking.getCalls())
				accounting.addUsage(caller.getNetwork() + "/" + caller.getRemote().getHostAddress(), method.getTotalCalls(), method.getTotalTime());
		}
	}
}
