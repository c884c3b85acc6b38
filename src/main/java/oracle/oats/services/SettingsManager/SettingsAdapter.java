package oracle.oats.services.SettingsManager;

/**
 * settings listener adapter
 */
public abstract class SettingsAdapter implements ISettingsListener
{
	/************************************************************/
	/* Constructors */
	/************************************************************/

	/**
	 * Initializes a new instance of the settings adapter.
	 */
	public SettingsAdapter()
	{
	}

	/************************************************************/
	/* ISettingsListener Methods */
	/************************************************************/

	public void onCreateSetting(String fullName, String data)
	{
	}

	/**
	 * Every listener method is a no-op, so a subclass overrides only the events it needs.
	 */
	public void onDeleteSetting(String fullName)
	{
	}

	/**
	 * Receives both the previous and the new value.
	 */
	public void onChangeSetting(String fullName, String oldData, String newData)
	{
	}
}
