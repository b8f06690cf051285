/*
 * Describes one remote Gensearch instance, identified only by its IP address: equals, hashCode,
 * getName and toString all derive from it, so two objects for the same address count as the same
 * node. The network is fixed at construction. Version, CPU count, RAM, hostname, user name,
 * availability and status are mutable fields that other code fills in after contacting the node.
 * update replaces the access point list and stamps the time, and getPreferedAccessPoint picks from
 * that list.
 */
package genetics.lib.resources.network;

import genetics.apps.framework.data.internal.distributed.rights.Network;
import genetics.lib.resources.network.lighthouse.GensearchNGSAccessPoint;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class RemoteGensearchNGS implements RemoteNode {
	private final InetAddress ip;
	private final Network network;
	private Type type;
	private LocalStatus localStatus;
	
	public enum Type {
		Lighthouse("Auto discovery"), Manual("Manual"), Cloud("Cloud");
		
		private final String name;
		
		private Type(String name) {
			this.name = name;
		}
		
		
		public String toString() {
			return name;
		}
	}
	
	private double version;
	private int cpus;
	private int ram;
	private String hostname;
	/**
	 * Stays -1 until the first call to update, so a negative value means the access points were
	 * never refreshed.
	 */
	private AtomicLong lastUpdate = new AtomicLong(-1);
	private boolean available = false;
	private String userName;
	
	public List<GensearchNGSAccessPoint> accessPoints = new ArrayList<GensearchNGSAccessPoint>();
	
	public RemoteGensearchNGS(InetAddress ip, double version, Network network) {
		this.ip = ip;
		this.version = version;
		this.network = network;
	}
	
	public String getIp() {
		return ip.getHostAddress();
	}
	
	public void setVersion(double version) {
		this.version = version;
	}
	
	public double getVersion() {
		return version;
	}
	
	public int getCpus() {
		return cpus;
	}
	
	public void setCpus(int cpus) {
		this.cpus = cpus;
	}
	
	public int getRam() {
		return ram;
	}
	
	public void setRam(int ram) {
		this.ram = ram;
	}
	
	public String getHostname() {
		return hostname;
	}
	
	public void setHostname(String hostname) {
		this.hostname = hostname;
	}
	
	public boolean isAvailable() {
		return available;
	}
	
	public void setAvailable(boolean available) {
		this.available = available;
	}
	
	public Type getType() {
		return type;
	}
	
	public void setType(Type type) {
		this.type = type;
	}
	
	public void setUsername(String name) {
		this.userName = name;
	}
	
	public String getUsername() {
		return userName;
	}
	
	
	public LocalStatus getStatus() {
		return localStatus;
	};
	
	public void setStatus(LocalStatus localStatus) {
		this.localStatus = localStatus;
	};
	
	public void update(List<GensearchNGSAccessPoint> accessPoints2) {
		lastUpdate.set(System.currentTimeMillis());
		// The list reference is stored as given, not copied, so later changes to the caller's list
		// show through here.
		this.accessPoints = accessPoints2;
	}
	
	public long getLastUpdate() {
		return lastUpdate.get();
	}
	
	public List<GensearchNGSAccessPoint> getAccessPoints() {
		return accessPoints;
	}
	
	public GensearchNGSAccessPoint getPreferedAccessPoint() {
		GensearchNGSAccessPoint best = null;
		// Keeps the usable access point with the lowest preference value, and on a tie the earlier
		// one stays; for example DIRMI (preference 0) beats RMI (1). Returns null when none is
		// usable.
		for (GensearchNGSAccessPoint access : accessPoints) {
			if (access.isUseable() && (best == null || access.getType().getPreference() < best.getType().getPreference())) {
				best = access;
			}
		}
		return best;
	}
	
	@Override
	public boolean equals(Object other) {
		if (other == null) return false;
		if (other == this) return true;
		if (other instanceof RemoteGensearchNGS) {
			RemoteGensearchNGS temp = (RemoteGensearchNGS) other;
			return temp.ip.equals(ip);
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		int hash = 1234;
		// Uses only ip, matching equals, so equal nodes hash alike: 1234 + 31 * ip.hashCode().
		if (ip != null) hash += 31 * ip.hashCode();
		return hash;
	}
	
	@Override
	public String toString() {
		return ip.getHostAddress();
	}

	@Override
	public String getName() {
		return ip.getHostAddress();
	}

	@Override
	public Network getNetwork() {
		return network;
	}
}
