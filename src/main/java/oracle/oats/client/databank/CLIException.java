package oracle.oats.client.databank;

/**
 * Thrown when a databank option given on a command line is not valid.
 */
public class CLIException extends Exception
{
	private static final long serialVersionUID = 1L;

	public CLIException(String message)
	{
		super(message);
	}
}
