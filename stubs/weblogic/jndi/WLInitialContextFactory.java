/*
 * STAND-IN for the application server's naming service (the initial context factory that
 * oracle.oats.server.jndi.JndiLookup names), which these machines lack. Not part of the library:
 * compiled for the tests and the run commands only. Every context it gives is an in-memory view
 * of the names the library looks up; lookup and close are served, any other call fails.
 * The JMS names (oracle/oats/jms/ConnectionFactory, oracle/oats/queue/RequestSharedDataQueue) and
 * the SharedDataServiceBean are served by standin.SharedDataService, started on first lookup.
 * Settings (system properties) point it at files on this machine:
 *   standin.repositories  the folder whose subfolders are the storage service's repositories
 *   standin.settings      the properties file the settings manager is loaded from
 */
package weblogic.jndi;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

import oracle.oats.services.SettingsManager.ISettingsManagerUtilCallback;
import oracle.oats.services.SettingsManager.SettingsManager;
import oracle.oats.services.SettingsManager.SettingsManagerUtil;
import oracle.oats.services.StorageManager.StorageManager;
import oracle.oats.sharedData.RequestDataQueueWrapper;
import oracle.oats.sharedData.SharedDataConstants;
import oracle.oats.sharedData.SharedDataServiceBean;
import standin.FileStorageManager;
import standin.SharedDataService;

public class WLInitialContextFactory implements InitialContextFactory
{
	public static final String STORAGE_MANAGER = "oracle_oats_common_StorageManager#"
			+ StorageManager.StorageManagerRemote.class.getName().replace('.', '/');

	public static final String SETTINGS_MANAGER = "oracle_oats_common_SettingsManager#"
			+ SettingsManager.OatsSettingsManagerRemote.class.getName().replace('.', '/');

	public static final String SHARED_DATA_SERVICE = SharedDataServiceBean.JNDI_NAME + "#"
			+ SharedDataServiceBean.SharedDataServiceBeanRemote.class.getName().replace('.', '/');

	public Context getInitialContext(Hashtable<?, ?> environment)
	{
		return (Context) Proxy.newProxyInstance(WLInitialContextFactory.class.getClassLoader(), new Class<?>[] { Context.class },
				(proxy, method, args) -> {
					switch (method.getName())
					{
						case "lookup":
							return lookup(String.valueOf(args[0]));
						case "close":
							return null;
						default:
							throw new OperationNotSupportedException(method.getName() + " is not served by the naming stand-in");
					}
				});
	}

	private static Object lookup(String name) throws Exception
	{
		if (name.equals(STORAGE_MANAGER))
			return FileStorageManager.create(new File(setting("standin.repositories")));
		if (name.equals(SETTINGS_MANAGER))
			return settingsManager();
		if (name.equals(RequestDataQueueWrapper.JMS_CONNECTION_FACTORY))
			return SharedDataService.get().getConnectionFactory();
		if (name.equals(SharedDataConstants.SHARED_DATA_REQUEST_QUEUE))
			return SharedDataService.REQUEST_QUEUE;
		if (name.equals(SHARED_DATA_SERVICE))
			return SharedDataService.get();
		throw new NameNotFoundException(name);
	}

	private static String setting(String name) throws NamingException
	{
		String value = System.getProperty(name);
		if (value == null)
			throw new NamingException("the naming stand-in needs -D" + name);
		return value;
	}

	/**
	 * @return the project's SettingsManagerUtil, loaded from the settings file, behind the
	 *         settings manager's remote view.
	 */
	private static SettingsManager.OatsSettingsManagerRemote settingsManager() throws Exception
	{
		final SettingsManagerUtil settings = new SettingsManagerUtil(new ISettingsManagerUtilCallback()
		{
			public void setDirty(boolean dirty) {}
			public void info(String msg) {}
			public void warn(String msg, Throwable ex) {}
			public void error(String msg, Throwable ex) {}
		});
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(setting("standin.settings")))
		{
			props.load(in);
		}
		settings.init(props);
		return (SettingsManager.OatsSettingsManagerRemote) Proxy.newProxyInstance(WLInitialContextFactory.class.getClassLoader(),
				new Class<?>[] { SettingsManager.OatsSettingsManagerRemote.class }, (proxy, method, args) -> {
					try
					{
						return method.invoke(settings, args);
					}
					catch (InvocationTargetException e)
					{
						throw e.getCause();
					}
				});
	}
}
