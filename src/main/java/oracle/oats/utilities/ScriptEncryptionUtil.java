package oracle.oats.utilities;

import java.io.IOException;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

/**
 * Reads the encryption settings of a script from its script.properties.
 */
public final class ScriptEncryptionUtil
{
	private static final String SALT = "salt";

	private ScriptEncryptionUtil()
	{
	}

	/** The encryption settings of a script. */
	public static class EncryptInfo
	{
		private final String m_salt;

		EncryptInfo(String salt)
		{
			m_salt = salt;
		}

		public String getSalt()
		{
			return m_salt;
		}
	}

	/**
	 * @return the properties of the jar's current entry.
	 */
	public static Properties getScriptProperties(JarInputStream jar, JarEntry entry) throws IOException
	{
		Properties props = new Properties();
		props.load(jar);
		return props;
	}

	/**
	 * @return the settings, or null when the properties hold no salt.
	 */
	public static EncryptInfo constructEncryptInfo(Properties props)
	{
		String salt = props.getProperty(SALT);
		return salt == null ? null : new EncryptInfo(salt);
	}
}
