/*
 * Encodes and decodes the UDP datagrams that lighthouse servers exchange. The layout is a type
 * byte, the sender's version as an 8-byte double, a 2-byte access point count, then two 4-byte
 * ints per access point giving service id and port, all big-endian as ByteBuffer defaults.
 */
package genetics.lib.resources.network.lighthouse;

import genetics.lib.tools.Utils;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class LighthousePacket {
	private double version;
	private Packet type;
	private boolean valid = false;
	private InetAddress ip;
	private List<GensearchNGSAccessPoint> accessPoints = new ArrayList<GensearchNGSAccessPoint>();
	
	
	public static enum Packet {
		SCAN((byte) 10),
		ANNOUNCEMENT((byte) 11),
		DISCONNECT((byte) 12);
		
		public byte id;
		private Packet(byte id) {
			this.id = id;
		}
	}
	
	public LighthousePacket(Packet type, double version, List<GensearchNGSAccessPoint> accessPoints) {
		this.type = type;
		this.version = version;
		this.accessPoints = accessPoints;
		this.valid = true;
	}
	
	public LighthousePacket(InetAddress source, byte[] data) {
		// Needs at least the 11-byte header of type, version and count; shorter data leaves the
		// packet invalid.
		if (data.length >= 1 + 8 + 2) {
			ByteBuffer buffer = ByteBuffer.wrap(data);
			
			byte id = buffer.get();
			Packet type = null;
			if (id == Packet.SCAN.id) type = Packet.SCAN;
			else if (id == Packet.ANNOUNCEMENT.id) type = Packet.ANNOUNCEMENT;
			else if (id == Packet.DISCONNECT.id) type = Packet.DISCONNECT;
		
			this.type = type;
			this.ip = source;
			// An unknown type byte makes the packet invalid, though the rest is still parsed.
			this.valid = (this.type != null);
			
			version = buffer.getDouble();

			
			// The count is a signed short, so a value read as negative yields no access points.
			int aps = buffer.getShort();
			for (int i=0;i<aps;i++) {
				accessPoints.add(new GensearchNGSAccessPoint(GensearchNGSAccessPoint.ServiceType.getById(buffer.getInt()), buffer.getInt()));
			}
		} else {
			Utils.warning("Data did not have the right size");
		}
	}
	
	public byte[] getData() {
		// The header is 11 bytes plus 8 per access point, so one DIRMI entry gives 19 bytes. type
		// must be non-null here, which holds for packets built with the first constructor.
		byte[] data = new byte[1 + 8 + 2 + 2*accessPoints.size()*4];
		ByteBuffer buffer = ByteBuffer.wrap(data);

		buffer.put(type.id);
		buffer.putDouble(version);
		
		buffer.putShort((short) accessPoints.size());
		for (GensearchNGSAccessPoint accessPoint : accessPoints) {
			buffer.putInt(accessPoint.getType().getId());
			buffer.putInt(accessPoint.getPort());
		}
		return data;
	}
	
	public Packet getType() {
		return type;
	}
	
	public boolean isValid() {
		return valid;
	}
	
	public InetAddress getIP() {
		return ip;
	}

	public double getVersion() {
		return version;
	}
	
	public List<GensearchNGSAccessPoint> getAccessPoints() {
		return accessPoints;
	}

}
