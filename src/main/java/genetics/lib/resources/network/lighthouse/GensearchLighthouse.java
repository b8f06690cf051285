/*
 * Keeps the process-wide registry of remote Gensearch nodes, filled both by UDP discovery and by
 * manual entry, and tells registered listeners when nodes are found, refreshed or removed. launch
 * starts a LighthouseServer on a single named thread, and that server calls addRemote and
 * removeRemote as packets arrive. Each newly added node gets a background RemoteUpdateRunnable
 * that connects through an access point and copies hardware and user details into it. The remotes
 * list is guarded by this object's lock, while listeners are kept in a copy-on-write list so
 * events can fire from any thread.
 */
package genetics.lib.resources.network.lighthouse;

import genetics.apps.framework.data.internal.distributed.DistributedClient;
import genetics.apps.framework.data.internal.distributed.DistributedServerFactory.Protocol;
import genetics.apps.framework.data.internal.distributed.base.DistributedServer;
import genetics.apps.framework.data.internal.distributed.base.dirmi.DistributedServerDirmi;
import genetics.apps.framework.data.internal.distributed.rights.Network;
import genetics.apps.framework.data.internal.distributed.utils.DistributedNetworkManager;
import genetics.lib.resources.network.RemoteGensearchListener;
import genetics.lib.resources.network.RemoteGensearchNGS;
import genetics.lib.resources.network.RemoteGensearchNGS.Type;
import genetics.lib.resources.network.RemoteNode;
import genetics.lib.resources.network.RemoteNode.LocalStatus;
import genetics.lib.resources.network.lighthouse.GensearchNGSAccessPoint.ServiceType;
import genetics.lib.tools.Utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.CopyOnWriteArrayList;

public class GensearchLighthouse {
	private static final boolean ADD_MYSELF = false;
	
	/**
	 * Ignore gensearch instances running on this machine
	 */
	public static final boolean IGNORE_MYSELF = true;
	
	private static final int PORT = 17093;
	private final List<RemoteGensearchListener> listeners = new CopyOnWriteArrayList<RemoteGensearchListener>();
	private final List<RemoteGensearchNGS> remotes = new ArrayList<RemoteGensearchNGS>();
	private ExecutorService pool;
	private LighthouseServer server;
	
	/**
	 * Access points this instance advertises in its own scan, announcement and disconnect packets;
	 * the list starts empty and is filled only by addAccessPoint.
	 */
	private final List<GensearchNGSAccessPoint> accessPoints = new ArrayList<GensearchNGSAccessPoint>();
	
	private String popJavaPassword;
	
	private GensearchLighthouse() {
		pool = Executors.newSingleThreadExecutor(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				return new Thread(r, "Lighthouse");
			}
		});
	}
	
	
	private List<GensearchNGSAccessPoint> getAccessPoint() {
		List<GensearchNGSAccessPoint> accessPoints = new ArrayList<GensearchNGSAccessPoint>();
		
		accessPoints.add(new GensearchNGSAccessPoint(ServiceType.DIRMI, DistributedServerDirmi.DEFAULT_PORT));
		
		return accessPoints;
	}
	
	private static GensearchLighthouse instance = null;
	
	public static synchronized GensearchLighthouse getInstance() {
		if (instance == null) {
			instance = new GensearchLighthouse();
		}
		return instance;
	}
	
	/**
	 * Launch the lighthouse server
	 */
	public synchronized void launch() {
		if (server == null) {
			// close shuts the pool down, so a relaunch after close needs a fresh executor before
			// the server can be submitted.
			if (pool.isShutdown()) {
				pool = Executors.newSingleThreadExecutor(new ThreadFactory() {
					public Thread newThread(Runnable r) {
						return new Thread(r, "Lighthouse");
					}
				});
			}
			server = new LighthouseServer(this, PORT);
			pool.execute(server);
		}
	}
	
	public List<GensearchNGSAccessPoint> getAccessPoints() {
		return accessPoints;
	}
	
	/**
	 * Return all the access points matching a certain service type.
	 * 
	 * @param type the service type
	 * @return a list of access points associated with this service type
	 */
	public List<GensearchNGSAccessPoint> getAccessPoints(ServiceType type) {
		List<GensearchNGSAccessPoint> list = new ArrayList<GensearchNGSAccessPoint>();
		for (GensearchNGSAccessPoint ap : accessPoints) {
			if(ap.getType() == type){
				list.add(ap);
			}
		}
		return list;
	}
	
	public void addAccessPoint(GensearchNGSAccessPoint accessPoint) {
		accessPoints.add(accessPoint);
	}
	
	public void removeAccessPoint(ServiceType type) {
		// Removes only the first access point of the given type; any further ones stay.
		for (int i=0;i<accessPoints.size();i++) {
			if (accessPoints.get(i).getType().equals(type)) {
				accessPoints.remove(i);
				break;
			}
		}
	}
	
	
	/**
	 * Send a broadcast packet to find gensearch instances
	 */
	public void scan() {
		// Requires launch to have been called, since server is null before that and after close.
		server.scan();
	}
	
	public List<RemoteGensearchNGS> getRemotes() {
		// A read-only view of the live list, not a snapshot, so it reflects later additions and
		// removals.
		return Collections.unmodifiableList(remotes);
	}
	
	public void addListener(RemoteGensearchListener listener) {
		if (!listeners.contains(listener)) listeners.add(listener);
	}
	
	public void removeListener(RemoteGensearchListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Close the lighthouse server and reset all the remote objects
	 */
	public void close() {
		// Interrupts the server thread first; the server's own close then sends a disconnect
		// packet and closes the socket.
		pool.shutdownNow();
		if (server != null) {
			try {
				server.close();
			} catch (Exception e) {
			}
			server = null;
		}
		
		// Clears the registry without firing remoteDisconnected to listeners.
		remotes.clear();
	}
	
	public boolean isLighthouseRunning() {
		return server != null;
	}
	
	synchronized RemoteGensearchNGS addRemote(InetAddress ip, double version, Network network, List<GensearchNGSAccessPoint> accessPoints) {
		// Lookup is by host address, so a repeat packet from a known node only refreshes its
		// access points and timestamp.
		RemoteGensearchNGS remote = getRemote(ip.getHostAddress());
		if (remote == null) {
			remote = new RemoteGensearchNGS(ip, version, network);
			remote.setType(Type.Lighthouse);
			remotes.add(remote);
			// Starts a background refresh on a new thread; the caller does not wait for the
			// connection.
			updateRemote(remote, false);
			
			fireRemoteAdded(remote);
		}
		remote.update(accessPoints);
		return remote;
	}
	
	private void fireRemoteAdded(RemoteGensearchNGS remote) {
		for (RemoteGensearchListener listener : listeners) {
			listener.remoteFound(remote);
		}
	}
	
	private void fireRemoteRemoved(RemoteGensearchNGS remote) {
		for (RemoteGensearchListener listener : listeners) {
			listener.remoteDisconnected(remote);
		}
	}
	
	private void fireRemoteUpdated(RemoteGensearchNGS remote) {
		for (RemoteGensearchListener listener : listeners) {
			listener.remoteUpdated(remote);
		}
	}
	
	public synchronized void addRemoteManually(String ip, Type type, List<GensearchNGSAccessPoint> accessPoints) throws UnknownHostException {
		// A node not seen before gets version -1 and the manual network; an existing node keeps
		// its recorded version and network but has its type overwritten below.
		RemoteGensearchNGS remote = addRemote(InetAddress.getByName(ip), -1, DistributedNetworkManager.MANUAL_NETWORK, accessPoints);
		remote.setType(type);
		// Falls back to the address text passed in until a refresh reports the remote's hostname.
		if (remote.getHostname() == null) remote.setHostname(ip);
		// When the node was new, addRemote has already started one refresh, so two run.
		updateRemote(remote, false);
	}
	
	private RemoteGensearchNGS getRemote(String ip) {
		RemoteGensearchNGS remote = null;
		// Scans the whole list with no break, so with duplicates the last match wins; returns null
		// when absent.
		for (RemoteGensearchNGS r : remotes) {
			if (r.getIp().equals(ip)) {
				remote = r;
			}
		}
		return remote;
	}
	
	public synchronized void removeRemote(String ip) {
		Utils.info("Remove remote " + ip);
		RemoteGensearchNGS remote = getRemote(ip);
		
		if (remote != null) {
			remotes.remove(remote);
			
			fireRemoteRemoved(remote);
		}
	}

	public synchronized void removeRemotes(List<RemoteGensearchNGS> toDelete) {
		// Fires remoteDisconnected for every element of toDelete, whether or not it was in the
		// registry.
		for (RemoteGensearchNGS remote : toDelete) {
			remotes.remove(remote);
		
			fireRemoteRemoved(remote);
		}
	}
	
	public void updateRemotes(boolean synchronous) {
		List<RemoteGensearchNGS> snapshot;
		// Copies the list under the lock so slow network refreshes run without holding it, and
		// concurrent adds or removes cannot disturb the loop.
		synchronized (this) {
			snapshot = new ArrayList<RemoteGensearchNGS>(remotes);
		}
		for (RemoteGensearchNGS remote : snapshot) {
			updateRemote(remote, synchronous);
		}
	}
	
	private GensearchNGSAccessPoint getPreferedAccessPoint(RemoteGensearchNGS remote) {
		GensearchNGSAccessPoint best = null;
		for (GensearchNGSAccessPoint accessPoint : remote.getAccessPoints()) {
			// Chooses the usable access point with the lowest service id, e.g. DIRMI (id 1) over
			// POP-Java Object (id 3); null when none is usable.
			if (accessPoint.isUseable() && (best == null || best.getType().getId() > accessPoint.getType().getId())) {
				best = accessPoint;
			}
		}
		return best;
		
	}
	
	/**
	 * Refreshes one remote by connecting through its chosen access point and copying the server's
	 * version, hostname, CPU count, RAM and user name; listeners get remoteUpdated after every
	 * outcome, success or failure.
	 */
	private class RemoteUpdateRunnable implements Runnable {
		private final RemoteGensearchNGS remote;
		
		public RemoteUpdateRunnable(RemoteGensearchNGS remote) {
			this.remote = remote;
		}

		public void run() {
			try {
				GensearchNGSAccessPoint accessPoint = getPreferedAccessPoint(remote);
				if (accessPoint != null) {
					DistributedServer remoteObject = null;
					switch (accessPoint.getType()) {
					case DIRMI:
						remoteObject = DistributedClient.connectTo(Protocol.DIRMI, remote.getIp(), accessPoint.getPort());
						break;
					case POPJavaObject:
						remoteObject = DistributedClient.connectTo(Protocol.POPJava, remote.getIp(), accessPoint.getPort());
						break;
					// Types other than DIRMI and POP-Java Object leave remoteObject null, which
					// marks the node unavailable below.
					default:
						Utils.warning("Access point " + accessPoint.getType().getName() + " not supported");
						break;
					}
					
					if (remoteObject != null) {
						remote.setVersion(remoteObject.getVersion());
						remote.setHostname(remoteObject.getHostName());
						remote.setCpus(remoteObject.getCPUs());
						remote.setRam(remoteObject.getRAMSize());
						remote.setUsername(remoteObject.getUsername());
						remote.setAvailable(true);
						remote.setStatus(RemoteNode.LocalStatus.Online);
					} else {
						remote.setAvailable(false);
					}
				} else {
					remote.setAvailable(false);
				}
				fireRemoteUpdated(remote);
			} catch (java.rmi.ConnectException e) {
				Utils.warning("Could not connect to " + remote.getIp());
				remote.setAvailable(false);
				fireRemoteUpdated(remote);
			} catch (java.net.ConnectException e) {
				Utils.warning("Could not connect to " + remote.getIp());
				remote.setAvailable(false);
				fireRemoteUpdated(remote);
			} catch (Exception e) {
				remote.setAvailable(false);
				Utils.logException(e);
				fireRemoteUpdated(remote);
			}
		}
	}
	
	private void updateRemote(final RemoteGensearchNGS remote, boolean synchronous) {
		Runnable runnable = new RemoteUpdateRunnable(remote);
		
		// A synchronous call blocks the caller for the whole network round trip; otherwise each
		// call spawns its own thread outside any pool.
		if (synchronous) {
			runnable.run();
		} else {
			new Thread(runnable).start();
		}
	}
	
	public void changeRemoteLocalStatus(RemoteGensearchNGS remote, LocalStatus status) {
		remote.setStatus(status);
		fireRemoteUpdated(remote);
	}


	public void setPOPJavaPassword(String password) {
		popJavaPassword = password;
	}


	public String getPOPJavaPassword() {
		return popJavaPassword;
	}
	
	public List<GensearchNGSAccessPoint> getDefaultAccessPoints() {
		List<GensearchNGSAccessPoint> accessPoints = new ArrayList<GensearchNGSAccessPoint>();
		accessPoints.add(new GensearchNGSAccessPoint(ServiceType.DIRMI, DistributedServerDirmi.DEFAULT_PORT));
		return accessPoints;
	}
}
