/*
 * Static helpers on a password's bytes: hashPasswordBytes returns the SHA-256 digest of its UTF-8
 * encoding, and decodeBase64ToString turns ASCII Base64 text back into the UTF-8 string it
 * encodes.
 */
package oracle.oats.utilities;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import oracle.oats.util.Base64;

/**
 * Password hashing and decoding.
 */
public final class PasswordUtils
{
	private PasswordUtils()
	{
	}

	/**
	 * The SHA-256 hash of the password's UTF-8 bytes.
	 */
	public static byte[] hashPasswordBytes(String password) throws NoSuchAlgorithmException
	{
		return MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
	}

	public static String decodeBase64ToString(String encoded)
	{
		return new String(Base64.decode(encoded.getBytes(StandardCharsets.US_ASCII)), StandardCharsets.UTF_8);
	}
}
