/*
 * STAND-IN for the application server's JMX client over protocol t3 (provider package
 * weblogic.management.remote), which these machines lack. Not part of the library: compiled for
 * the tests and the run commands only. A connection reaches an in-process MBean server holding
 * the domain runtime, server runtime, JDBC service runtime and JDBC system resource beans with the
 * attributes oracle.oats.weblogic.DataSource reads, built from the data-sources file that the
 * system property standin.datasources names, a properties file:
 *   datasources=<name>,<name>...
 *   <name>.url=<jdbc url>   <name>.driver=<driver class>
 *   <name>.properties=<property>,<property>...   (in the order the server lists them)
 *   <name>.property.<property>=<value>
 * While the shared-data stand-in's JMS broker runs, each of its queues and topics has a JMS
 * destination runtime bean, whose MessagesCurrentCount the broker gives when it is read.
 */
package weblogic.management.remote.t3;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Supplier;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorProvider;
import javax.management.remote.JMXServiceURL;

import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQDestination;

import standin.SharedDataService;

/**
 * Gives, for every connector asked for, a new in-process MBean server filled by createServer with
 * read-only Bean objects, whose attributes register takes as name, value pairs. The service URL
 * and environment are ignored and connect and close do nothing, unlike the application server's t3
 * provider, which connects to the server the URL names. Data-source beans exist only when
 * standin.datasources is set, and queue counts are read from the broker each time they are asked
 * for.
 */
public class ClientProvider implements JMXConnectorProvider
{
	private static final String SERVER = "AdminServer";
	private static final String DESCRIPTOR = "com.bea:Name=%s,Type=weblogic.j2ee.descriptor.wl.%s";

	public JMXConnector newJMXConnector(JMXServiceURL serviceURL, Map<String, ?> environment) throws IOException
	{
		// The server is built when the connector is made, not on connect, so a destination the
		// broker creates afterwards shows only in a later connector.
		final MBeanServer server = createServer();
		return (JMXConnector) Proxy.newProxyInstance(ClientProvider.class.getClassLoader(), new Class<?>[] { JMXConnector.class },
				(proxy, method, args) -> {
					switch (method.getName())
					{
						case "getMBeanServerConnection":
							return server;
						case "getConnectionId":
							return "standin-" + System.identityHashCode(server);
						default: // connect, close, listeners: nothing to do in-process
							return null;
					}
				});
	}

	private static MBeanServer createServer() throws IOException
	{
		try
		{
			MBeanServer server = MBeanServerFactory.newMBeanServer();
			Properties file = new Properties();
			String path = System.getProperty("standin.datasources");
			if (path != null)
				try (InputStream in = new FileInputStream(path))
				{
					file.load(in);
				}
			List<ObjectName> runtimes = new ArrayList<ObjectName>();
			for (String name : file.getProperty("datasources", "").split(","))
			{
				name = name.trim();
				if (name.isEmpty())
					continue;
				ObjectName runtime = register(server, "com.bea:Name=" + name + ",Type=JDBCDataSourceRuntime", "Name", name);
				runtimes.add(runtime);
				List<ObjectName> properties = new ArrayList<ObjectName>();
				for (String property : file.getProperty(name + ".properties", "").split(","))
					if (!property.trim().isEmpty())
						properties.add(register(server, "com.bea:Name=" + property.trim() + ",Parent=" + name
								+ ",Type=weblogic.j2ee.descriptor.wl.JDBCPropertyBean", "Name", property.trim(), "Value",
								file.getProperty(name + ".property." + property.trim())));
				ObjectName propertiesBean = register(server, String.format(DESCRIPTOR, name, "JDBCPropertiesBean"), "Properties",
						properties.toArray(new ObjectName[0]));
				ObjectName driverParams = register(server, String.format(DESCRIPTOR, name, "JDBCDriverParamsBean"), "Url",
						file.getProperty(name + ".url"), "DriverName", file.getProperty(name + ".driver"), "Properties", propertiesBean);
				ObjectName resource = register(server, String.format(DESCRIPTOR, name, "JDBCDataSourceBean"), "JDBCDriverParams",
						driverParams);
				register(server, "com.bea:Name=" + name + ",Type=JDBCSystemResource", "JDBCResource", resource);
			}
			register(server, "com.bea:Name=" + SERVER + ",ServerRuntime=" + SERVER + ",Location=" + SERVER + ",Type=JDBCServiceRuntime",
					"JDBCDataSourceRuntimeMBeans", runtimes.toArray(new ObjectName[0]));
			registerDestinations(server);
			ObjectName serverRuntime = register(server, "com.bea:Name=" + SERVER + ",Type=ServerRuntime", "Name", SERVER);
			register(server, "com.bea:Name=DomainRuntimeService,Type=weblogic.management.mbeanservers.domainruntime.DomainRuntimeServiceMBean",
					"ServerRuntimes", new ObjectName[] { serverRuntime });
			return server;
		}
		catch (IOException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new IOException(e);
		}
	}

	private static void registerDestinations(MBeanServer server) throws Exception
	{
		final BrokerService broker = SharedDataService.runningBroker();
		if (broker == null)
			return;
		for (final ActiveMQDestination destination : broker.getBroker().getDestinations())
		{
			if (destination.isTemporary() || destination.getPhysicalName().startsWith("ActiveMQ."))
				continue;
			String type = destination.isQueue() ? "Queue" : "Topic";
			Bean bean = new Bean();
			bean.m_attributes.put("Name", destination::getPhysicalName);
			bean.m_attributes.put("DestinationType", () -> type);
			bean.m_attributes.put("MessagesCurrentCount", () -> {
				try
				{
					return broker.getDestination(destination).getDestinationStatistics().getMessages().getCount();
				}
				catch (Exception e)
				{
					throw new IllegalStateException(e);
				}
			});
			server.registerMBean(bean, new ObjectName("com.bea:Name=" + destination.getPhysicalName()
					+ ",Type=JMSDestinationRuntime,DestinationType=" + type));
		}
	}

	/**
	 * Registers a bean with fixed attributes: name, value, name, value...
	 */
	static ObjectName register(MBeanServer server, String name, Object... attributes) throws Exception
	{
		Bean bean = new Bean();
		for (int i = 0; i < attributes.length; i += 2)
		{
			final Object value = attributes[i + 1];
			bean.m_attributes.put((String) attributes[i], () -> value);
		}
		return server.registerMBean(bean, new ObjectName(name)).getObjectName();
	}

	/** A read-only bean whose attributes are computed when they are read. */
	static class Bean implements DynamicMBean
	{
		final Map<String, Supplier<Object>> m_attributes = new HashMap<String, Supplier<Object>>();

		public Object getAttribute(String attribute) throws AttributeNotFoundException
		{
			Supplier<Object> value = m_attributes.get(attribute);
			if (value == null)
				throw new AttributeNotFoundException(attribute);
			return value.get();
		}

		public AttributeList getAttributes(String[] attributes)
		{
			AttributeList list = new AttributeList();
			for (String attribute : attributes)
				if (m_attributes.containsKey(attribute))
					list.add(new Attribute(attribute, m_attributes.get(attribute).get()));
			return list;
		}

		public void setAttribute(Attribute attribute)
		{
			throw new UnsupportedOperationException("read-only");
		}

		public AttributeList setAttributes(AttributeList attributes)
		{
			throw new UnsupportedOperationException("read-only");
		}

		public Object invoke(String actionName, Object[] params, String[] signature)
		{
			throw new UnsupportedOperationException(actionName);
		}

		public MBeanInfo getMBeanInfo()
		{
			List<MBeanAttributeInfo> infos = new ArrayList<MBeanAttributeInfo>();
			for (String attribute : m_attributes.keySet())
				infos.add(new MBeanAttributeInfo(attribute, Object.class.getName(), attribute, true, false, false));
			return new MBeanInfo(Bean.class.getName(), "stand-in bean", infos.toArray(new MBeanAttributeInfo[0]), null, null, null);
		}
	}
}
