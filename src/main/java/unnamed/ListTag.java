/*
 * Ordered list of child tags. write emits the count, then each child with its own id and size
 * header. read rebuilds the list from that layout.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class ListTag<T> extends Tag<ArrayList<Tag<T>>> implements Iterable<Tag<T>> {
	
	public ListTag() {
		this.value = new ArrayList<Tag<T>>();
	}
	
	@Override
	public final void write(DataOutputStream stream) throws IOException {
		super.write(stream);
		stream.writeInt(this.value.size());
		for(Tag<T> i : this.value) {
			i.write(stream);
		}
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public final Tag<?> read(DataInputStream stream) throws IOException {
		//just follow the ids...
		int count = stream.readInt();
		for(int i = 0; i < count; i++) {
			try {
				// The cast is unchecked, so child types are not verified. An unknown id is printed
				// and skipped, which leaves the list shorter than count.
				Tag<T> tag = (Tag<T>) Tag.readTag(stream);
				this.value.add(tag);
			} catch(FormatException e) {
				e.printStackTrace();
			}
		}
		return this;
	}
	
	@Override
	public final int sizeInBytes() {
		int size = 4;
		for(Tag<T> i : this.value) {
			// For example, two IntTags give 4 + 2 * (8 + 4) = 28.
			size += 8+i.sizeInBytes();
		}
		return size;
	}
	
	public final void add(Tag<T> t) {
		this.value.add(t);
	}
	
	@Override
	public Iterator<Tag<T>> iterator() {
		return this.value.iterator();
	}
	
	public final int size() {
		return this.value.size();
	}
	
}
