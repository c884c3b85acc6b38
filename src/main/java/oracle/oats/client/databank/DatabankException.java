/*
 * Error type for databank operations: each constructor ends in the FrameworkException constructor
 * with a numeric code, a message, message parts and an optional wrapped cause.
 */
package oracle.oats.client.databank;

import oracle.oats.exception.FrameworkException;

public class DatabankException extends FrameworkException {

	static final long serialVersionUID = 1;

	/**
	 * Message parts here are a new four-slot array of nulls, not the caller's values.
	 */
	public DatabankException(int code, String blankMessage, Throwable wrappedException) {
		// Every constructor passes the server area as the first FrameworkException argument.
		super(EMPIRIX_SERVER, code, blankMessage, new Object[4], wrappedException);
	}

	public DatabankException(int code, String blankMessage, Object[] messageParts, Throwable wrappedException) {
		super(EMPIRIX_SERVER, code, blankMessage, messageParts, wrappedException);
	}
	
	public static DatabankException createFailedToOverrideDatabankMetaDataException(String reason) {
		return new DatabankException(reason);
	}

	/**
	 * Uses code 0, an empty array of message parts and no cause.
	 */
	public DatabankException(String blankMessage) {
		this(0, blankMessage, new Object[0], null);
	}

	public DatabankException(String blankMessage, Throwable wrappedException) {
		this(0, blankMessage, new Object[0], wrappedException);
	}

}
