/*
 * Stand-in for the POP-Java library (ch.icosys.popjava), which no package registry serves.
 * Only the members this project calls; it cannot create remote objects, so
 * PopJava.isPOPJavaActive() answers false and the DIRMI path carries the jobs.
 */
package ch.icosys.popjava.core.buffer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/** A growing byte buffer: values are read back in the order they were put. */
public class POPBuffer {
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private final DataOutputStream out = new DataOutputStream(bytes);
	private int readPosition = 0;

	public void putInt(int value) {
		try {
			out.writeInt(value);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void putString(String value) {
		if (value == null) {
			putInt(-1);
			return;
		}
		byte[] data = value.getBytes(StandardCharsets.UTF_8);
		putInt(data.length);
		bytes.write(data, 0, data.length);
	}

	public int getInt() {
		int value = ByteBuffer.wrap(bytes.toByteArray(), readPosition, 4).getInt();
		readPosition += 4;
		return value;
	}

	public String getString() {
		int length = getInt();
		if (length < 0)
			return null;
		String value = new String(bytes.toByteArray(), readPosition, length, StandardCharsets.UTF_8);
		readPosition += length;
		return value;
	}
}
