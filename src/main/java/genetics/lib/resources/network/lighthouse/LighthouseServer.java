/*
 * Runs the UDP side of discovery: it binds one port, broadcasts a scan when started, and hands
 * each received datagram to a small thread pool. Each handler decodes a LighthousePacket and drops
 * it if it is invalid, from another version, or from one of this machine's own addresses.
 * Otherwise it registers or removes the sender in GensearchLighthouse. Outgoing scan, announcement
 * and disconnect packets all go to the same port at a configurable address.
 */
package genetics.lib.resources.network.lighthouse;

import genetics.apps.framework.data.internal.distributed.utils.DistributedNetworkManager;
import genetics.lib.resources.network.lighthouse.LighthousePacket.Packet;
import genetics.lib.tools.Utils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Waits for incoming packets from other lighthouse servers.
 */
public class LighthouseServer implements Runnable {
	
	private static final int INCOMING_THREADS = 10;
	/** System property that holds the address the packets are sent to, the local network by default. */
	private static final String ADDRESS_PROPERTY = "genetics.lighthouseAddress";
	private final double VERSION = Double.parseDouble("6.632");
	private int port;
	private ExecutorService pool;
	private volatile boolean running = true;
	private GensearchLighthouse lighthouse;
	private DatagramSocket socket;
	/**
	 * Addresses of the interfaces that were up when the server was built; later changes are not
	 * seen.
	 */
	private Set<String> myIps;
	
	public LighthouseServer(GensearchLighthouse lighthouse, int port) {
		this.port = port;
		this.lighthouse = lighthouse;
		pool = Executors.newFixedThreadPool(INCOMING_THREADS);
		
		myIps = getMyIps();
	}

	
	private Set<String> getMyIps() {
		try {
			Set<String> tempSet = new HashSet<String>();
			
			Enumeration<NetworkInterface> netInterfaces = NetworkInterface.getNetworkInterfaces();
			while (netInterfaces.hasMoreElements()) {
				NetworkInterface ni = netInterfaces.nextElement();
				if (ni.isUp()) {
					Enumeration<InetAddress> addresses = ni.getInetAddresses();
					while (addresses.hasMoreElements()) {
						InetAddress addr = addresses.nextElement();
						tempSet.add(addr.getHostAddress());					
					}
				}
			}
			return Collections.unmodifiableSet(tempSet);
		} catch (SocketException e) {
			e.printStackTrace();
			// If interfaces cannot be listed the set is empty, so no packet is filtered out as
			// this machine's own.
			return Collections.emptySet();
		}
	}


	@Override
	public void run() {
		try {
			socket = new DatagramSocket(port);
			scan();
			
			while (running) {
				// A fresh buffer per datagram, because the handler reads the packet data on
				// another thread while this loop receives the next one.
				byte[] buffer = new byte[1024];
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				
				try {
					// After close, running is false and the closed socket makes receive throw;
					// that is caught below and the loop then exits.
					socket.receive(packet);
					pool.execute(new UDPHandler(packet));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (SocketException e) {
			Utils.warning("Could not start Lighthouse, port already in use?");
		} catch (RejectedExecutionException e) {
		}	
	}
	
	
	private void sendPacket(LighthousePacket packet) {
		byte[] data = packet.getData();
		DatagramPacket udpPacket = new DatagramPacket(data, data.length);
		udpPacket.setPort(port);
		try {
			// Defaults to the limited broadcast address when the property is unset; the name is
			// resolved on each send.
			udpPacket.setAddress(InetAddress.getByName(System.getProperty(ADDRESS_PROPERTY, "255.255.255.255")));
			socket.send(udpPacket);
		} catch (IOException e) {
			Utils.logException(e);
		}
	}
	
	void announce() {
		LighthousePacket packet = new LighthousePacket(Packet.ANNOUNCEMENT, VERSION, lighthouse.getAccessPoints());
		sendPacket(packet);
	}
	
	/**
	 * Needs the socket opened by run; before that socket is null.
	 */
	void scan() {
		LighthousePacket packet = new LighthousePacket(Packet.SCAN, VERSION, lighthouse.getAccessPoints());
		sendPacket(packet);
	}
	
	void close() {
		// Cleared before the socket closes so the receive loop stops instead of waiting for more
		// data.
		running = false;
		
		LighthousePacket packet = new LighthousePacket(Packet.DISCONNECT, VERSION, lighthouse.getAccessPoints());
		
		if (socket != null) {
			sendPacket(packet);
			socket.close();
		}
		
		pool.shutdownNow();
	}

	
	private class UDPHandler implements Runnable {
		private DatagramPacket packet;

		private UDPHandler(DatagramPacket packet) {
			this.packet = packet;
		}

		public void run() {
			LighthousePacket temp = new LighthousePacket(packet.getAddress(), packet.getData());
			// With IGNORE_MYSELF true, packets from any of this machine's addresses are skipped.
			if (temp.isValid() && isSameVersion(temp.getVersion()) && (!GensearchLighthouse.IGNORE_MYSELF || !myIps.contains(temp.getIP().getHostAddress()))) {				
				switch (temp.getType()) {
					case ANNOUNCEMENT:
						lighthouse.addRemote(temp.getIP(), temp.getVersion(), DistributedNetworkManager.AUTO_DISCOVERY_NETWORK, temp.getAccessPoints());
						break;
					case DISCONNECT:
						lighthouse.removeRemote(temp.getIP().getHostAddress());
						break;
					case SCAN:
						lighthouse.addRemote(temp.getIP(), temp.getVersion(), DistributedNetworkManager.AUTO_DISCOVERY_NETWORK, temp.getAccessPoints());
						// Answers a scan with an announcement so the scanner also learns about
						// this node.
						announce();
						break;
				}
			}
		}
	}


	private boolean isSameVersion(double version) {
		// Versions count as equal when they differ by less than 0.00001, avoiding an exact double
		// comparison.
		return Math.abs(version - VERSION) < 0.00001 ;
	}
}
