/*
 * Exercises the lookup, data-source and databank paths of the server layer against files written
 * into a temporary folder. setUp points the properties standin.repositories and standin.settings
 * at that folder and at a settings file holding oracle.databank.timeout=7. tearDown clears them
 * again, together with standin.datasources, so each test starts without leftovers. One test runs
 * DataSource and this class's own main in child processes through OatsHome.runWith. The others
 * read scripts and databanks from repository folders, or build a database databank over an
 * in-memory H2 database.
 */
package oracle.oats.server.jndi;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.DriverManager;

import oracle.oats.TestFiles;
import oracle.oats.client.controller.ScriptInfo;
import oracle.oats.client.databank.DataBankInfo;
import oracle.oats.client.databank.Databank;
import oracle.oats.client.databank.DatabankContents;
import oracle.oats.client.databank.DatabankLookupper;
import oracle.oats.client.databank.DatabankReadersFactory;
import oracle.oats.client.script.ScriptReader;
import oracle.oats.core.OatsHome;
import oracle.oats.services.SettingsManager.SettingsManager;
import oracle.oats.weblogic.DataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ApplicationServerTest
{
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception
	{
		OatsHome.prepare();
		System.setProperty("standin.repositories", m_tmp.getRoot().getPath());
		System.setProperty("standin.settings", TestFiles.write(m_tmp.newFile("settings.properties"), "oracle.databank.timeout=7\n").getPath());
		// Resetting in both setUp and tearDown keeps one test's storage manager setting from
		// reaching the next.
		DatabankLookupper.setStorageManager(null);
	}

	@After
	public void tearDown()
	{
		DatabankLookupper.setStorageManager(null);
		for (String setting : new String[] { "standin.repositories", "standin.settings", "standin.datasources" })
			System.clearProperty(setting);
	}

	/** A program that only looks something up, run on its own to see that it ends. */
	public static void main(String[] args) throws Exception
	{
		// The lookup test below runs this main in a child process and expects its output to end
		// with 7, the timeout that setUp wrote.
		System.out.println(JndiLookup.lookupEJB("oracle_oats_common_SettingsManager", SettingsManager.OatsSettingsManagerRemote.class)
				.lookup("oracle.databank.timeout"));
	}

	@Test
	public void dataSourceMainListsOtmDataSources() throws Exception
	{
		// Three data sources are declared, but only OtmDS has SchemaType=OTM. OltDS has
		// SchemaType=OLT and Other has no SchemaType, so both must be left out of the output.
		File dataSources = TestFiles.write(m_tmp.newFile("datasources.properties"), "datasources=OtmDS,OltDS,Other\n"
				+ "OtmDS.url=jdbc:h2:mem:otm\nOtmDS.driver=org.h2.Driver\nOtmDS.properties=SchemaType,user\nOtmDS.property.user=otm\n"
				+ "OtmDS.property.SchemaType=OTM\nOltDS.url=jdbc:h2:mem:olt\nOltDS.driver=org.h2.Driver\nOltDS.properties=SchemaType\n"
				+ "OltDS.property.SchemaType=OLT\nOther.url=jdbc:h2:mem:x\nOther.driver=org.h2.Driver\nOther.properties=user\n"
				+ "Other.property.user=x\n");
		// The child gets the same oats.home as this JVM.
		String home = "-Doats.home=" + System.getProperty("oats.home");
		OatsHome.Result result = OatsHome.runWith(new String[] { home, "-Dstandin.datasources=" + dataSources }, DataSource.class);
		// result.output is passed as the assertion message, so a failure shows what the child
		// printed.
		assertEquals(result.output, 0, result.exitCode);
		assertTrue(result.output, result.output.contains("OtmDS"));
		assertFalse(result.output, result.output.contains("OltDS") || result.output.contains("Other"));

		System.setProperty("standin.datasources", dataSources.getPath());
		// With the filter SchemaType=OTM exactly one entry remains. Its user comes from
		// OtmDS.property.user, its URL from OtmDS.url, and getService gives the driver class from
		// OtmDS.driver.
		DataSource ds = new DataSource("SchemaType", "OTM");
		assertEquals(1, ds.getList().size());
		assertEquals("otm", ds.getList().get(0).getUserName());
		assertEquals("jdbc:h2:mem:otm", ds.getList().get(0).getUrl());
		assertEquals("org.h2.Driver", ds.getList().get(0).getService());

		// The child receives the settings file from setUp and WebLogic's initial context factory,
		// then runs main, whose last output must be that file's 7.
		OatsHome.Result lookup = OatsHome.runWith(new String[] { home, "-Dstandin.settings=" + System.getProperty("standin.settings"),
				"-Djava.naming.factory.initial=weblogic.jndi.WLInitialContextFactory" }, ApplicationServerTest.class);
		assertEquals(lookup.output, 0, lookup.exitCode);
		assertTrue(lookup.output, lookup.output.trim().endsWith("7"));
	}

	@Test
	public void databankReadsThroughTheNamedStorageManager() throws Exception
	{
		File root = m_tmp.getRoot();
		// Two files are named cust.csv: one under data, named by the script's vars element, and
		// one under DataBank. getValues()[1][0] is the second row's First column, and it must be
		// D2 from the DataBank copy, not A2 from data.
		TestFiles.write(new File(root, "Repo/data/cust.csv"), "First\nA1\nA2\n");
		String mom = "<script><vars filename=\"cust.csv\"><var name=\"First\"/></vars></script>";
		TestFiles.write(new File(root, "Repo/ws/main.mom"), mom);
		TestFiles.write(new File(root, "Repo/DataBank/cust.csv"), "First\nD1\nD2\n");
		ScriptInfo script = new ScriptInfo("Repo", "ws", "main", "mom");
		ScriptReader reader = new ScriptReader();
		// The script is read from Repo/ws/main.mom, and the databank infos it declares are handed
		// to the ScriptInfo before the Databank over it is built and initialised.
		reader.loadFromRepository(DatabankLookupper.getStorageManager(), script);
		script.setDatabankInfos(reader.getDatabankInfos());
		Databank databank = new Databank(script, "cust");
		databank.init();
		assertEquals("D2", databank.fetch(2, new String[] { "First" }).get(0).getValues()[1][0]);

		// try-with-resources closes the reader. The first character, 'F', is the start of the
		// header First in data/cust.csv.
		try (Reader csv = DatabankReadersFactory.getInstance().getReader("Repo", "data/cust.csv"))
		{
			assertEquals('F', csv.read());
		}
		// With rows First, A1 and A2 in the data folder, record 2 is A2.
		assertArrayEquals(new String[] { "A2" }, new DatabankContents("Repo", "data/cust.csv").getRecord(2));
		try
		{
			// A missing file must already fail in the constructor, with an IOException naming both
			// the repository and the file.
			new DatabankContents("Repo", "data/none.csv");
			fail();
		}
		catch (IOException e)
		{
			assertEquals("Cannot find the databank file (repos=Repo, file=data/none.csv).", e.getMessage());
		}
	}

	@Test
	public void repositoryScriptWithDatabaseDatabankGetsItsColumns() throws Exception
	{
		// DB_CLOSE_DELAY=-1 keeps the named in-memory database alive for the life of the JVM
		// rather than only while a connection is open. The password contains &.
		try (Connection db = DriverManager.getConnection("jdbc:h2:mem:assets;DB_CLOSE_DELAY=-1", "sa", "p&w"))
		{
			db.createStatement().execute("create table people(NAME varchar(10), AGE int)");
			// The jwg script is a jar at Repo/ws!/dbs/dbs.jwg holding assets.xml. XML parsing
			// turns the pswd attribute into p&amp;w, one escape level above the database password
			// p&w.
			TestFiles.jar(new File(m_tmp.getRoot(), "Repo/ws!/dbs/dbs.jwg"), "assets.xml",
					"<assets><asset type=\"DATABANK\" alias=\"people\" sourceType=\"database\"><database driver=\"org.h2.Driver\""
							+ " url=\"jdbc:h2:mem:assets\" user=\"sa\" pswd=\"p&amp;amp;w\" encryptMethod=\"plain\" sql=\"select * from people\"/>"
							+ "</asset></assets>");
			// Given as workspace ws, name dbs and type jwg, while the jar was written under the
			// folder ws!/dbs.
			ScriptInfo script = new ScriptInfo("Repo", "ws", "dbs", "jwg");
			new ScriptReader().loadFromRepository(DatabankLookupper.getStorageManager(), script);
			DataBankInfo people = script.getDatabankInfo("people");
			// Two variables, NAME then AGE, in the order of the table's columns.
			assertEquals(2, people.getVariables().size());
			assertEquals("NAME", people.getVariables().get(0).getName());
			assertEquals("AGE", people.getVariables().get(1).getName());
		}
	}
}
