/*
 * Holds one char, written as two bytes after the shared header; read sets value in place and
 * returns the same instance.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class CharTag extends Tag<Character> {
	
	@Override
	public final void write(DataOutputStream stream) throws IOException {
		super.write(stream);
		stream.writeChar(this.value);
	}
	
	@Override
	public final Tag<?> read(DataInputStream stream) throws IOException {
		this.value =  stream.readChar();
		return this;
	}
	
	@Override
	public final int sizeInBytes() {
		return 2;
	}
}
