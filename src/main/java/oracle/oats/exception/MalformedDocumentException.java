package oracle.oats.exception;

/**
 * Thrown when a document does not have the structure its reader expects.
 */
public class MalformedDocumentException extends Exception
{
	private static final long serialVersionUID = 1L;

	public MalformedDocumentException(String message)
	{
		super(message);
	}
}
