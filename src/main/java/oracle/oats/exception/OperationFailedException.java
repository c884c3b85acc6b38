package oracle.oats.exception;

/**
 * Thrown when an operation cannot be carried out, such as looking up a constant that does not exist.
 */
public class OperationFailedException extends Exception
{
	private static final long serialVersionUID = 1L;

	public OperationFailedException(String message)
	{
		super(message);
	}
}
