/*
 * Byte array tag whose payload is an int length followed by the raw bytes, so sizeInBytes is 4
 * plus the length; for example, 3 bytes give 7.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ByteArrayTag<T> extends Tag<byte[]> {
	
	@Override
	public final void write(DataOutputStream stream) throws IOException {
		super.write(stream);
		stream.writeInt(value.length);
		stream.write(value);
	}
	
	@Override
	public final Tag<?> read(DataInputStream stream) throws IOException {
		int length = stream.readInt();
		// Negative lengths are rejected before anything is allocated.
		if(length < 0) {
			throw new IOException("Negative byte array length: " + length);
		}
		this.value = new byte[length];
		stream.readFully(this.value);
		return this;
	}
	
	@Override
	public final int sizeInBytes() {
		return 4+value.length;
	}
}
