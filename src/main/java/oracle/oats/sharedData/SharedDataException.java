/*
 * Checked exception that wraps a cause, such as a JMS failure, or carries a message.
 */
package oracle.oats.sharedData;

public class SharedDataException extends Exception {

	private static final long serialVersionUID = 1L;

	public SharedDataException(Throwable cause) {
		super(cause);
	}

	public SharedDataException(String message) {
		super(message);
	}

}
