/*
 * Base of a binary tag format: each tag is written as an int type id, an int payload size, then
 * the subclass's payload. Three parallel lists filled in the static block map ids to tag classes,
 * and each id equals its position in those lists. readTag reads the header, creates the matching
 * class through its no-arg constructor and lets that class's read fill the value.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class Tag<T> {
	
	public T value;
	
	public boolean isEnd() {
		return false;
	}
	
	public Tag() {
		
	}
	
	public Tag(T value) {
		this.value = value;
	}
	
	public abstract int sizeInBytes();
	
	@Override
	public String toString() {
		return this.value.toString();
	}
	
	public void write(DataOutputStream stream) throws IOException {
		// Finds the id from the class's list position; for example, an IntTag is at index 3, so
		// this writes 3 and then a size of 4.
		stream.writeInt(typeIds.get(tagClasses.indexOf(this.getClass())));
		stream.writeInt(this.sizeInBytes());
	}
	
	private static ArrayList<Integer> typeIds = new ArrayList<Integer>();
	private static ArrayList<Class<?>> tagClasses = new ArrayList<Class<?>>();
	private static ArrayList<Class<?>> valueClasses = new ArrayList<Class<?>>();
	
	
	private static void registerType(int id, Class<?> tagClass, Class<?> valueClass) {
		typeIds.add(Integer.valueOf(id));
		tagClasses.add(tagClass);
		valueClasses.add(valueClass);
	}
	
	static {
		registerType(0, BooleanTag.class, Boolean.class);
		registerType(1, ByteTag.class, Byte.class);
		registerType(2, ShortTag.class, Short.class);
		registerType(3, IntTag.class, Integer.class);
		registerType(4, CharTag.class, Character.class);
		registerType(5, LongTag.class, Long.class);
		registerType(6, FloatTag.class, Float.class);
		registerType(7, DoubleTag.class, Double.class);
		registerType(8, StringTag.class, String.class);
		registerType(9, ListTag.class, ArrayList.class);
		registerType(10, CompoundTag.class, HashMap.class);
		registerType(11, ByteArrayTag.class, byte[].class);
		registerType(12, EndTag.class, null);
	}
	
	/**
	 * The base read consumes nothing, so tags without a payload, such as EndTag, read only their
	 * header.
	 */
	public Tag<?> read(DataInputStream stream) throws IOException {
		return this;
	}
	
	
	public static Tag<?> readTag(DataInputStream stream) throws IOException, FormatException {
		
		//first get the identifier and the size
		int identifier = stream.readInt();
		int size = stream.readInt();
		
		if(!typeIds.contains(Integer.valueOf(identifier))) {
			//skip the bytes written by this unknown tag, then report the error
			
			if(size > 0) {
				stream.skipBytes(size);
			}
			
			throw new FormatException("Unknown identifier: " + String.valueOf(identifier));
			
			
		}
		
		// Using the identifier as an index into typeIds relies on ids 0 to 12 being registered in
		// order.
		@SuppressWarnings("unchecked")
		Class<? extends Tag<?>> tagClass = (Class<? extends Tag<?>>)
				tagClasses.get(typeIds.get(identifier).intValue());
		
		//simple.. Tags are called with read to populate their values
		try {
			Tag<?> tag = tagClass.newInstance();
			tag = tag.read(stream);
			return tag;
		} catch(InstantiationException e) {
			e.printStackTrace();
			// Reflection failures are printed and rethrown as TagInstantiationException; each
			// registered class needs an accessible no-arg constructor.
			throw new TagInstantiationException(e);
		} catch(IllegalAccessException e) {
			e.printStackTrace();
			throw new TagInstantiationException(e);
		}
	}
}
