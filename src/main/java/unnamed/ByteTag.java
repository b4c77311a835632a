/*
 * Holds one byte as a tag. After the shared header, write emits a single byte. read sets value in
 * place and returns this instance.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ByteTag extends Tag<Byte> {
	public ByteTag() {
	}
	public ByteTag(Byte value) {
		super(value);
	}
	
	@Override
	public final void write(DataOutputStream stream) throws IOException {
		super.write(stream);
		stream.writeByte(this.value);
	}
	
	@Override
	public final Tag<?> read(DataInputStream stream) throws IOException {
		this.value = stream.readByte();
		return this;
	}
	
	@Override
	public final int sizeInBytes() {
		return 1;
	}
}
