package oracle.oats.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers for byte arrays.
 */
public final class ArrayUtil
{
	private ArrayUtil()
	{
	}

	public static byte[] readUntilEOF(InputStream in) throws IOException
	{
		return readUntilEOF(in, -1);
	}

	/**
	 * Reads the stream to its end; size, when known (not -1), sizes the buffer.
	 */
	public static byte[] readUntilEOF(InputStream in, int size) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream(size > 0 ? size : 8192);
		in.transferTo(out);
		return out.toByteArray();
	}
}
