/*
 * Tests the configuration tools of an install folder. OatsConfigurationManager acts as a
 * command-line init tool that creates the keystore and encrypts passwords, and as a reader of
 * oats-config.xml that builds connection specs; OatsConfigurationUpgradeManager and
 * OatsUpgradeAssistant are tested too. Tools run as separate java processes through OatsHome.run,
 * so the tests check exit codes and printed output. Some tests set up their own copy of the
 * shipped config in a temporary folder. Others share the -Doats.home folder, which
 * OatsHome.prepare initializes once per JVM with superpw and agentpw.
 */
package oracle.oats.core;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigurationToolsTest
{
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/**
	 * Reads and writes oats-config.xml in the Properties XML format, so tests can edit single
	 * settings between tool runs.
	 */
	private static Properties load(File file) throws Exception
	{
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream(file))
		{
			props.loadFromXML(in);
		}
		return props;
	}

	private static void store(Properties props, File file) throws Exception
	{
		try (FileOutputStream out = new FileOutputStream(file))
		{
			props.storeToXML(out, null);
		}
	}

	@Test
	public void initToolCreatesKeystoreAndEncryptsOnlyPlainValuesWhenRunAgain() throws Exception
	{
		File root = m_tmp.getRoot();
		OatsHome.copyConfig(root);
		// The shipped config is copied without a keystore; run with only the home path, the tool
		// exits 255 and prints its usage.
		OatsHome.Result usage = OatsHome.run(OatsConfigurationManager.class, root.getPath());
		assertEquals(255, usage.exitCode);
		assertTrue(usage.output.contains("Usage: OatsConfigurationManager"));

		// Given the two passwords, the tool creates oats.keystore, fills in the keystore info and
		// stores the admin, cluster and agent passwords with an {AES} prefix.
		assertEquals(0, OatsHome.run(OatsConfigurationManager.class, root.getPath(), "su", "agent").exitCode);
		File configFile = new File(root, "config/oats-config.xml");
		assertTrue(new File(root, "config/oats.keystore").exists());
		Properties first = load(configFile);
		assertFalse(first.getProperty("oracle.oats.security.keystore.info").isEmpty());
		for (String key : new String[] { "oracle.oats.admin.password", "oracle.oats.cluster.password",
				"oracle.oats.cluster.agent.password" })
			assertTrue(first.getProperty(key).startsWith("{AES}"));

		// A password set back to plain text is encrypted on the next run, while the already
		// encrypted cluster password keeps its exact value; a run with no passwords now succeeds.
		Properties edited = load(configFile);
		edited.setProperty("oracle.oats.admin.password", "plain");
		store(edited, configFile);
		assertEquals(0, OatsHome.run(OatsConfigurationManager.class, root.getPath()).exitCode);
		Properties second = load(configFile);
		assertEquals(first.getProperty("oracle.oats.cluster.password"), second.getProperty("oracle.oats.cluster.password"));
		assertTrue(second.getProperty("oracle.oats.admin.password").startsWith("{AES}"));

		// Decrypting with the same keystore gives back plain and agent, the values that went in.
		OatsConfigurationManager mgr = new OatsConfigurationManager(configFile.getPath(), true, false);
		OatsEncryption encryption = new OatsEncryption(mgr, new File(root, "config/oats.keystore").getPath());
		assertEquals("plain", encryption.decryptPrefixed(second.getProperty("oracle.oats.admin.password")));
		assertEquals("agent", encryption.decryptPrefixed(second.getProperty("oracle.oats.cluster.agent.password")));

		// A setting removed from the file stays absent after another run.
		second.remove("oracle.oats.cluster.agent.password");
		store(second, configFile);
		assertEquals(0, OatsHome.run(OatsConfigurationManager.class, root.getPath()).exitCode);
		assertNull(load(configFile).getProperty("oracle.oats.cluster.agent.password"));
	}

	@Test
	public void getInstanceBuildsConnectionSpecsAndModuleSets() throws Exception
	{
		// prepare initializes the shared home once with superpw and agentpw; the cluster and admin
		// specs both carry superpw, and the agent spec carries agentpw under its own user name.
		OatsHome.prepare();
		OatsConfigurationManager mgr = OatsConfigurationManager.getInstance();
		assertEquals("superpw", mgr.getClusterConnectionSpec().getPassword());
		assertEquals("oats", mgr.getClusterConnectionSpec().getUsername());
		assertEquals("agentpw", mgr.getClusterAgentConnectionSpec().getPassword());
		assertEquals("oats-agent", mgr.getClusterAgentConnectionSpec().getUsername());
		assertEquals("superpw", mgr.getAdminConnectionSpec().getPassword());
		assertEquals(7001, mgr.getHttpConnectionSpec().getPort());
		assertTrue(mgr.getHttpConnectionSpec().getUrl().startsWith("http://"));
		assertTrue(mgr.getOltSupportedOSEModules().contains("http"));
		assertTrue(mgr.getOtmSupportedOSEModules().contains("functionalTest"));
		// OatsEncryption's main also exits 0 against the prepared home.
		assertEquals(0, OatsHome.run(OatsEncryption.class).exitCode);
	}

	@Test
	public void missingSettingFailsNamingIt() throws Exception
	{
		// A copy of the prepared config without the cluster user name; the constructor does not
		// throw but records a ParseException naming the missing key.
		File home = OatsHome.prepare();
		Properties props = load(new File(home, "config/oats-config.xml"));
		props.remove("oracle.oats.cluster.username");
		File broken = m_tmp.newFile("oats-config.xml");
		store(props, broken);
		Throwable error = new OatsConfigurationManager(broken.getPath(), false, false).getInitializationError();
		assertTrue(error instanceof ParseException);
		assertEquals("oracle.oats.cluster.username is not set", error.getMessage());
	}

	@Test
	public void connectionUrlRules() throws Exception
	{
		// A t3 URL may list several comma-separated endpoints; localhost endpoints count as local.
		NodeConnectionSpec spec = new NodeConnectionSpec("t3://localhost:7001,localhost:7002", "u", "p");
		assertEquals(2, spec.getEndpoints().length);
		assertEquals(7002, spec.getEndpoints()[1].getPort());
		for (Endpoint endpoint : spec.getEndpoints())
			assertTrue(endpoint.getHostname(), endpoint.isLocal());
		NodeConnectionSpec named = new NodeConnectionSpec("t3://localhost:7001", "u", "p");
		// A spec missing its user name or its password sorts before a complete one, whichever side
		// compareTo is called on.
		for (NodeConnectionSpec missing : new NodeConnectionSpec[] { new NodeConnectionSpec("t3://localhost:7001", null, "p"),
				new NodeConnectionSpec("t3://localhost:7001", "u", null) })
			assertTrue(missing.compareTo(named) < 0 && named.compareTo(missing) > 0);
		// A port given only on the last endpoint applies to all of them: localhost and
		// localhost:7005 both get 7005.
		NodeConnectionSpec common = new NodeConnectionSpec("t3://localhost,localhost:7005", "u", "p");
		assertEquals(7005, common.getEndpoints()[0].getPort());
		assertEquals(7005, common.getEndpoints()[1].getPort());
		for (String bad : new String[] { "localhost:7001", "t3://a.example:7001,b.example", "t3://a.example:1,b.example,c.example:3",
				"t3://a.example" })
		{
			try
			{
				new NodeConnectionSpec(bad, "u", "p");
				fail(bad);
			}
			catch (ParseException e)
			{
				// expected
			}
		}
	}

	@Test
	public void upgradeToolPrintsAndUpgradesVersion() throws Exception
	{
		File root = m_tmp.getRoot();
		OatsHome.copyConfig(root);
		assertEquals(0, OatsHome.run(OatsConfigurationManager.class, root.getPath(), "su", "agent").exitCode);
		// The upgrade tool finds the home through -Doats.home on its own command line.
		String[] home = { "-Doats.home=" + root.getPath() };
		OatsHome.Result version = OatsHome.runWith(home, OatsConfigurationUpgradeManager.class, "-v");
		assertEquals(0, version.exitCode);
		// The version is the last line of the trimmed output; after init, the shipped config
		// reports 9.0.1.
		assertEquals("9.0.1", version.output.trim().substring(version.output.trim().lastIndexOf('\n') + 1));

		// Upgrading raises the version to 9.1.0, sets the agent user name to oats-agent and keeps
		// both passwords encrypted; an unknown option exits 255.
		assertEquals(0, OatsHome.runWith(home, OatsConfigurationUpgradeManager.class).exitCode);
		Properties upgraded = load(new File(root, "config/oats-config.xml"));
		assertEquals("9.1.0", upgraded.getProperty("oracle.oats.config.version"));
		assertEquals("oats-agent", upgraded.getProperty("oracle.oats.cluster.agent.username"));
		assertTrue(upgraded.getProperty("oracle.oats.cluster.agent.password").startsWith("{AES}"));
		assertTrue(upgraded.getProperty("oracle.oats.cluster.password").startsWith("{AES}"));
		assertTrue(OatsHome.runWith(home, OatsConfigurationUpgradeManager.class, "-v").output.trim().endsWith("9.1.0"));
		assertEquals(255, OatsHome.runWith(home, OatsConfigurationUpgradeManager.class, "-x").exitCode);
	}

	@Test
	public void upgradeAssistantReadsSetting() throws Throwable
	{
		// With the shared config moved aside, reading a setting must fail; finally puts the file
		// back however that call ends, so the second read and later tests find it.
		File config = new File(OatsHome.prepare(), "config/oats-config.xml");
		File aside = new File(config.getPath() + ".aside");
		assertTrue(config.renameTo(aside));
		Throwable error = null;
		try
		{
			new OatsUpgradeAssistant().getProperty("oracle.oats.cluster.url");
		}
		catch (Throwable e)
		{
			error = e;
		}
		finally
		{
			aside.renameTo(config);
		}
		assertNotNull(error);
		// With the file back, the setting reads as the cluster URL of the prepared home.
		assertEquals("t3://localhost:7001", new OatsUpgradeAssistant().getProperty("oracle.oats.cluster.url"));
	}
}
