package oracle.oats.common.databank;

/**
 * Thrown when a databank file's record count is asked for before the file is indexed.
 */
public class DatabankNotIndexedException extends Exception
{
	private static final long serialVersionUID = 1L;

	public DatabankNotIndexedException(String message)
	{
		super(message);
	}
}
