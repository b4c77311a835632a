/*
 * Holds one boolean as a tag. write emits the shared id and size header, then one byte. read sets
 * value in place and returns this instance.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class BooleanTag extends Tag<Boolean> {
	public BooleanTag() {
	}
	public BooleanTag(Boolean value) {
		super(value);
	}
	
	@Override
	public final void write(DataOutputStream stream) throws IOException {
		super.write(stream);
		stream.writeBoolean(this.value);
	}
	
	@Override
	public final Tag<?> read(DataInputStream stream) throws IOException {
		this.value = stream.readBoolean();
		return this;
	}
	
	@Override
	public final int sizeInBytes() {
		return 1;
	}
}
