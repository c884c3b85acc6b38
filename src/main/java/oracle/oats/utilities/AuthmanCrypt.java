package oracle.oats.utilities;

import java.nio.charset.StandardCharsets;

import oracle.oats.util.Base64;

/**
 * The older scheme of obfuscated passwords: Base64 of the UTF-8 bytes, each XORed with a byte of
 * the repeating key.
 */
public class AuthmanCrypt implements EncryptionService
{
	private static final byte[] KEY = "oats".getBytes(StandardCharsets.US_ASCII);

	private AuthmanCrypt()
	{
	}

	public static EncryptionService createAuthmanCrypt()
	{
		return new AuthmanCrypt();
	}

	public String decrypt(String text)
	{
		return deobfuscate(text);
	}

	public String deobfuscate(String text)
	{
		byte[] data = Base64.decode(text.getBytes(StandardCharsets.US_ASCII));
		for (int i = 0; i < data.length; i++)
			data[i] ^= KEY[i % KEY.length];
		return new String(data, StandardCharsets.UTF_8);
	}
}
