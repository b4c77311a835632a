/*
 * Holds one long as a tag. After the shared header, write emits eight bytes. read sets value in
 * place and returns this instance.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class LongTag extends Tag<Long> {
	public LongTag() {
	}
	public LongTag(Long value) {
		super(value);
	}
	
	@Override
	public final void write(DataOutputStream stream) throws IOException {
		super.write(stream);
		stream.writeLong(this.value);
	}
	
	@Override
	public final Tag<?> read(DataInputStream stream) throws IOException {
		this.value =  stream.readLong();
		return this;
	}

	@Override
	public final int sizeInBytes() {
		return 8;
	}
}
