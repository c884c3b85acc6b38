package oracle.oats.services.SettingsManager;

import oracle.oats.exception.FrameworkException;

/**
 *	Exception thrown by settings manager.
 */
public class SettingsException extends FrameworkException
{
	/**
	 * Fixed serial version; changing it rejects instances serialized with the old value.
	 */
	private static final long serialVersionUID = 1L;

	/****************************************************************/
	/* Constructors */
	/****************************************************************/

	/**
	 * Creates a SettingsException with the specified error code, description, and optional cause.
	 * 
	 * @param errorCode error number
	 * @param description message string
	 * @param cause cause of the exception.
	 */
	public SettingsException(int errorCode, String description, Throwable cause)
	{
		super(EMPIRIX_SERVER, errorCode, description, cause);
	}

	/**
	 * Creates a SettingsException with the specified error code, description, message parts, and optional cause.
	 * 
	 * @param errorCode error number
	 * @param description message string
	 * @param messageParts array of message parts such that if the description is a formatting string, these parts are
	 * used for replacing demarcators in the format string.
	 * @param cause cause of the exception.
	 */
	public SettingsException(int errorCode, String description, Object[] messageParts, Throwable cause)
	{
		// Uses the same area as the other constructor. The messageParts fill the format string, for
		// example the full name for "setting.valueNotFound".
		super(EMPIRIX_SERVER, errorCode, description, messageParts, cause);
	}
}
