/*
 * Exception for databank password decryption. Its two factories build it with a fixed message, one
 * for encryption not yet initialized and one for a failed decryption.
 */
package oracle.oats.common.databank;

/**
 * Thrown when a databank password cannot be decrypted.
 */
public class DatabankEncryptionException extends Exception
{
	private static final long serialVersionUID = 1L;

	public DatabankEncryptionException(String message)
	{
		super(message);
	}

	public static DatabankEncryptionException createDatabankEncryptionNotInitializedException()
	{
		return new DatabankEncryptionException("Databank encryption is not initialized");
	}

	public static DatabankEncryptionException createDatabankEncryptionFailedException()
	{
		return new DatabankEncryptionException("Databank password decryption failed");
	}
}
