package oracle.oats.weblogic;

public class DataSourceProperty
{
	private String m_sUserName;
	private String m_sUrl;
	private String m_Host;
	private String m_Service;
	private String m_sNames;
	
	public DataSourceProperty()
	{
	}
	
	public void setUserName(String m_sUserName)
	{
		this.m_sUserName = m_sUserName;
	}
	
	public String getUserName()
	{
		return m_sUserName;
	}

	public void setUrl(String m_sUrl)
	{
		this.m_sUrl = m_sUrl;
	}
	
	public String getUrl()
	{
		return m_sUrl;
	}
	
	public void setHost(String m_Host)
	{
		this.m_Host = m_Host;
	}

	public String getHost()
	{
		return m_Host;
	}
	
	public void setService(String m_Service)
	{
		this.m_Service = m_Service;
	}
	
	public String getService()
	{
		return m_Service;
	}
	
	public void setName(String sName)
	{
		m_sNames = sName;
	}
	
	public String getName()
	{
		return m_sNames;
	}
}
