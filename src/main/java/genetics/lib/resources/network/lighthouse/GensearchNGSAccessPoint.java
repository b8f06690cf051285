/*
 * Describes one way to reach a remote instance: a service type plus a port. Each ServiceType has a
 * numeric id, which is what travels in lighthouse packets, and a preference value used when
 * choosing among access points.
 */
package genetics.lib.resources.network.lighthouse;

import genetics.lib.tools.Utils;

public class GensearchNGSAccessPoint {
	private final ServiceType type;
	private final int port;
	
	public enum ServiceType {
		Unknown("Unknown", -1, 9999),
		DIRMI("DIRMI", 1, 0),
		POPJavaDeamon("POP-Java deamon", 2, 3),
		POPJavaObject("POP-Java Object", 3, 2),
		RMI("RMI", 4, 1);
		
		private final String name;
		private final int id;
		/**
		 * Lower value means more preferred.
		 */
		private final int preference;
		
		private ServiceType(String name, int id, int preference) {
			this.name = name;
			this.id = id;
			this.preference = preference;
		}
		
		/**
		 * Any id that matches no constant maps to Unknown, which isUseable always rejects.
		 */
		public static ServiceType getById(int id) {
			for (ServiceType type : values()) {
				if (type.getId() == id) return type; 
			}
			return Unknown;
		}
		
		public int getId() {
			return id;
		}
		public String getName() {
			return name;
		}
		
		public int getPreference() {
			return preference;
		}
		
		@Override
		public String toString() {
			return name;
		}
	}
	
	
	public GensearchNGSAccessPoint(ServiceType type, int port) {
		this.port = port;
		this.type = type;
	}
	
	public int getPort() {
		return port;
	}
	
	public ServiceType getType() {
		return type;
	}
	
	public boolean isUseable() {
		// DIRMI and RMI are always usable, the two POP-Java types only when Utils.isPOPAvailable()
		// says so, and Unknown never.
		switch (type) {
		case DIRMI:
		case RMI:
			return true;
		case POPJavaDeamon:
		case POPJavaObject:
			return Utils.isPOPAvailable();
		default:
			return false;
		}
	}
	
	@Override
	public String toString() {
		return type + ", port = " + port;
	}
}
