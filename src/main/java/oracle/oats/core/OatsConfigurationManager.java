/*
 * Reads an XML properties file into a string map, then builds the cluster, cluster-agent, admin
 * and HTTP connection specs from it, decrypting their passwords in place, and loads two module
 * lists from a second properties file. Construction never throws: any failure is kept in
 * initializationError, and getInstance rethrows it wrapped on every call. Warnings gathered while
 * building the shared instance are printed once. main is a command-line initializer that creates
 * the keystore or encrypts plain-text passwords, then writes the map back to the file.
 */
package oracle.oats.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.InvalidPropertiesFormatException;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicBoolean;

public final class OatsConfigurationManager {
	/**
	 * Built when the class loads through the private constructor, so a missing or bad config file
	 * surfaces only when getInstance is called.
	 */
	private static final OatsConfigurationManager SINGLETON = new OatsConfigurationManager();

	/**
	 * Obtains the singleton of the class.
	 */
	public static final OatsConfigurationManager getInstance() throws OatsConfigurationError {
		// initializationError is set at most once, during construction, so after a failed load
		// every call fails with the same cause.
		if (SINGLETON.initializationError != null) {
			throw new OatsConfigurationError(SINGLETON.initializationError);
		}
		// compareAndSet lets only the first caller print the warnings, even when several threads
		// call at once.
		if(SINGLETON.warningsDisplayed.compareAndSet(false, true))
			for (String warning : SINGLETON.warnings) {
				System.err.println(new StringBuilder("OATS Configuration Manager WARNING: ").append(warning).toString());
			}

		return SINGLETON;
	}
	
	public static final void loadVersionInformation() throws IOException{
			// Every key in version.properties becomes a JVM system property, not only the two
			// normalized below.
			FileInputStream fis = new FileInputStream(new StringBuilder().append(SettingsConstants.OATS_CONFIG_DIR).append(File.separator).append("version.properties").toString());
			try {
				System.getProperties().load(fis);
				// A missing build or completion value is replaced by a fixed default, and a
				// present one is trimmed.
				System.setProperty(SettingsConstants.EMPIRIX_VERSION_BUILD,System.getProperty(SettingsConstants.EMPIRIX_VERSION_BUILD) == null?"0.0.0.0.0":System.getProperty(SettingsConstants.EMPIRIX_VERSION_BUILD).trim());
				System.setProperty(SettingsConstants.EMPIRIX_VERSION_COMPLETED,System.getProperty(SettingsConstants.EMPIRIX_VERSION_COMPLETED) == null?"01/01/2010 12:00:00AM":System.getProperty(SettingsConstants.EMPIRIX_VERSION_COMPLETED).trim());
			}finally{
				fis.close();
			}
	}

	/**
	 * Entry point for the initialization of the configuration file.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {

		// Exit codes: -1 for too few arguments, -5 when the config file fails to load, -3 when
		// setting or encrypting passwords fails, -4 when saving fails, -2 on any other encryption
		// error, and 0 on success.
		if (args.length < 1) {
			System.out.println("Invalid number of arguments for OatsConfigurationManager");
			usage();
			System.exit(-1);
		}

		String rootpath = args[0];
		String configFolder = new StringBuilder(rootpath).append(File.separator).append("config").toString();
		String configFilename = new StringBuilder(configFolder).append(File.separator).append(SettingsConstants.OATS_CONFIG_FILEBASE).toString();
		String keystoreFilename = new StringBuilder(configFolder).append(File.separatorChar).append(SettingsConstants.OATS_KEYSTORE_FILEBASE).toString();
		// loadOnly is true, so only the file is read; no connection specs are built, and missing
		// cluster settings can't stop this tool.
		OatsConfigurationManager mgr = new OatsConfigurationManager(configFilename, true, false);

		try {
			if (mgr.initializationError != null) {
				System.err.println(mgr.initializationError);
				System.exit(-5);
			}
			String keyStoreKey = mgr.getSetting(SettingsConstants.OATS_SECURITY_KEYSTORE_INFO);
			OatsEncryption oatsEncryption = new OatsEncryption(mgr, keystoreFilename);
			// A new keystore is made when the keystore setting is missing or empty or the keystore
			// file is absent; only then are both passwords required as arguments 1 and 2.
			if (keyStoreKey == null || "".equals(keyStoreKey) || !new File(keystoreFilename).exists()) {
				if (args.length < 3) {
					System.out.println("Invalid number of arguments for OatsConfigurationManager");
					usage();
					System.exit(-1);
				}
				String wlsSuperuserPassword = args[1];
				String wlsAgentUserPassword = args[2];

				System.out.println("Creating OATS Secure Keystore...");

				// The keystore password comes from the superuser password, and it is set before
				// either user password is encrypted.
				oatsEncryption.setEncryptionPassword(keystoreFilename, wlsSuperuserPassword);

				try {
					oatsEncryption.setEncryptedWlsSuperUserPasswords(wlsSuperuserPassword);
					oatsEncryption.setEncryptedWlsAgentUserPassword(wlsAgentUserPassword);
				} catch (OatsEncryptionException e) {
					System.err.println(new StringBuilder("Error setting new passwords: ").append(e).toString());
					System.exit(-3);
					return;
				}
			} else {
				System.err.println("WARNING: OATS Secure Keystore is already initialized and will not be touched!");
				System.err.println("         Plain-text passwords will be encrypted.");
				try {
					// An existing keystore is left in place; only values still stored as plain
					// text are encrypted.
					oatsEncryption.encryptPasswordsIfNeeded();
				} catch (OatsEncryptionException e) {
					System.err.println(new StringBuilder("Error encrypting passwords: ").append(e).toString());
					System.exit(-3);
					return;
				}
			}
			// The settings are written back to the same file they were read from.
			if (!mgr.store(configFilename)) {
				System.out.println("Error updating Oats Configuration");
				System.exit(-4);
			}
			System.out.println("Successfully initialized Oats Configuration");
			System.exit(0);
		} catch (OatsEncryptionException e) {
			System.out.println("Error initializing Oats Configuration keystore");
			e.printStackTrace(System.out);
			System.exit(-2);
		}
	}

	private static void usage() {
		System.out.println("Usage: OatsConfigurationManager <rootfolder> [wls-superuser-password] [wls-agent-password]");
		System.out.println("Examples:\n" + "\tOatsConfigurationManager \"C:\\OracleATS\"\n"
				+ "\tOatsConfigurationManager \"C:\\OracleATS\" \"WLS superuser password\" \"Agent user password\"");
	}

	/**
	 * Filled while the shared instance is constructed and printed by the first getInstance call.
	 */
	private final List<String> warnings = new ArrayList<String>();

	private final AtomicBoolean warningsDisplayed = new AtomicBoolean(false);

	// //////////////////////////////////////////
	// Instance fields
	// //////////////////////////////////////////

	private Map<String, String> settingsMap;
	private final String underlyingFile;
	private NodeConnectionSpec clusterConnectionSpec;
	private NodeConnectionSpec adminConnectionSpec;
	private NodeConnectionSpec httpConnectionSpec;
	private NodeConnectionSpec clusterAgentConnectionSpec;
	private OatsEncryption oatsEncryption;
	private Set<String> oltSupportedOSEModules;
	private Set<String> otmSupportedOSEModules;

	/**
	 * Non-null only when construction failed; it holds any Throwable, including Errors.
	 */
	private Throwable initializationError;

	// //////////////////////////////////////////
	// Constructors
	// //////////////////////////////////////////
	private OatsConfigurationManager() {
		// Full initialization of the default config file without decryption; the version
		// information is loaded afterwards.
		this(SettingsConstants.OATS_CONFIG_FILE, false, false);

		try{
			loadVersionInformation();
		}catch(Throwable e){
			// A version-file failure only adds a warning, so getInstance still succeeds.
			this.warnings.add(new StringBuilder(" unable to load version information: ").append(e).toString());
		}
}

	protected OatsConfigurationManager(String filename, boolean loadOnly, boolean decrypt) {
		this.underlyingFile = filename;
		try {
			// Order matters: the map must exist before encryption reads the keystore setting, and
			// encryption must exist before configuration decrypts passwords.
			load(filename);

			if (!loadOnly) {
				initializeEncryption();
				initializeConfiguration();
			}

			/* Decrypting must be the last step. */
			if (decrypt) {
				// This does nothing when the load step already created oatsEncryption, because
				// initializeEncryption checks for null.
				initializeEncryption();
				for (Map.Entry<String, String> entry : settingsMap.entrySet()) {
					// Only values starting with the encrypted prefix are replaced by their plain
					// text; all other values stay unchanged.
					if (entry.getValue().startsWith(OatsEncryption.ENCRYPTED_VALUE_PREFIX)) {
						entry.setValue(oatsEncryption.decryptPrefixed(entry.getValue()));
					}
				}
			}
		} catch (Throwable t) {
			this.initializationError = t;
		}
	}

	public NodeConnectionSpec getAdminConnectionSpec() {
		return adminConnectionSpec;
	}

	public NodeConnectionSpec getClusterAgentConnectionSpec() {
		return clusterAgentConnectionSpec;
	}

	public NodeConnectionSpec getClusterConnectionSpec() {
		return clusterConnectionSpec;
	}

	public NodeConnectionSpec getHttpConnectionSpec() {
		return httpConnectionSpec;
	}

	public OatsEncryption getOatsEncryption() {
		return oatsEncryption;
	}

	public Set<String> getOltSupportedOSEModules() {
		return oltSupportedOSEModules;
	}

	public Set<String> getOtmSupportedOSEModules() {
		return otmSupportedOSEModules;
	}

	/**
	 * Returns null for an absent key. After full initialization, the cluster, cluster-agent and
	 * admin password entries hold plain text.
	 */
	public String getSetting(String name) {
		return settingsMap.get(name);
	}

	/**
	 * Each block requires non-empty settings, decrypts the password, stores the plain text back in
	 * the map and builds a spec with the normalizing constructor. The first failure aborts the
	 * rest, and the constructor stores it as initializationError.
	 */
	private void initializeConfiguration() throws ParseException, UnknownHostException, URISyntaxException, IOException, OatsEncryptionException {
		/* Cluster */
		{
			String url = settingsMap.get(SettingsConstants.OATS_CLUSTER_URL);
			String username = settingsMap.get(SettingsConstants.OATS_CLUSTER_USERNAME);
			String encryptedPassword = settingsMap.get(SettingsConstants.OATS_CLUSTER_PASSWORD);

			if (url == null || "".equals(url))
				throw new ParseException(SettingsConstants.OATS_CLUSTER_URL + " is not set", 0);
			if (username == null || "".equals(username))
				throw new ParseException(SettingsConstants.OATS_CLUSTER_USERNAME + " is not set", 0);
			if (encryptedPassword == null || "".equals(encryptedPassword))
				throw new ParseException(SettingsConstants.OATS_CLUSTER_PASSWORD + " is not set", 0);

			String password = oatsEncryption.decryptPrefixed(encryptedPassword);
			// decryptPrefixed returning null is reported as an invalid password rather than a
			// missing one.
			if (password == null)
				throw new ParseException(SettingsConstants.OATS_CLUSTER_PASSWORD + " is invalid", 0);
			settingsMap.put(SettingsConstants.OATS_CLUSTER_PASSWORD, password);

			clusterConnectionSpec = new NodeConnectionSpec(url, username, password);
		}
		/* Cluster Agent */
		{
			// The agent uses the cluster URL with its own username and password.
			String url = settingsMap.get(SettingsConstants.OATS_CLUSTER_URL);
			String username = settingsMap.get(SettingsConstants.OATS_CLUSTER_AGENT_USERNAME);
			String encryptedPassword = settingsMap.get(SettingsConstants.OATS_CLUSTER_AGENT_PASSWORD);

			if (url == null || "".equals(url))
				throw new ParseException(SettingsConstants.OATS_CLUSTER_URL + " is not set", 0);
			if (username == null || "".equals(username))
				throw new ParseException(SettingsConstants.OATS_CLUSTER_AGENT_USERNAME + " is not set", 0);
			if (encryptedPassword == null || "".equals(encryptedPassword))
				throw new ParseException(SettingsConstants.OATS_CLUSTER_AGENT_PASSWORD + " is not set", 0);

			String password = oatsEncryption.decryptPrefixed(encryptedPassword);
			if (password == null)
				throw new ParseException(SettingsConstants.OATS_CLUSTER_AGENT_PASSWORD + " is invalid", 0);
			settingsMap.put(SettingsConstants.OATS_CLUSTER_AGENT_PASSWORD, password);

			clusterAgentConnectionSpec = new NodeConnectionSpec(url, username, password);
		}
		/* Admin */
		{
			String url = settingsMap.get(SettingsConstants.OATS_ADMIN_URL);
			String username = settingsMap.get(SettingsConstants.OATS_ADMIN_USERNAME);
			String encryptedPassword = settingsMap.get(SettingsConstants.OATS_ADMIN_PASSWORD);

			// The admin settings are optional as a group. If all three are absent, the cluster
			// spec object is reused. If only some are set, for example a URL with no username, the
			// username check throws.
			if (url == null && username == null && encryptedPassword == null) {
				System.err.println("WARNING: No administrative server information found! Defaulting to the cluster configuration.");
				adminConnectionSpec = clusterConnectionSpec;
			} else {
				if (url == null || "".equals(url))
					throw new ParseException(SettingsConstants.OATS_ADMIN_URL + " is not set", 0);
				if (username == null || "".equals(username))
					throw new ParseException(SettingsConstants.OATS_ADMIN_USERNAME + " is not set", 0);
				if (encryptedPassword == null || "".equals(encryptedPassword))
					throw new ParseException(SettingsConstants.OATS_ADMIN_PASSWORD + " is not set", 0);

				String password = oatsEncryption.decryptPrefixed(encryptedPassword);

				if (password == null)
					throw new ParseException(SettingsConstants.OATS_ADMIN_PASSWORD + " is invalid", 0);
				settingsMap.put(SettingsConstants.OATS_ADMIN_PASSWORD, password);

				adminConnectionSpec = new NodeConnectionSpec(url, username, password);
			}
		}

		/* HTTP */
		{
			String url = settingsMap.get(SettingsConstants.OATS_HTTP_URL);

			if (url == null) {
				System.err.println("WARNING: No HTTP server information found! Defaulting to the cluster configuration.");
				// Take the hostname and the port from the cluster url
				URI uri = new URI(clusterConnectionSpec.getUrl());
				httpConnectionSpec = new NodeConnectionSpec("http", uri.getHost(), Integer.toString(uri.getPort()),
						null, null);
			} else {
				// The key may be absent, but if present it must not be empty. The URL is
				// normalized with no credentials.
				if ("".equals(url))
					throw new ParseException(SettingsConstants.OATS_HTTP_URL + " is not set", 0);
				httpConnectionSpec = new NodeConnectionSpec(url, null, null);
			}
		}

		//Load the supported OSE modules
		loadSupportedOSEModules();
	}

	/**
	 * Lazy, so repeated calls reuse one instance. It always opens the fixed OATS_KEYSTORE_FILE,
	 * whatever file the manager was loaded from.
	 */
	private void initializeEncryption() throws ParseException, OatsEncryptionException {
		if (oatsEncryption == null) {
			/* Read keystore password information */
			String keyStorePassword = settingsMap.get(SettingsConstants.OATS_SECURITY_KEYSTORE_INFO);
			if (keyStorePassword == null || "".equals(keyStorePassword)) {
				throw new ParseException(SettingsConstants.OATS_SECURITY_KEYSTORE_INFO + " is not set", 0);
			}

			// The keystore setting is checked only for presence; it is passed to OatsEncryption
			// through this manager.
			oatsEncryption = new OatsEncryption(this, SettingsConstants.OATS_KEYSTORE_FILE);
		}
	}

	private void load(String filename) throws InvalidPropertiesFormatException, IOException {
		FileInputStream fis = new FileInputStream(filename);
		try {
			Properties props = new Properties();
			props.loadFromXML(fis);
			// The map is copied from the Properties, so later changes to it don't touch props.
			settingsMap = new HashMap<String, String>((Map) props);
		} finally {
			try {
				// A close failure is only logged, so it cannot hide an exception from loadFromXML.
				fis.close();
			} catch (Exception e) {
				System.err.println(new StringBuilder("OatsConfigurationManager: unable to close config FileInputStream: ").append(e).toString());
			}
		}
	}

	private void loadSupportedOSEModules() throws IOException {

		FileInputStream fis = new FileInputStream(SettingsConstants.OATS_OPENSCRIPT_MODULES_FILE);
		try {
			Properties properties = new Properties();
			properties.load(fis);
			// Both sets are unmodifiable, so callers cannot change the module lists.
			this.oltSupportedOSEModules = Collections.unmodifiableSet(parseOseModules(
					properties.getProperty(SettingsConstants.OATS_OPENSCRIPT_OLT_MODULES), SettingsConstants.OATS_OPENSCRIPT_OLT_MODULES));
			this.otmSupportedOSEModules = Collections.unmodifiableSet(parseOseModules(
					properties.getProperty(SettingsConstants.OATS_OPENSCRIPT_OTM_MODULES), SettingsConstants.OATS_OPENSCRIPT_OTM_MODULES));
		} finally {
			fis.close();
		}
	}

	private Set<String> parseOseModules(String modules, String modulesPropertyName) {
		Set<String> supportedOSEModules = new HashSet<String>();
		if (modules != null) {
			// Tokens are split on semicolons, and StringTokenizer skips empty ones. For example,
			// "a;;b;a" becomes {a, b}, since the set also drops the duplicate.
			StringTokenizer st = new StringTokenizer(modules, ";");
			while (st.hasMoreTokens()) {
				supportedOSEModules.add(st.nextToken());
			}
		} else
			System.err.println(new StringBuilder("WARNING: Property ").append( modulesPropertyName).append(" is missing or invalid").toString());
		// A missing property gives an empty set plus a warning instead of an error.
		return supportedOSEModules;
	}

	protected Throwable getInitializationError() {
		return initializationError;
	}

	protected List<String> getWarnings() {
		return warnings;
	}

	protected AtomicBoolean getWarningsDisplayed() {
		return warningsDisplayed;
	}

	/**
	 * Returns the live map, so callers' edits are what a later store writes.
	 */
	Map<String, String> getSettings() {
		return settingsMap;
	}

	/**
	 * The change stays in memory until store is called.
	 */
	void setSetting(String name, String value) {
		settingsMap.put(name, value);
	}

	boolean store() {
		return store(underlyingFile);
	}

	boolean store(String filename) {

		try {
			// false means the file is truncated and overwritten, not appended to.
			FileOutputStream fos = new FileOutputStream(filename, false);
			try {
				Properties props = new Properties();
				props.putAll(settingsMap);
				props.storeToXML(fos, null);
			} finally {
				fos.close();
			}
		} catch (Exception x) {
			// Any failure while opening, writing or closing is logged and reported as false rather
			// than thrown.
			System.err.println(new StringBuilder("OatsConfigurationManager: error saving config file").append(x.toString()).toString());
			return false;
		}

		return true;
	}
}
