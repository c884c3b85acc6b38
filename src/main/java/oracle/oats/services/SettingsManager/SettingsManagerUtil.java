/*
 * Keeps application settings in memory as a tree rooted at a NamespaceNode, addressed by full
 * names made of a namespace and a key joined by ISettingsManager.SEP. Reads go straight to the
 * tree, and the typed lookups parse the stored string, turning failures into SettingsException or
 * a caller's default. Every set, delete and init also calls the callback's setDirty(true) so its
 * owner knows there is state to persist. Listeners are attached to tree nodes, and this object
 * records what each registration returned so they can be detached later. init fills the tree from
 * property sets, and getPropertiesToSave flattens it back.
 */
package oracle.oats.services.SettingsManager;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Implement the settings names.
 */
public class SettingsManagerUtil implements ISettingsManager
{
	/************************************************************/
	/* Data */
	/************************************************************/

	private NamespaceNode m_root; // setting root
	/**
	 * Each addSettingsListener call adds one entry to its listener's list, so a listener
	 * registered with several queries can be fully detached in one call.
	 */
	private Map<ISettingsListener, List<ListenerInfo>> m_listenerTable; // listener registration table
	/**
	 * Told about every change so the owner can decide when to write settings out.
	 */
	private ISettingsManagerUtilCallback m_callback;

	/**
	 * Update value, compared ignoring case, that drops a key from the loaded settings.
	 */
	private static final String DELETE = "DELETE"; // marker for deleted key
	/**
	 * Update value, compared ignoring case, that resets a key to its entry in the defaults.
	 */
	private static final String MODIFY = "MODIFY"; // marker for modified key

	/************************************************************/
	/* Constructors */
	/************************************************************/

	/**
	 * Creates a new instance of a Settings manager.
	 * 
	 * @param callback setting manager callback.
	 */
	public SettingsManagerUtil(ISettingsManagerUtilCallback callback)
	{
		m_callback = callback;
		m_root = new NamespaceNode();
		m_listenerTable = new HashMap<ISettingsListener, List<ListenerInfo>>();
	}

	/************************************************************/
	/* Public Methods */
	/************************************************************/

	public void stopService()
	{
		// release the settings
		m_root = new NamespaceNode();
		// The old tree is replaced rather than emptied, so its settings and the listener records
		// attached to it are no longer reachable from this object.
		m_listenerTable.clear();
	}

	/*************************************************************/
	/* ISettingsManager Methods */
	/************************************************************/

	public String lookup(String namespace, String key)
	{
		return lookup(namespace + ISettingsManager.SEP + key);
	}

	public String lookup(String fullName)
	{
		return m_root.lookupSetting(fullName);
	}

	public boolean lookupBool(String fullName) throws SettingsException
	{
		String val = lookup(fullName);
		if (val == null)
		{
			// A missing setting fails with its full name as the single message part.
			throw new SettingsException(0, "setting.valueNotFound", new Object[] {fullName}, null);
		}
		try
		{
			// Boolean.valueOf gives true only for "true" in any case; any other text, such as
			// "yes", gives false.
			return (Boolean.valueOf(val));
		}
		catch (Throwable e)
		{
			throw new SettingsException(0, "setting.notBoolean", new Object[] {fullName, val}, e);
		}
	}

	public boolean lookupBool(String fullName, boolean defaultV)
	{
		try
		{
			return (lookupBool(fullName));
		}
		catch (SettingsException e)
		{
			// Both a missing setting and a parse failure end here.
			return (defaultV);
		}
	}

	public int lookupInt(String fullName) throws SettingsException
	{
		String val = lookup(fullName);
		if (val == null)
		{
			throw new SettingsException(0, "setting.valueNotFound", new Object[] {fullName}, null);
		}
		try
		{
			// For example "12" gives 12, while "12.5" or "3000000000" throws NumberFormatException
			// and is reported as "setting.notNumeric".
			return (Integer.parseInt(val));
		}
		catch (Throwable e)
		{
			throw new SettingsException(0, "setting.notNumeric", new Object[] {fullName, val}, e);
		}
	}

	public int lookupInt(String fullName, int defaultV)
	{
		try
		{
			return (lookupInt(fullName));
		}
		catch (SettingsException e)
		{
			return (defaultV);
		}
	}

	public long lookupLong(String fullName) throws SettingsException
	{
		String val = lookup(fullName);
		if (val == null)
		{
			throw new SettingsException(0, "setting.valueNotFound", new Object[] {fullName}, null);
		}
		try
		{
			// Accepts the full long range, so "3000000000" succeeds here where lookupInt fails.
			return (Long.parseLong(val));
		}
		catch (Throwable e)
		{
			throw new SettingsException(0, "setting.notNumeric", new Object[] {fullName, val}, e);
		}
	}

	public long lookupLong(String fullName, long defaultV)
	{
		try
		{
			return (lookupLong(fullName));
		}
		catch (SettingsException e)
		{
			return (defaultV);
		}
	}

	public ISettingsNamespace lookupNamespace(String namespace)
	{
		return m_root.lookupNamespace(namespace);
	}

	public void set(Map<String, String> settingValues) throws SettingsException
	{
		// Entries are stored in the map's iteration order, and each one marks the callback dirty
		// separately.
		for (Map.Entry<String, String> entry : settingValues.entrySet())
			set(entry.getKey(), entry.getValue());
	}

	public void set(String namespace, String key, String data)
	{
		set(namespace + ISettingsManager.SEP + key, data);
	}

	public void set(String fullName, String data)
	{
		m_root.setSetting(fullName, data);
		m_callback.setDirty(true);
	}

	public void set(String fullName, boolean data)
	{
		set(fullName, Boolean.toString(data));
	}

	public void set(String fullName, int data)
	{
		set(fullName, Integer.toString(data));
	}

	public void set(String fullName, long data) throws SettingsException
	{
		set(fullName, Long.toString(data));
	}

	public boolean exists(String namespace, String key)
	{
		return exists(namespace + ISettingsManager.SEP + key);
	}

	public boolean exists(String fullName)
	{
		return m_root.settingExists(fullName);
	}

	public void delete(String namespace, String key)
	{
		delete(namespace + ISettingsManager.SEP + key);
	}

	public void delete(String fullName)
	{
		m_root.removeSetting(fullName);
		m_callback.setDirty(true);
	}

	public List<ISettingData> query(String query)
	{
		return m_root.query(query);
	}

	public List<ISettingsNamespace> queryNamespaces(String query)
	{
		return m_root.queryNamespaces(query);
	}

	public void addSettingsListener(ISettingsListener listener, String query)
	{
		// The node returns a record of the registration, which remembers the namespace it was
		// attached to.
		ListenerInfo info = m_root.addListener(listener, query);
		if (m_listenerTable.containsKey(listener))
		{
			List<ListenerInfo> list = m_listenerTable.get(listener);
			list.add(info);
		}
		else
		{
			List<ListenerInfo> list = new ArrayList<ListenerInfo>();
			list.add(info);
			m_listenerTable.put(listener, list);
		}
	}

	public void removeSettingsListener(ISettingsListener listener)
	{
		List<ListenerInfo> list = m_listenerTable.get(listener);
		if (list == null)
		{
			return;
		}
		Iterator<ListenerInfo> i = list.iterator();
		while (i.hasNext())
		{
			ListenerInfo info = i.next();
			// Each registration is removed from the node it was attached to before the table entry
			// goes.
			info.getNamespace().removeListener(info);
		}
		m_listenerTable.remove(listener);
	}

	/************************************************************/
	/* Public Static Methods */
	/************************************************************/

	public static String getNamespace(String fullName)
	{
		// For "a" + SEP + "b" + SEP + "k" this returns "a" + SEP + "b"; a name with no separator
		// has no namespace and yields null.
		int index = fullName.lastIndexOf(ISettingsManager.SEP);
		if (index < 0)
		{
			return null;
		}
		return fullName.substring(0, index);
	}

	public static String getKey(String fullName)
	{
		// Adding one turns "not found" (-1) into 0, so a name without a separator is returned
		// whole as its own key.
		int index = fullName.lastIndexOf(ISettingsManager.SEP) + 1;
		if (index < 1)
		{
			return fullName;
		}
		return fullName.substring(index);
	}

	/************************************************************/
	/* Interface Methods */
	/************************************************************/

	/**
	 * Initialize settings with property files.
	 * 
	 * @param defaults Default settings to be initialized.
	 * @param settings Configurable settings to be initialized.
	 * @param updates Configuration settings having updates.
	 */
	public void init(Properties defaults, Properties settings, Properties updates)
	{
		// add all missing default values
		Enumeration i = defaults.propertyNames();
		while (i.hasMoreElements())
		{
			String key = (String) i.nextElement();
			// Only keys missing from settings take the default, so values already in settings win
			// over defaults.
			if (settings.containsKey(key) == false)
			{
				String data = defaults.getProperty(key);
				settings.setProperty(key, data);
			}
		}

		// process updates
		i = updates.propertyNames();
		while (i.hasMoreElements())
		{
			String key = (String) i.nextElement();
			String value = updates.getProperty(key);
			// Update values other than MODIFY or DELETE are ignored.
			if (MODIFY.equalsIgnoreCase(value))
			{
				// find default value and replace existing value
				String mod = defaults.getProperty(key);
				// With no default for the key, MODIFY leaves the current value unchanged.
				if (mod != null)
				{
					settings.setProperty(key, mod);
				}
			}
			else if (DELETE.equalsIgnoreCase(value))
			{
				// The key is removed from the caller's settings object, so it never reaches the
				// tree in the step below.
				settings.remove(key);
			}
		}

		// finally, set to memory
		i = settings.propertyNames();
		// Runs after defaults and updates are applied, so the tree gets the merged result.
		while (i.hasMoreElements())
		{
			String key = (String) i.nextElement();
			String data = settings.getProperty(key);
			set(key, data);
		}

		m_callback.setDirty(true);
	}

	/**
	 * Initialize settings with property groups.
	 * 
	 * @param defaults Default settings to be initialized.
	 */
	public void init(Properties defaults)
	{
		// set to memory
		Enumeration i = defaults.propertyNames();
		while (i.hasMoreElements())
		{
			String key = (String) i.nextElement();
			String data = defaults.getProperty(key);
			set(key, data);
		}

		m_callback.setDirty(true);
	}

	/**
	 * Gets the properties (settings groups) to save.
	 * 
	 * @return Properties to save.
	 */
	public Properties getPropertiesToSave()
	{
		// ANY matches every setting, so the result holds one property per stored full name and its
		// data.
		List<ISettingData> list = query(ISettingsManager.ANY);
		Iterator<ISettingData> i = list.iterator();
		Properties properties = new Properties();
		while (i.hasNext())
		{
			ISettingData data = i.next();
			properties.setProperty(data.getFullName(), data.getData());
		}
		return properties;
	}
}
