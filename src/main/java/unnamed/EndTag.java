/*
 * Marker tag with no payload: isEnd is true and size 0.
 */
package unnamed;

public class EndTag<T> extends Tag<T>{
	@Override
	public final boolean isEnd() {
		return true;
	}
	@Override
	public final int sizeInBytes() {
		return 0;
	}
}
