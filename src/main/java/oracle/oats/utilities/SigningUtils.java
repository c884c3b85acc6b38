package oracle.oats.utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * Checksums of files.
 */
public final class SigningUtils
{
	private SigningUtils()
	{
	}

	/**
	 * @return the CRC32 of the file's content, in hexadecimal.
	 */
	public static String getFileCRC32(File file) throws IOException
	{
		CRC32 crc = new CRC32();
		try (InputStream in = new FileInputStream(file))
		{
			byte[] buffer = new byte[8192];
			for (int n = in.read(buffer); n >= 0; n = in.read(buffer))
				crc.update(buffer, 0, n);
		}
		return Long.toHexString(crc.getValue());
	}
}
