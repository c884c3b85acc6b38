/*
 * Holds the JDBC driver, url, user, password and query of a database databank.
 * DatabankTools.getContent reads these to open the connection and run the statement. Instances are
 * mutable and are compared field by field, password included. clone is shallow, so a clone shares
 * its DatabasePassword with the original.
 */
package oracle.oats.common.databank.datasource.database;

import java.io.Serializable;
import java.util.Objects;

/**
 * Where a database databank's records come from: the JDBC driver, url, user, password and the
 * statement that selects them.
 */
public class QueryInfo implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	private String m_driver;
	private String m_url;
	private String m_username;
	private DatabasePassword m_password;
	private String m_statement;

	public QueryInfo()
	{
	}

	public String getDriver()
	{
		return m_driver;
	}

	public void setDriver(String driver)
	{
		m_driver = driver;
	}

	public String getUrl()
	{
		return m_url;
	}

	public void setUrl(String url)
	{
		m_url = url;
	}

	public String getUsername()
	{
		return m_username;
	}

	public void setUsername(String username)
	{
		m_username = username;
	}

	public String getStatement()
	{
		return m_statement;
	}

	public void setStatement(String statement)
	{
		m_statement = statement;
	}

	public DatabasePassword getPassword()
	{
		return m_password;
	}

	public void setPassword(DatabasePassword password)
	{
		m_password = password;
	}

	/**
	 * Wraps the text in a new DatabasePassword with the given encoding method, replacing any
	 * earlier password.
	 */
	public void setPassword(String password, DatabasePassword.EncryptMethod method)
	{
		m_password = new DatabasePassword(password, method);
	}

	@Override
	public QueryInfo clone()
	{
		try
		{
			// Object.clone copies the field references as they are; no field is deep-copied.
			return (QueryInfo) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			// Cannot happen while the class implements Cloneable; wrapping it keeps clone free of
			// a checked exception.
			throw new AssertionError(e);
		}
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof QueryInfo))
			return false;
		QueryInfo other = (QueryInfo) o;
		// Equal only when all five fields match, nulls included; hashCode hashes the same five
		// fields so the two stay consistent.
		return Objects.equals(m_driver, other.m_driver) && Objects.equals(m_url, other.m_url)
				&& Objects.equals(m_username, other.m_username) && Objects.equals(m_password, other.m_password)
				&& Objects.equals(m_statement, other.m_statement);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(m_driver, m_url, m_username, m_password, m_statement);
	}
}
