/*
 * Holds the string keys used to look up name/value settings, plus the install-relative paths that
 * are computed once, when the class loads. Most keys start with "oracle."; the rest use their own
 * prefixes. The path constants form a chain: the container check sets OATS_RUNNING_IN_CONTAINER,
 * that flag picks the install directory, and the config, data, temp, log and report paths are
 * built from it by string concatenation. Static fields initialise in the order they are written,
 * so each derived path must stay below what it uses. Loading the class also creates the install
 * "tmp" directory on disk if it is missing.
 */
package oracle.oats.core;

import java.io.File;

/**
 * List of constant strings to allow DAS Solutions core to access
 * name/value pairs internally. 
 * 	
 */
public class SettingsConstants {	

	/** Name of our properties file on disk */
	public static final String EMPIRIX_PROPERTIES_FILE = "oracle.properties";  //$NON-NLS-1$
	/**
	 * Uses the same base name with ".default" added, so the two files differ only by that suffix.
	 */
	public static final String EMPIRIX_DEFAULT_PROPERTIES_FILE = "oracle.properties.default";  //$NON-NLS-1$

	/** DAS Solutions version/build info */
	public static final String EMPIRIX_VERSION_BUILD = "oracle.version.build"; //$NON-NLS-1$
	public static final String EMPIRIX_VERSION_COMPLETED = "oracle.version.completed"; //$NON-NLS-1$

	/** Name of our primary install folder */
	public static final String EMPIRIX_INSTALL_FOLDER = "oracle.install.folder"; //$NON-NLS-1$
	public static final String EMPIRIX_ELOAD_COMMAND_LINE = "oracle.load.commandline"; //$NON-NLS-1$

	public static final String EMPIRIX_ROOT_DIR = "oracle.root.dir"; //$NON-NLS-1$
	public static final String EMPIRIX_WORKSPACE_DIR = "oracle.workspace.dir"; //$NON-NLS-1$
	public static final String EMPIRIX_EME_DIR = "oracle.emeinstall.dir"; //$NON-NLS-1$
	public static final String VU_DISPLAY_MAX_DATA_SETTING = "oracle.load.VUDisplay.MaxSessionDataSize"; //$NON-NLS-1$

	/** Session Start/Stop settings */
	public static final String SESSION_STARTSTOP_STARTCONSOLE			= "oracle.load.SessionStartStop.StartConsole"; //$NON-NLS-1$
	public static final String SESSION_STARTSTOP_COLLECTSTATS			= "oracle.load.SessionStartStop.CollectStats"; //$NON-NLS-1$
	public static final String SESSION_STARTSTOP_AUTONAMING				= "oracle.load.SessionStartStop.AutoNaming"; //$NON-NLS-1$
	public static final String SESSION_STARTSTOP_SESSIONPREFIX			= "oracle.load.SessionStartStop.SessionPrefix"; //$NON-NLS-1$
	public static final String SESSION_STARTSTOP_STOPSESSION			= "oracle.load.SessionStartStop.StopSession"; //$NON-NLS-1$
	public static final String SESSION_STARTSTOP_STOPBROWSERCLOSES		= "oracle.load.SessionStartStop.StopSessionBrowserCloses"; //$NON-NLS-1$
	public static final String SESSION_STARTSTOP_TERMINATEALL			= "oracle.load.SessionStartStop.TerminateAll"; //$NON-NLS-1$
	public static final String SESSION_STARTSTOP_STOPONAGENTERROR		= "oracle.load.SessionStartStop.StopOnAgentError"; //$NON-NLS-1$
	public static final String SESSION_STARTSTOP_DROPFAILEDAGENTS		= "oracle.load.SessionStartStop.DropFailedAgents"; //$NON-NLS-1$
	public static final String SESSION_STARTSTOP_REFRESHINTERVAL		= "oracle.load.SessionStartStop.RefreshInterval"; //$NON-NLS-1$
	public static final String SESSION_STARTSTOP_COLLECTIONINTERVAL		= "oracle.load.SessionStartStop.CollectionInterval"; //$NON-NLS-1$
	public static final String SESSION_STARTSTOP_COUNTERREADER_COUNT	= "oracle.load.SessionStartStop.counterReaders.count"; //$NON-NLS-1$
	
	/** Reporting settings */
	public static final String SESSION_REPORTING_GRAPHINTERVAL = "oracle.load.Reporting.GraphInterval"; //$NON-NLS-1$
	public static final String SESSION_REPORTING_VUDISPLAYINTERVAL = "oracle.load.Reporting.VUDisplayInterval"; //$NON-NLS-1$

	/** AutoPilot Simulation Settings */
	public static final String SESSION_AUTOPILOT_START = "oracle.load.AutoPilot.Start"; //$NON-NLS-1$
	public static final String SESSION_AUTOPILOT_START_DELAY_HOUR = "oracle.load.AutoPilot.StartDelayHour"; //$NON-NLS-1$
	public static final String SESSION_AUTOPILOT_START_DELAY_MINUTE = "oracle.load.AutoPilot.StartDelayMinute"; //$NON-NLS-1$
	public static final String SESSION_AUTOPILOT_START_DELAY_SECOND = "oracle.load.AutoPilot.StartDelaySecond"; //$NON-NLS-1$
	public static final String SESSION_AUTOPILOT_START_TIME_HOUR = "oracle.load.AutoPilot.StartTimeHour"; //$NON-NLS-1$
	public static final String SESSION_AUTOPILOT_START_TIME_MINUTE = "oracle.load.AutoPilot.StartTimeMinute"; //$NON-NLS-1$
	public static final String SESSION_AUTOPILOT_START_TIME_SECOND = "oracle.load.AutoPilot.StartTimeSecond"; //$NON-NLS-1$
	public static final String SESSION_AUTOPILOT_START_SYNC = "oracle.load.AutoPilot.SyncStart"; //$NON-NLS-1$
	public static final String SESSION_AUTOPILOT_STOP = "oracle.load.AutoPilot.Stop"; //$NON-NLS-1$
	public static final String SESSION_AUTOPILOT_STOP_ITERATIONS = "oracle.load.AutoPilot.StopIterationNum"; //$NON-NLS-1$
	public static final String SESSION_AUTOPILOT_STOP_DELAY_HOUR = "oracle.load.AutoPilot.StopDelayHour"; //$NON-NLS-1$
	public static final String SESSION_AUTOPILOT_STOP_DELAY_MINUTE = "oracle.load.AutoPilot.StopDelayMinute"; //$NON-NLS-1$
	public static final String SESSION_AUTOPILOT_STOP_DELAY_SECOND = "oracle.load.AutoPilot.StopDelaySecond"; //$NON-NLS-1$
	public static final String SESSION_AUTOPILOT_STOP_TIME_HOUR = "oracle.load.AutoPilot.StopTimeHour"; //$NON-NLS-1$
	public static final String SESSION_AUTOPILOT_STOP_TIME_MINUTE = "oracle.load.AutoPilot.StopTimeMinute"; //$NON-NLS-1$
	public static final String SESSION_AUTOPILOT_STOP_TIME_SECOND = "oracle.load.AutoPilot.StopTimeSecond"; //$NON-NLS-1$
	public static final String SESSION_AUTOPILOT_RAMP_VU = "oracle.load.AutoPilot.RampVU"; //$NON-NLS-1$
	public static final String SESSION_AUTOPILOT_RAMP_VUNUM = "oracle.load.AutoPilot.RampVUNum"; //$NON-NLS-1$
	public static final String SESSION_AUTOPILOT_RAMP_VUPERCENT = "oracle.load.AutoPilot.RampVUPercent"; //$NON-NLS-1$
	public static final String SESSION_AUTOPILOT_RAMP_DELAY = "oracle.load.AutoPilot.RampDelay"; //$NON-NLS-1$
	public static final String SESSION_AUTOPILOT_RAMP_DELAYTIME = "oracle.load.AutoPilot.RampDelayTime"; //$NON-NLS-1$
	public static final String SESSION_AUTOPILOT_RAMP_DELAYITER = "oracle.load.AutoPilot.RampDelayIter"; //$NON-NLS-1$


	/** Timers */
	// Refresh interval for the UI
	public static final String ELOAD_UI_REFRESH_INTERVAL = "oracle.load.Preferences.RefreshInterval"; //$NON-NLS-1$

	// Upper bound for the size of the nonvisual reports directory
	public static final String ELOAD_USER_NONVISREPORT_MAX = "oracle.load.Preferences.nonVisReportMax"; //$NON-NLS-1$

	// Lower bound for the size of the nonvisual reports directory
	public static final String ELOAD_USER_NONVISREPORT_MIN = "oracle.load.Preferences.nonVisReportMin"; //$NON-NLS-1$

	// Java arguments for command-line agent creation
	public static final String ELOAD_AGENT_CREATE_JAVAARGS = "oracle.load.Preferences.Agent.JVMAgrs"; //$NON-NLS-1$

	public static final String ELOAD_VALIDATE_SYSTEM_ADD = "oracle.load.Preferences.validateonsystemadd"; //$NON-NLS-1$

	public static final String ELOAD_VALIDATE_MONITORS = "oracle.load.Preferences.validateMonitors"; //$NON-NLS-1$

	public static final String ELOAD_INCLUDE_THINK_TIME = "oracle.load.Preferences.includethinktime"; //$NON-NLS-1$

	public static final String ELOAD_MAX_DATA_SERIES		= "oracle.load.Preferences.maxdataseries"; //$NON-NLS-1$
	public static final String ELOAD_MAX_DATA_POINTS		= "oracle.load.Preferences.maxdatapoints"; //$NON-NLS-1$
	public static final String ELOAD_CLEAR_BEFORE_DISPLAY_DEFAULT 	= "oracle.load.Preferences.clearBeforeDefault"; //$NON-NLS-1$
	public static final String ELOAD_MAX_MAX_DATA_SERIES	= "oracle.load.Preferences.maxmaxdataseries"; //$NON-NLS-1$
	
	/** Max number of users allowed in a group */
	public static final String ELOAD_VUGRID_MAX				= "oracle.load.Preferences.vuGridMax"; //$NON-NLS-1$
	public static final String ELOAD_VUDISPLAYGRID_MAX		= "oracle.load.Preferences.vuDisplayGridMax"; //$NON-NLS-1$
	
	/** Restart listener to network change */
	public static final String ELOAD_NETWORK_RESTARTONCHANGE	= "oracle.network.restartonchange";
	/** Wait time to get the restart listener */
	public static final String ELOAD_NETWORK_WAITTIME			= "oracle.network.waittime";	
	

	public static final String ELOAD_DATABANK_TIMEOUT = "oracle.databank.timeout";  //$NON-NLS-1$

	// Agent operation timeouts
	public static final String ELOAD_AGENT_TIMEOUT_DEFAULT = "oracle.load.agent.timeout.default";  //$NON-NLS-1$ // default

	/**
	 * This key and the ones after it share the "oracle.load.agent.timeout." prefix with the
	 * default key above and differ only in the last part, for example "create" here against
	 * "default".
	 */
	public static final String ELOAD_AGENT_TIMEOUT_CREATE = "oracle.load.agent.timeout.create";  //$NON-NLS-1$ // action
	public static final String ELOAD_AGENT_TIMEOUT_TERMINATE = "oracle.load.agent.timeout.terminate"; //$NON-NLS-1$
	public static final String ELOAD_AGENT_TIMEOUT_INITIIALIZE = "oracle.load.agent.timeout.initialize"; //$NON-NLS-1$
	public static final String ELOAD_AGENT_TIMEOUT_ASSIGNTOSESS = "oracle.load.agent.timeout.assignToSession"; //$NON-NLS-1$
	public static final String ELOAD_AGENT_TIMEOUT_STARTUSERS = "oracle.load.agent.timeout.startUsers"; //$NON-NLS-1$
	public static final String ELOAD_AGENT_TIMEOUT_RUNCONTROL = "oracle.load.agent.timeout.runControl"; //$NON-NLS-1$
	public static final String ELOAD_AGENT_TIMEOUT_UNINITIALIZE = "oracle.load.agent.timeout.unitialize"; //$NON-NLS-1$

	// Number of contents to get for each round trip from Controller for databanks
	public static final String DATABANK_FETCH_DEFAULT = "oracle.load.databanking.FetchCount"; //$NON-NLS-1$

	// Usage type for databanking
	public static final String DATABANK_USAGE_DEFAULT = "oracle.load.databanking.Usage"; //$NON-NLS-1$

	// Content buffer size for databanking
	public static final String DATABANK_CONTENTBUFFERSIZE = "oracle.load.databanking.contentbuffersize"; //$NON-NLS-1$

	/** Default transform type for XSL */
	public static final String ELOAD_REPORTS_XLTYPE				= "oracle.load.reports.xltype"; //$NON-NLS-1$

	/** Various port settings */
	public static final String EMPIRIX_PORT_HTTP = "oracle.port.http"; //$NON-NLS-1$
	public static final String EMPIRIX_PORT_EMPSTART = "oracle.port.empstart"; //$NON-NLS-1$
	public static final String EMPIRIX_PORT_JNDI = "oracle.port.jndi"; //$NON-NLS-1$

	/** Command to restart Jboss server */
	public static final String EMPIRIX_JBOSS_RESTART_COMMAND = "oracle.jboss.restartcommand"; //$NON-NLS-1$

	/**
	 * The value has no trailing dot, so any key built by adding to this namespace must supply its
	 * own separator.
	 */
	public static final String PROFILE_SETTINGS_NAMESPACE		= "oracle.load.profile"; //$NON-NLS-1$

  /** Timeout when waiting for server side stats to become available */
  public static final String SERVER_STATS_TIMEOUT = "oracle.load.ServerStats.StartupTimeout"; //$NON-NLS-1$

  public static final String EMPIRIX_JMS_PERSISTENCE = "oracle.jms.persistence"; //$NON-NLS-1$

  public static final String EMPIRIX_OVERRIDE_TIMEOUTS = "oracle.override.timeouts"; //$NON-NLS-1$

  public static final String EMPIRIX_IP_LOCALIP              = "oracle.ip.localip"; //$NON-NLS-1$

  public static final String HOSTNAME_RESOLVER_TIMEOUT       = "oracle.hostnameresolver.timeout"; //$NON-NLS-1$

  public static final String DATACOLLECTOR_STARTUP_TIMEOUT   = "oracle.datacollector.startup.timeout"; //$NON-NLS-1$

  /**
   * "oracle.agent" is also the start of EMPIRIX_AGENT_DIR on the next line, so a prefix match on
   * this base also matches that key.
   */
  public static final String EMPIRIX_AGENT_BASE              = "oracle.agent"; //$NON-NLS-1$
  public static final String EMPIRIX_AGENT_DIR               = "oracle.agent.dir"; //$NON-NLS-1$
  public static final String EMPIRIX_IGNORECHECKSUM          = "oracle.ignoreChecksum"; //$NON-NLS-1$

  public static final String EMPIRIX_PROCESSRUNNER_TYPE      = "oracle.processrunner.type"; //$NON-NLS-1$

  public static final String EMPIRIX_CLIENT_TYPE             = "oracle.client.type";       //$NON-NLS-1$
  public static final String EMPIRIX_CLIENT_LOGFILE          = "oracle.client.logfile";    //$NON-NLS-1$
  public static final String EMPIRIX_CLIENT_LOGLEVEL         = "oracle.client.logLevel";   //$NON-NLS-1$
  
  public static final String EMPIRIX_JVM_MAXMEMORYOFFSET	= "oracle.jvm.maxMemoryOffset"; //$NON-NLS-1$
  
  
  /**
   * Unlike the other base keys, this one ends with a dot, so callers append only the suffix, for
   * example "oracle.load.dataSource." + "name".
   */
  public static final String EMPIRIX_ELOAD_DATASOURCE_BASE	 = "oracle.load.dataSource."; //$NON-NLS-1$
  
  /**
   * This base has no trailing dot, unlike the data source base above, so appending a suffix
   * directly would run the two words together.
   */
  public static final String EMPIRIX_ELOAD_SYSTEM_BASE      = "oracle.load.system"; //$NON-NLS-1$

  public static final String EMPIRIX_ELOAD_DOWNLOAD         = "oracle.load.download";
  
  // Repository filter types
  public static final String REPOSITORY_FILTER_SCRIPTS_ONLY = "0"; //$NON-NLS-1$
  /**
   * These two are stored values, not setting names: "0" and "1" tell the filter types apart, so a
   * setting read as a string must be compared to them as a string.
   */
  public static final String REPOSITORY_FILTER_SCRIPTS_AND_DIRS = "1"; //$NON-NLS-1$

  // Delete the chart image.
  public static final String REPORT_TEMPLATE_DELETE_IMAGE = "oracle.load.SessionStartStop.DeleteImage"; //$NON-NLS-1$
  
  // Preserve variables after iteration, if multiple iterations are needed. 
  public static final String ORACLE_PRESERVE_VARIABLES_AFTER_ITERATION = "PreserveVariables"; //$NON-NLS-1$
  
  	/**
   	 * Configuration setting keys
   	 */
  //Common
    public static final String OATS_CONFIG_VERSION = "oracle.oats.config.version"; //$NON-NLS-1$
    /**
     * These entries only name the cluster, agent and admin URL and credential settings; the
     * values, including passwords, come from whatever store is queried with these keys.
     */
    public static final String OATS_CLUSTER_URL = "oracle.oats.cluster.url"; //$NON-NLS-1$
    public static final String OATS_CLUSTER_USERNAME = "oracle.oats.cluster.username"; //$NON-NLS-1$
    public static final String OATS_CLUSTER_PASSWORD = "oracle.oats.cluster.password"; //$NON-NLS-1$
    public static final String OATS_CLUSTER_AGENT_USERNAME = "oracle.oats.cluster.agent.username"; //$NON-NLS-1$
    public static final String OATS_CLUSTER_AGENT_PASSWORD = "oracle.oats.cluster.agent.password"; //$NON-NLS-1$
    public static final String OATS_ADMIN_URL = "oracle.oats.admin.url"; //$NON-NLS-1$
    public static final String OATS_ADMIN_USERNAME = "oracle.oats.admin.username"; //$NON-NLS-1$
    public static final String OATS_ADMIN_PASSWORD = "oracle.oats.admin.password"; //$NON-NLS-1$
    public static final String OATS_HTTP_URL = "oracle.oats.http.url"; //$NON-NLS-1$
    public static final String OATS_SECURITY_KEYSTORE_INFO="oracle.oats.security.keystore.info"; //$NON-NLS-1$
  	//OpenScript
    public static final String OATS_OPENSCRIPT_OLT_MODULES = "olt.openscript.modules"; //$NON-NLS-1$
    /**
     * The OpenScript module keys begin with "olt." and "otm." rather than "oracle.", so a search
     * by the "oracle." prefix will not find them.
     */
    public static final String OATS_OPENSCRIPT_OTM_MODULES = "otm.openscript.modules"; //$NON-NLS-1$
    
    //End Common
    
	/**
	 * Common default configuration directories, allowing for automatic determination of underlying framework
	 */
	public static final boolean OATS_RUNNING_IN_CONTAINER = getRunningInContainer();
	
	/**
	 * getOATSInstallDir reads OATS_RUNNING_IN_CONTAINER, so that constant must be declared above
	 * this one. The read goes through a method, so the compiler would not object if the order
	 * changed; the flag would then still hold false and the container branch would never be taken
	 * here.
	 */
	public static final String OATS_INSTALL_DIR = getOATSInstallDir();	
	/**
	 * Plain concatenation keeps any ".." from the install directory. For example, a container with
	 * user.dir "/srv/app" gives "/srv/app/../config" on Unix.
	 */
	public static final String OATS_CONFIG_DIR = OATS_INSTALL_DIR + File.separator + "config";		//$NON-NLS-1$
	public static final String OATS_DATA_DIR = OATS_INSTALL_DIR + File.separator + "data";			//$NON-NLS-1$
	public static final String OATS_DATA_COLLECTOR_DIR = OATS_INSTALL_DIR + File.separator + "DataCollector"; //$NON-NLS-1$ 
  
  public static final String OATS_CONFIG_FILEBASE = "oats-config.xml"; //$NON-NLS-1$
  /**
   * Fields such as this one name the earlier constant directly, so moving it above OATS_CONFIG_DIR
   * is rejected by the compiler as an illegal forward reference.
   */
  public static final String OATS_CONFIG_FILE = OATS_CONFIG_DIR + File.separator + OATS_CONFIG_FILEBASE;
  public static final String OATS_KEYSTORE_FILEBASE = "oats.keystore"; //$NON-NLS-1$
  public static final String OATS_KEYSTORE_FILE = OATS_CONFIG_DIR + File.separator + OATS_KEYSTORE_FILEBASE;
  
  
  
  public static final String OATS_OPENSCRIPT_MODULES_FILEBASE = "openscript_modules.properties"; //$NON-NLS-1$
  public static final String OATS_OPENSCRIPT_MODULES_OTM_FILEBASE = "openscript_modules_otm.properties"; //$NON-NLS-1$
  public static final String OATS_OPENSCRIPT_JAAS_FILEBASE = "openscript_jaas.conf"; //$NON-NLS-1$
  public static final String OATS_OPENSCRIPT_KERBEROS_FILEBASE = "openscript_krb5.conf"; //$NON-NLS-1$
  public static final String OATS_OPENSCRIPT_JAAS_FILE = OATS_CONFIG_DIR + File.separator + OATS_OPENSCRIPT_JAAS_FILEBASE; 
  public static final String OATS_OPENSCRIPT_KERBEROS_FILE = OATS_CONFIG_DIR + File.separator + OATS_OPENSCRIPT_KERBEROS_FILEBASE;
  public static final String OATS_OPENSCRIPT_MODULES_FILE = OATS_CONFIG_DIR + File.separator + OATS_OPENSCRIPT_MODULES_FILEBASE;
  public static final String OATS_OPENSCRIPT_MODULES_OTM_FILE = OATS_CONFIG_DIR + File.separator + OATS_OPENSCRIPT_MODULES_OTM_FILEBASE;
  public static final String OATS_LDAP_PROPERTIES_FILEBASE = "ldap.properties"; //$NON-NLS-1$
  public static final String OATS_LDAP_PROPERTIES_FILE = OATS_CONFIG_DIR + File.separator + OATS_LDAP_PROPERTIES_FILEBASE;
  /**
   * This folder and the serverstats folder below sit under the config directory, so they move with
   * the install directory.
   */
  public static final String OATS_CONFIG_CORDA_DIR = OATS_CONFIG_DIR + File.separator + "corda"; //$NON-NLS-1$
  
  
  
  
	/**
	 * The agent config, discovery config and MIB paths further down are built from this folder, so
	 * it has to come before them.
	 */
	public static final String OATS_CONFIG_DS_DIR = OATS_CONFIG_DIR + File.separator + "serverstats";	//$NON-NLS-1$
  public static final String OATS_OTM_DIR = OATS_INSTALL_DIR + File.separator + "OTM"; //$NON-NLS-1$
	
	/**
	 * Uses separatorChar, not separator; both add the same text when concatenated. On Unix this
	 * gives "<install>/data/olt/reports".
	 */
	public static final String OLT_REPORT_FILEBASE = OATS_DATA_DIR + File.separatorChar + "olt" + File.separatorChar + "reports";
  
	/**
	 * getOATSTempDir reads OATS_INSTALL_DIR through a method, so the compiler cannot catch a
	 * reordering. If this field were moved above that constant, the path would start with the text
	 * "null" and a relative "null/tmp" directory would be created.
	 */
	public static final String OATS_TEMP_DIR = getOATSTempDir();
	/**
	 * Lives under the temp directory, not the data directory, so on Unix it is
	 * "<install>/tmp/reports".
	 */
	public static final String OATS_TEMP_REPORTS_DIR = OATS_TEMP_DIR + File.separatorChar + "reports"; //$NON-NLS-1$
  
	/* Directory for OFT License files OATS Data*/
	public static final String OATS_OFT_DIR = OATS_INSTALL_DIR + File.separator + "OFT"; //$NON-NLS-1$
	public static final String OATS_OFT_LICENSES_DIR = OATS_OFT_DIR + File.separator + "Licenses";		 	//$NON-NLS-1$
	public static final String OATS_AGENT_MANAGER_DIR = OATS_INSTALL_DIR + File.separator + "agentmanager";	//$NON-NLS-1$
	public static final String OATS_AGENT_DIR = OATS_INSTALL_DIR + File.separator + "agent";			//$NON-NLS-1$
	public static final String OATS_LOG_DIR = OATS_INSTALL_DIR + File.separator + "logs";				//$NON-NLS-1$
	/**
	 * Resolves to "<install>/config/serverstats/metricDefinitions/agents.xml" on Unix; the
	 * discovery file on the next line sits in the same folder.
	 */
	public static final String OATS_AGENT_CONFIG = OATS_CONFIG_DS_DIR + File.separator + "metricDefinitions" + File.separator + "agents.xml";			 //$NON-NLS-1$
	public static final String OATS_DISCOVERY_CONFIG = OATS_CONFIG_DS_DIR + File.separator + "metricDefinitions" + File.separator + "discovery.xml";			 //$NON-NLS-1$
	/**
	 * This "agents" file is a properties file under the DataCollector folder, not the agents.xml
	 * file under the config folder.
	 */
	public static final String OATS_DC_PROPERTIES = OATS_DATA_COLLECTOR_DIR + File.separator + "properties" + File.separator + "agents.properties";
	public static final String OATS_MIB_PATH = OATS_CONFIG_DS_DIR + File.separator + "mibs";			 //$NON-NLS-1$
  
	public static final String CHART_FILE_NAME = "report_teamplte_chart";
  
	public static final String IMAGE_DIRECTORY = "html-image-dir";
  
	public static final String IMAGE_BASE_URI = "html-image-base-uri";
	public static final String CHART_XSL_FILENAME = "report_template_xsl.xsl";
	/**
	 * Joins the OLT report folder and the XSL file name, giving
	 * "<install>/data/olt/reports/report_template_xsl.xsl" on Unix.
	 */
	public static final String CHART_XSL_FILE = OLT_REPORT_FILEBASE + File.separatorChar + CHART_XSL_FILENAME;
	/**
	 * Group 1 captures the src value of an img tag, quoted with ' or ". For example, <img
	 * class="c" src="a/b.png"/> gives "a/b.png". The greedy [^>]+ backtracks to the last "src=" in
	 * the tag, so <img src="a" data-src="b"> gives "b". With default Pattern flags, uppercase IMG
	 * or SRC does not match.
	 */
	public static final String IMG_SRC_REG = "<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>";
	/**
	 * The report template folder is nested in the temp reports folder, giving
	 * "<install>/tmp/reports/reportstemplate" on Unix.
	 */
	public static final String OATS_REPORT_TEMPLATE_DIR = OATS_TEMP_REPORTS_DIR + File.separatorChar + "reportstemplate";
	
	
	/**
	 * The three markers use different styles (all lowercase, camel case, underscore). They are
	 * plain strings, so any text meant to match them must use these exact spellings.
	 */
	public static final String SERIES_PLACEHOLDER = "placeholderfordataseries";
	public static final String GRAPHSERIES_PLACEHOLDER = "GraphTagPlaceHolder";
	public static final String LABLE_PLACEHOLDER = "LabelTag_PlaceHolder";
  
  	/**
  	 * Returns true only when java.naming.factory.initial starts with "weblogic" (case-sensitive)
  	 * and at least one of weblogic.home, wls.home or weblogic.management.startmode is set. For
  	 * example, factory "weblogic.jndi.WLInitialContextFactory" with wls.home set gives true, and
  	 * the same factory with none of the three gives false. If the factory property is unset, the
  	 * check stops early and returns false.
  	 */
  	public static final  boolean getRunningInContainer() {
		String JNDI_INITIAL_CONTEXT = System.getProperty("java.naming.factory.initial");
		if ((JNDI_INITIAL_CONTEXT != null) && JNDI_INITIAL_CONTEXT.startsWith("weblogic") &&
				((System.getProperty("weblogic.home") != null) || (System.getProperty("wls.home") != null) || (System.getProperty("weblogic.management.startmode") != null))) {
			return true;
		}
		return false;
	}

	/*
	 * Returns the root for OATS configuration
	 */
	public static final String getOATSDomainDir() {		
		// Unlike the constants, this is rebuilt from the system properties on every call, so it
		// can differ from OATS_INSTALL_DIR plus "oats" if oats.home changes after the class loads.
		return getOATSInstallDir() + File.separator + "oats"; //user.dir/.. if running in a container
	}
  
	/**
	 * Return the base directory of the OATS install directory
	 *
	 */
	public static final String getOATSInstallDir() {
		// Tests the constant fixed at class load, not a fresh getRunningInContainer call, so
		// changing properties later does not switch the branch.
		if (OATS_RUNNING_IN_CONTAINER) {
			// Takes the parent of the working directory by adding a literal ".." with no
			// normalising, for example "/srv/app/..".
			return System.getProperty("user.dir") + File.separator + ".."; //user.dir running in a container
		} else {
			
			
			// oats.home, when set, is returned as given, with no trailing separator added and no
			// check that it exists. Without it, the path goes two levels above java.home:
			// "/a/b/c/jre" gives "/a/b/c/jre/../..", which resolves to "/a/b".
			if (System.getProperty("oats.home") != null)
				return System.getProperty("oats.home");
			else
				return System.getProperty("java.home") + File.separator + "..".concat(File.separator) + "..";
		}
	}
  
	/**
	 * Builds "<install>/tmp" from the constant and creates it, with any missing parents, when
	 * absent; the result of mkdirs is ignored, so the path is returned even if creation fails.
	 * exists() is also true for a plain file, and in that case nothing is created.
	 */
	public static String getOATSTempDir() {
		String sDir = OATS_INSTALL_DIR + File.separatorChar + "tmp";
		File oats_temp_dir = new File(sDir);
		if (!oats_temp_dir.exists()) {
			oats_temp_dir.mkdirs();
		}
		return sDir;
	}
  
}
