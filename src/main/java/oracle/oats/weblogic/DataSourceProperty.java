/*
 * Holds one matched data source as plain getter and setter pairs: pool name, driver URL, driver
 * class name (kept in the service field) and user name. DataSource fills every field except host,
 * which stays null unless a caller sets it.
 */
package oracle.oats.weblogic;

public class DataSourceProperty
{
	private String m_sUserName;
	private String m_sUrl;
	private String m_Host;
	private String m_Service;
	private String m_sName;
	
	public DataSourceProperty()
	{
	}
	
	public void setUserName(String userName)
	{
		m_sUserName = userName;
	}
	
	public String getUserName()
	{
		return m_sUserName;
	}

	public void setUrl(String url)
	{
		m_sUrl = url;
	}
	
	public String getUrl()
	{
		return m_sUrl;
	}
	
	public void setHost(String host)
	{
		m_Host = host;
	}

	public String getHost()
	{
		return m_Host;
	}
	
	public void setService(String service)
	{
		m_Service = service;
	}
	
	public String getService()
	{
		return m_Service;
	}
	
	public void setName(String sName)
	{
		m_sName = sName;
	}
	
	public String getName()
	{
		return m_sName;
	}
}
