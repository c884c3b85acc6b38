package oracle.oats.utilities;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;

/**
 * File helpers.
 */
public final class FileUtility
{
	private FileUtility()
	{
	}

	/**
	 * Copies up to count bytes of the channel, or until it ends, into the file from position on.
	 * 
	 * @return the number of bytes copied.
	 */
	public static long transferFrom(ReadableByteChannel in, FileChannel out, long position, long count) throws IOException
	{
		long copied = 0;
		while (copied < count)
		{
			long n = out.transferFrom(in, position + copied, Math.min(count - copied, 1 << 20));
			if (n <= 0)
				break;
			copied += n;
		}
		return copied;
	}
}
