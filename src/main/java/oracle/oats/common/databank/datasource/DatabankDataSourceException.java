package oracle.oats.common.databank.datasource;

/**
 * Thrown when a databank's data source cannot be read.
 */
public class DatabankDataSourceException extends Exception
{
	private static final long serialVersionUID = 1L;

	public DatabankDataSourceException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
