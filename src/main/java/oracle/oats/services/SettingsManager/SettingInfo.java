package oracle.oats.services.SettingsManager;

/**
 * SettingsManager setting.
 */
public class SettingInfo implements ISettingData
{
	static final long serialVersionUID = 498967904029330004L;

	/************************************************************/
	/* Data */
	/************************************************************/

	private String m_fullName;
	private String m_data;

	/************************************************************/
	/* Constructors */
	/************************************************************/

	/**
	 * Creates and initializes a new instance of a setting.
	 * 
	 * @param fullName Name of the setting.
	 * @param data Data of the setting.
	 */
	public SettingInfo(String fullName, String data)
	{
		m_fullName = fullName;
		m_data = data;
	}

	/************************************************************/
	/* ISettingData Methods */
	/************************************************************/

	public String getFullName()
	{
		return m_fullName;
	}

	/**
	 * The part after the last separator, or the whole name when it holds no separator.
	 */
	public String getShortName()
	{
		return SettingsManagerUtil.getKey(m_fullName);
	}

	public String getData()
	{
		return m_data;
	}

	/**
	 * Replaces the value in place; nothing else is notified or marked dirty here.
	 */
	public void setData(String data)
	{
		m_data = data;
	}
}
