/*
 * Thrown by Tag.readTag when the tag class registered for an identifier cannot be created.
 */
package unnamed;

public class TagInstantiationException extends RuntimeException {
	public TagInstantiationException(Throwable cause) {
		super(cause);
	}
}
