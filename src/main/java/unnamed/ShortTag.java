/*
 * Tag carrying a Short, written after the base tag output as one two-byte big-endian value and
 * read back the same way.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ShortTag extends Tag<Short> {
	@Override
	public final void write(DataOutputStream stream) throws IOException {
		super.write(stream);
		stream.writeShort(this.value);
	}

	@Override
	public final Tag<?> read(DataInputStream stream) throws IOException {
		this.value = Short.valueOf(stream.readShort());
		return this;
	}

	@Override
	public final int sizeInBytes() {
		// Counts only the two-byte payload, not the base tag output.
		return 2;
	}
}
