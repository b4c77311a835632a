/*
 * Tag carrying a String, stored in DataOutputStream's modified UTF-8 form, which puts a two-byte
 * length before the characters.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class StringTag extends Tag<String> {
	public StringTag() {
		super();
	}

	public StringTag(String value) {
		super(value);
	}

	@Override
	public final void write(DataOutputStream stream) throws IOException {
		super.write(stream);
		stream.writeUTF(this.value);
	}

	@Override
	public final Tag<?> read(DataInputStream stream) throws IOException {
		this.value = stream.readUTF();
		return this;
	}

	@Override
	public final int sizeInBytes() {
		try {
			// Reports the standard UTF-8 byte count of the value; if UTF-8 is unavailable, the
			// platform default charset is used instead.
			return this.value.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e) {
			return this.value.getBytes().length;
		}
	}
}
