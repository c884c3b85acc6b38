/*
 * Parses and prints a three-part numeric version. parse trims the text, splits it on dots and
 * accepts only exactly three integer parts.
 */
package oracle.oats.client.script.metadata;

import java.text.ParseException;

/**
 * The version of a script, "major.minor.micro", as its version.txt gives it.
 */
public class ScriptVersion
{
	private final int m_major;
	private final int m_minor;
	private final int m_micro;

	public ScriptVersion(int major, int minor, int micro)
	{
		m_major = major;
		m_minor = minor;
		m_micro = micro;
	}

	public static ScriptVersion parse(String version) throws ParseException
	{
		// Example: " 1.2.3 " gives parts {1, 2, 3}, while "1.2" or "1.2.x" ends in a
		// ParseException.
		String[] parts = version.trim().split("\\.");
		try
		{
			if (parts.length == 3)
				return new ScriptVersion(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
		}
		catch (NumberFormatException e)
		{
			// not a version: falls through
		}
		// Reached both for the wrong number of parts and for a non-numeric part; the offset is
		// always 0.
		throw new ParseException(version, 0);
	}

	@Override
	public String toString()
	{
		return m_major + "." + m_minor + "." + m_micro;
	}
}
