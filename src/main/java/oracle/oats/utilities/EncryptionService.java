package oracle.oats.utilities;

/**
 * Turns stored password text back into the plain password.
 */
public interface EncryptionService
{
	String decrypt(String text) throws Exception;

	String deobfuscate(String text);
}
