/*
 * Named collection of child tags kept in a TreeMap, so entries are written in sorted key order.
 * The typed getters return the stored value only when the entry exists with the matching tag
 * class, and the caller's default otherwise. write and read share one layout: an int count, then
 * for each entry a UTF key followed by a full child tag with its header.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.TreeMap;

public class CompoundTag extends Tag<TreeMap<String, Tag<?>>> {
	
	public CompoundTag() {
		this.value = new TreeMap<String, Tag<?>>();
	}
	
	public final Boolean getBoolean(String name, Boolean defaultValue) {
		Tag<?> tag = this.value.get(name);
		if(tag != null && tag instanceof BooleanTag) {
			return ((BooleanTag) tag).value;
		} else {
			return defaultValue;
		}
	}
	
	public final Integer getInt(String name, Integer defaultValue) {
		Tag<?> tag = this.value.get(name);
		// For example, getInt("x", 5) returns 5 when "x" holds a FloatTag.
		if(tag != null && tag instanceof IntTag) {
			return ((IntTag) tag).value;
		} else {
			return defaultValue;
		}
	}
	
	public final Float getFloat(String name, Float defaultValue) {
		Tag<?> tag = this.value.get(name);
		if(tag != null && tag instanceof FloatTag) {
			return ((FloatTag) tag).value;
		} else {
			return defaultValue;
		}
	}
	
	public final Tag<?> get(String name) {
		return this.value.get(name);
	}
	
	@Override
	public final void write(DataOutputStream stream) throws IOException {
		super.write(stream);
		stream.writeInt(this.value.size());
		for(String key : this.value.keySet()) {
			Tag<?> i = this.value.get(key);
			stream.writeUTF(key);
			i.write(stream);
		}
	}
	
	@Override
	public final Tag<?> read(DataInputStream stream) throws IOException {
		// Entries are added to the existing map without clearing it; a repeated key keeps the
		// later tag.
		int size = stream.readInt();
		for(int i = 0; i < size; i++) {
			String key = stream.readUTF();
			try {
				Tag<?> tag = Tag.readTag(stream);
				this.value.put(key, tag);
			} catch(FormatException e) {
				e.printStackTrace();
			}
		}
		return this;
	}
	
	public final void put(String key, Tag<?> value) {
		this.value.put(key, value);
	}
	
	@Override
	public final int sizeInBytes() {
		int size = 4;
		for(String key : this.value.keySet()) {
			try {
				size += key.getBytes("UTF-8").length;
			} catch(UnsupportedEncodingException e) {
				size += key.getBytes().length;
			}
			// Each entry adds its key's UTF-8 byte count, 8 header bytes and the child's payload
			// size.
			size += 8+this.value.get(key).sizeInBytes();
		}
		return size;
	}
	
	public final void putBoolean(String key, boolean value) {
		this.put(key, new BooleanTag(value));
	}
	
	public final void putInt(String key, int value) {
		this.put(key, new IntTag(value));
	}
	
	public final void putFloat(String key, float value) {
		this.put(key, new FloatTag(value));
	}
	
	public final boolean hasType(String key, Class<?> type) {
		if(this.value.containsKey(key) && type.isInstance(this.value.get(key))) {
			return true;
		}
		return false;
	}
}
