/*
 * Holds one int as a tag. After the shared header, write emits four bytes. read sets value in
 * place and returns this instance.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class IntTag extends Tag<Integer> {
	public IntTag() {
	}
	public IntTag(Integer value) {
		super(value);
	}
	
	@Override
	public final void write(DataOutputStream stream) throws IOException {
		super.write(stream);
		stream.writeInt(this.value);
	}
	
	@Override
	public final Tag<?> read(DataInputStream stream) throws IOException {
		this.value = stream.readInt();
		return this;
	}
	
	@Override
	public final int sizeInBytes() {
		return 4;
	}
}
