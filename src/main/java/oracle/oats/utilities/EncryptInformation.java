package oracle.oats.utilities;

import java.io.Serializable;

/**
 * What a script holds for decrypting its encrypted values: the salt of its script.properties.
 */
public class EncryptInformation implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String m_salt;

	public EncryptInformation()
	{
	}

	public void setSalt(String salt)
	{
		m_salt = salt;
	}

	String getSalt()
	{
		return m_salt;
	}
}
