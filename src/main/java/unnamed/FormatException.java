/*
 * Thrown when tag or level data does not have the expected layout.
 */
package unnamed;

public class FormatException extends Exception {
	public FormatException(String message) {
		super(message);
	}
}
