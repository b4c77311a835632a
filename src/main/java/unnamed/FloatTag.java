/*
 * Holds one float as a tag. After the shared header, write emits four bytes. read sets value in
 * place and returns this instance.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class FloatTag extends Tag<Float> {
	public FloatTag() {
	}
	public FloatTag(Float value) {
		super(value);
	}
	
	@Override
	public final void write(DataOutputStream stream) throws IOException {
		super.write(stream);
		stream.writeFloat(this.value);
	}
	
	@Override
	public final Tag<?> read(DataInputStream stream) throws IOException {
		this.value = stream.readFloat();
		return this;
	}
	
	@Override
	public final int sizeInBytes() {
		return 4;
	}
}
