/*
 * Encodes with the basic Base64 encoder and decodes with the MIME decoder, which ignores line
 * breaks and other characters outside the Base64 alphabet.
 */
package oracle.oats.util;

/**
 * Base64 encoding of byte arrays.
 */
public final class Base64
{
	private Base64()
	{
	}

	public static byte[] encode(byte[] data)
	{
		return java.util.Base64.getEncoder().encode(data);
	}

	public static byte[] decode(byte[] data)
	{
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
