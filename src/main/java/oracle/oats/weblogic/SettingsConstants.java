/*
 * Gathers the strings that DataSource joins into JMX paths, MBean object names and attribute
 * names. JNDIROOT followed by MBEAN forms the service URL path, and MBEANSERVICE followed by
 * DOMAINMBEAN forms the domain runtime service name. COMBEANAME starts names built around a server
 * or pool name. Attribute names are passed to the server exactly as written here, while property
 * names such as the user property are compared ignoring case.
 */
package oracle.oats.weblogic;

public class SettingsConstants
{
	public static final String DEFAULT_OTM_USERNAME = "OTM";
	public static final String OLT_PROPS_USER = "user";

	public static final String JNDIROOT = "/jndi/";
	public static final String MBEAN = "weblogic.management.mbeanservers.domainruntime";
	public static final String MBEANSERVICE = "com.bea:Name=DomainRuntimeService,Type=weblogic.management.mbeanservers.domainruntime.";
	public static final String DOMAINMBEAN = "DomainRuntimeServiceMBean";
	public static final String POROTOCOLPROVIDER = "weblogic.management.remote";
	public static final String SERVICERUNTIMES = "ServerRuntimes";
	public static final String SERVICERUNTIME = "ServerRuntime";
	public static final String COMBEANAME = "com.bea:Name=";
	public static final String LOCATION = "Location";
	public static final String JDBCSERVICETYPE = "Type=JDBCServiceRuntime";
	public static final String NAME = "Name";
	public static final String SchemaType = "SchemaType";
	public static final String PROPERTIES = "Properties";
	public static final String JDBCDATASOURCERUNTIMEMBEANS = "JDBCDataSourceRuntimeMBeans";
	public static final String JDBCSYSTEMRESOURCE = "Type=JDBCSystemResource";
	public static final String JDBCRESOURCE = "JDBCResource";
	public static final String JDBCDRIVERPARAM = "JDBCDriverParams";
	public static final String DATASOURCEVALUE = "Value";
	public static final String DATASOURCEURL = "Url";
	public static final String DATASOURCEDRIVERNAME = "DriverName";
	public static final String DATASOURCEPASSWORD = "Password";
	public static final String DATASOUREUSER = "user";
}
