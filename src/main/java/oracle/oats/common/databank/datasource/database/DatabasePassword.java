package oracle.oats.common.databank.datasource.database;

import java.io.Serializable;
import java.util.Objects;

/**
 * A database password as a script stores it, with the method that encodes it.
 */
public class DatabasePassword implements Serializable
{
	private static final long serialVersionUID = 1L;

	public enum EncryptMethod
	{
		PLAIN, OBFUSCATED, ENCRYPTED, BASE64
	}

	private final String m_password;

	private final EncryptMethod m_method;

	public DatabasePassword(String password, EncryptMethod method)
	{
		m_password = password;
		m_method = method;
	}

	public String getPassword()
	{
		return m_password;
	}

	public EncryptMethod getEncryptionMethod()
	{
		return m_method;
	}

	/**
	 * @return true when the password is plain text.
	 */
	public boolean isResolved()
	{
		return m_method == EncryptMethod.PLAIN;
	}

	public boolean isEncrypted()
	{
		return m_method == EncryptMethod.ENCRYPTED;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof DatabasePassword && Objects.equals(m_password, ((DatabasePassword) o).m_password)
				&& m_method == ((DatabasePassword) o).m_method;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(m_password, m_method);
	}
}
