/*
 * Parses a dotted version text into three integer parts and a qualifier, and compares, hashes and
 * prints versions by those four values. Missing parts default to 0 or the empty qualifier, so
 * "1.2" equals "1.2.0" and both print as "1.2.0".
 */
package oracle.oats.utilities.osgi;

import java.util.Objects;

/**
 * A module version "major[.minor[.micro[.qualifier]]]".
 */
public final class Version
{
	private final int m_major;
	private final int m_minor;
	private final int m_micro;
	private final String m_qualifier;

	private Version(int major, int minor, int micro, String qualifier)
	{
		m_major = major;
		m_minor = minor;
		m_micro = micro;
		m_qualifier = qualifier;
	}

	/**
	 * @throws IllegalArgumentException when the text is no version.
	 */
	public static Version parseVersion(String version)
	{
		// The limit of 4 keeps any further dots inside the qualifier: "1.2.3.a.b" gives qualifier
		// "a.b".
		String[] parts = version.trim().split("\\.", 4);
		try
		{
			return new Version(Integer.parseInt(parts[0]), parts.length > 1 ? Integer.parseInt(parts[1]) : 0,
					parts.length > 2 ? Integer.parseInt(parts[2]) : 0, parts.length > 3 ? parts[3] : "");
		}
		catch (NumberFormatException e)
		{
			// Empty or non-numeric parts, such as "" or "1.x", fail in parseInt and end up here
			// with the original text in the message.
			throw new IllegalArgumentException("invalid version: " + version, e);
		}
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof Version))
			return false;
		Version other = (Version) o;
		return m_major == other.m_major && m_minor == other.m_minor && m_micro == other.m_micro
				&& m_qualifier.equals(other.m_qualifier);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(m_major, m_minor, m_micro, m_qualifier);
	}

	@Override
	public String toString()
	{
		return m_major + "." + m_minor + "." + m_micro + (m_qualifier.isEmpty() ? "" : "." + m_qualifier);
	}
}
