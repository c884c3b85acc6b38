package oracle.oats.xml;

/**
 * Thrown when a document cannot be created or written.
 */
public class XMLSerializationException extends Exception
{
	private static final long serialVersionUID = 1L;

	public XMLSerializationException(Throwable cause)
	{
		super(cause);
	}
}
