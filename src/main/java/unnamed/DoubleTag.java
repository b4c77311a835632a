/*
 * Holds one double, written as eight bytes after the shared header; read sets value in place and
 * returns this instance.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class DoubleTag extends Tag<Double> {
	
	@Override
	public final void write(DataOutputStream stream) throws IOException {
		super.write(stream);
		stream.writeDouble(this.value);
	}
	
	@Override
	public final Tag<?> read(DataInputStream stream) throws IOException {
		this.value = stream.readDouble();
		return this;
	}
	
	@Override
	public final int sizeInBytes() {
		return 8;
	}
}
