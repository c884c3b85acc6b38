package oracle.oats.exception;

/**
 * Thrown when a script or asset location cannot be resolved.
 */
public class LocationException extends Exception
{
	private static final long serialVersionUID = 1L;

	public LocationException(String message)
	{
		super(message);
	}

	public LocationException(String message, Exception cause)
	{
		super(message, cause);
	}
}
