/*
 * Common view of a remote node: its name, IP, network and a local status that other code may set;
 * each LocalStatus value carries a display label and a color.
 */
package genetics.lib.resources.network;

import genetics.apps.framework.data.internal.distributed.rights.Network;
import genetics.lib.tools.Colors;

import java.awt.Color;

public interface RemoteNode {
	public static enum LocalStatus {
		Online("Online", Colors.LIGHT_GREEN),
		Updating("Updating", Colors.LIGHT_BLUE),
		Removing("Removing", Colors.LIGHT_BLUE),
		Offline("Offline", Color.orange),
		Error("Error", Colors.LIGHT_RED),
		/**
		 * Unknown has a null color, so callers of getColor must handle null.
		 */
		Unknown("Unknown", null);
		
		private final String name;
		private final Color color;
		
		private LocalStatus(String name, Color color) {
			this.name = name;
			this.color = color;
		}
		
		public Color getColor() {
			return color;
		}
		
		public String toString() {
			return name;
		}
	}

	
	LocalStatus getStatus();

	void setStatus(LocalStatus localStatus);
	
	String getName();

	Network getNetwork();
	
	String getIp();
}
