/*
 * Connects over JMX to the domain runtime of the server in the cluster connection settings and
 * collects each JDBC data source that has a given driver property with a given value. The
 * constructor does all the work through getJdbcRuntime. That method parses the cluster URL, logs
 * in with the cluster user name and password, and reads the first server runtime's name. It then
 * walks each data source's resource, driver parameters and property beans. For each match, a
 * DataSourceProperty holding the URL, driver name, pool name and user is added to the list that
 * getList returns; if the URL does not parse, the list stays empty.
 */
package oracle.oats.weblogic;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;

import oracle.oats.core.OatsConfigurationManager;

public class DataSource
{
	private String m_sName;
	private MBeanServerConnection connection;
	private JMXConnector connector;
	private ObjectName service;
	private static final Pattern WEBLOGIC_T3_PATTERN = Pattern
			.compile("([^:]+)://([^:]+):(\\d+)");
	/**
	 * Returned by getList itself, not a copy, so callers share this list.
	 */
	private ArrayList<DataSourceProperty> lDatasource;

	public DataSource(String propertyName, String propertyValue)
			throws Exception
	{
		lDatasource = new ArrayList<DataSourceProperty>();
		try
		{
			getJdbcRuntime(propertyName, propertyValue);
		} finally
		{
			// a failed lookup does not reach the close at its end
			if (connector != null)
				connector.close();
		}
	}

	private void getJdbcRuntime(String propertyName, String propertyValue)
			throws Exception
	{
		// Extract protocol, port, and host name
		final Matcher matcher = WEBLOGIC_T3_PATTERN.matcher(OatsConfigurationManager
				.getInstance().getClusterConnectionSpec().getUrl());
		String protocol = null;
		int port = -1;
		String host = null;

		if (matcher.find())
		{
			protocol = matcher.group(1);
			port = Integer.parseInt(matcher.group(3));
			host = matcher.group(2);
		}

		// Return if protocol is null
		if (protocol == null)
			return;

		// Prepare JMX service URL
		final JMXServiceURL serviceURL = new JMXServiceURL(protocol, host,
				port, SettingsConstants.JNDIROOT + SettingsConstants.MBEAN);

		// Create the domain runtime service name
		service = new ObjectName(SettingsConstants.MBEANSERVICE
				+ SettingsConstants.DOMAINMBEAN);

		// Get connection from WLS
		Hashtable<String, String> h = new Hashtable<String, String>();
		h.put(Context.SECURITY_PRINCIPAL, OatsConfigurationManager.getInstance()
				.getClusterConnectionSpec().getUsername());
		h.put(Context.SECURITY_CREDENTIALS, OatsConfigurationManager
				.getInstance().getClusterConnectionSpec()
				.getPassword());
		h.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES,
				SettingsConstants.POROTOCOLPROVIDER);
		connector = JMXConnectorFactory.connect(serviceURL, h);
		connection = connector.getMBeanServerConnection();

		// Get server runtimes
		ObjectName[] serverRT = (ObjectName[]) connection.getAttribute(service,
				SettingsConstants.SERVICERUNTIMES);
		// Only the first server runtime is read. Its name appears three times in the JDBC service
		// runtime name; for a server named AdminServer the name is
		// com.bea:Name=AdminServer,ServerRuntime=AdminServer,Location=AdminServer,Type=JDBCServiceRuntime.
		String name = (String) connection.getAttribute(serverRT[0],
				SettingsConstants.NAME);

		// Now get JDBCDataSourceRuntimeMBeans
		ObjectName[] appRT = (ObjectName[]) connection.getAttribute(
				new ObjectName(SettingsConstants.COMBEANAME + name + ","
						+ SettingsConstants.SERVICERUNTIME + "=" + name + ","
						+ SettingsConstants.LOCATION + "=" + name + ","
						+ SettingsConstants.JDBCSERVICETYPE),
				SettingsConstants.JDBCDATASOURCERUNTIMEMBEANS);

		ObjectName jdbcSystemResource;
		ObjectName jdbcDataSourceBean;
		ObjectName jdbcDriverParams;
		ObjectName jdbcProperties;
		ObjectName jdbcPropertyBean;
		ObjectName[] jdbcPropertyBeans;
		String jdbcPropertyValue;
		String jdbcPropertyName;
		for (int iCnt = 0; iCnt < appRT.length; iCnt++)
		{
			// Get JDBC DataSource name
			String poolName = (String) connection.getAttribute(appRT[iCnt],
					SettingsConstants.NAME);

			// Get type=JDBCSystemResource
			jdbcSystemResource = new ObjectName(SettingsConstants.COMBEANAME
					+ poolName + "," + SettingsConstants.JDBCSYSTEMRESOURCE);

			// Get JDBCResource
			jdbcDataSourceBean = (ObjectName) getAttribute(
					jdbcSystemResource, SettingsConstants.JDBCRESOURCE);

			// Get JDBCDriverParams
			jdbcDriverParams = (ObjectName) getAttribute(jdbcDataSourceBean,
					SettingsConstants.JDBCDRIVERPARAM);

			// Get Properties
			jdbcProperties = (ObjectName) getAttribute(jdbcDriverParams,
					SettingsConstants.PROPERTIES);

			// Get the property beans
			jdbcPropertyBeans = (ObjectName[]) getAttribute(jdbcProperties,
					SettingsConstants.PROPERTIES);

			// Stays empty when the data source has no user property; if there are several, the
			// last one read is kept.
			String sUser = "";
			// Marks where this data source's matches start in the list, so the loop after the scan
			// sets the user only on those entries.
			int iFirstMatch = lDatasource.size();

			for (int iIndex = 0; iIndex < jdbcPropertyBeans.length; iIndex++)
			{
				jdbcPropertyBean = jdbcPropertyBeans[iIndex];

				jdbcPropertyName = (String) getAttribute(jdbcPropertyBean,
						SettingsConstants.NAME);

				// The property name is compared with "user" ignoring case. When propertyName is
				// also "user", the same bean is handled by both branches.
				if (jdbcPropertyName
						.equalsIgnoreCase(SettingsConstants.DATASOUREUSER))
				{
					sUser = (String) getAttribute(jdbcPropertyBean,
							SettingsConstants.DATASOURCEVALUE);
				}

				if (jdbcPropertyName.equalsIgnoreCase(propertyName))
				{
					jdbcPropertyValue = (String) getAttribute(jdbcPropertyBean,
							SettingsConstants.DATASOURCEVALUE);
					// The value is compared ignoring case. Each matching bean adds its own entry,
					// so two matching properties on one data source give two entries.
					if (jdbcPropertyValue.equalsIgnoreCase(propertyValue))
					{
						DataSourceProperty temp = new DataSourceProperty();
						temp.setUrl((String) getAttribute(jdbcDriverParams,
								SettingsConstants.DATASOURCEURL));
						temp.setService((String) getAttribute(
								jdbcDriverParams,
								SettingsConstants.DATASOURCEDRIVERNAME));
						temp.setName(poolName);
						lDatasource.add(temp);
					}
				}
			}
			// The user property may come before or after the matching one.
			for (int iMatch = iFirstMatch; iMatch < lDatasource.size(); iMatch++)
				lDatasource.get(iMatch).setUserName(sUser);
		}

		// Closes on the normal path; the constructor's finally block closes the connector again
		// afterwards.
		connector.close();
	}

	/**
	 * Valid only while the connector is open, that is, inside getJdbcRuntime.
	 */
	private Object getAttribute(ObjectName objectName, String attributeName)
			throws AttributeNotFoundException, InstanceNotFoundException,
			MBeanException, ReflectionException, IOException
	{
		return connection.getAttribute(objectName, attributeName);
	}

	public ArrayList<DataSourceProperty> getList()
	{
		return lDatasource;
	}

	/**
	 * Prints the pool name of each data source whose SchemaType property is OTM, one per line,
	 * each ending in CRLF.
	 */
	public static void main(String[] args) throws Exception
	{
		DataSource ds = new DataSource(SettingsConstants.SchemaType,
				"OTM");

		ArrayList<DataSourceProperty> props = ds.getList();
		String s = "";
		for (DataSourceProperty prop : props)
		{
			s += prop.getName() + "\r\n";
		}
		System.out.println(s);
	}
}
