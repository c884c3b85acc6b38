/*
 * Exception for databank settings that cannot form a databank. Its two factories each put a fixed
 * message naming the random-selection rule that was broken in front of the given settings text.
 */
package oracle.oats.common.databank;

/**
 * Thrown when databank options do not make a valid databank.
 */
public class DatabankCreationException extends Exception
{
	private static final long serialVersionUID = 1L;

	public DatabankCreationException(String message)
	{
		super(message);
	}

	public static DatabankCreationException createInvalidDatabankSettingsException(String settings)
	{
		return new DatabankCreationException("Random selection cannot keep independent cursors: " + settings);
	}

	public static DatabankCreationException createInvalidDatabankSelectionSettingsException(String settings)
	{
		return new DatabankCreationException("Random selection requires looping forever when out of records: " + settings);
	}
}
