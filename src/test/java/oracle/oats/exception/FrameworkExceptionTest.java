/*
 * Checks the text that framework exceptions produce. main prints descriptions looked up from a
 * bundle, subclass messages fill a bundle key with their arguments, and a message that is not a
 * key passes through unchanged.
 */
package oracle.oats.exception;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Locale;

import oracle.oats.services.SettingsManager.SettingsException;
import oracle.oats.services.StorageManager.StorageException;

import org.junit.Test;

public class FrameworkExceptionTest
{
	@Test
	public void mainPrintsBundleDescriptions() throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Captures main's printing in a buffer, and the finally block puts the real stream back
		// even if main throws.
		System.setOut(new PrintStream(buffer, true));
		try
		{
			FrameworkException.main(new String[0]);
		}
		finally
		{
			System.setOut(out);
		}
		// \\R matches any line break, and split drops the trailing empty string after a final
		// break, so exactly four lines remain.
		String[] lines = buffer.toString().split("\\R");
		assertArrayEquals(new String[] { "Alert details", "Error in Argument 1", "Alert details", "Error in Argument 1" }, lines);
	}

	@Test
	public void descriptionsComeFromBundleWithPartsAndPlainTextStays()
	{
		SettingsException se = new SettingsException(0, "setting.notNumeric", new Object[] { "a.b", "x" }, null);
		assertEquals("Setting a.b is not a number: x", se.getMessage());
		StorageException st = new StorageException("repos.noFile", "Repo", "dir/f.csv");
		assertEquals("File dir/f.csv does not exist in repository Repo", st.getErrorDescription(Locale.ENGLISH));
		FrameworkException plain = new FrameworkException(0, 0, "no such databank: x", null);
		assertEquals("no such databank: x", plain.getMessage());
	}
}
