/*
 * Tests Databank end to end over a temporary repository. setUp writes a three-record CSV and a
 * .mom script whose vars element binds it, then points the lookupper at the folder; tearDown
 * clears that setting. script() reads the databank bindings from the script file, init() builds
 * and initializes a Databank for an alias, and rows() renders fetched records as "number:values"
 * for compact asserts. The tests cover sequential fetching with wrap-around, a range on an
 * absolute file, a missing index, usage types that stop, exact error messages, and a database
 * source on an in-memory H2 table.
 */
package oracle.oats.client.databank;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;

import oracle.oats.TestFiles;
import oracle.oats.client.controller.ScriptInfo;
import oracle.oats.client.script.ScriptReader;
import oracle.oats.common.databank.UsageMode;
import oracle.oats.common.databank.datasource.database.DatabasePassword;
import oracle.oats.common.databank.datasource.database.QueryInfo;
import standin.FileStorageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DatabankTest
{
	private static final String[] VARS = { "First", "Last" };

	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	private File m_csv;

	@Before
	public void setUp() throws Exception
	{
		File root = m_tmp.getRoot();
		// The header "First,Last" names the two columns that VARS fetches; the records are
		// numbered 1 to 3.
		m_csv = TestFiles.write(new File(root, "Repo/data/cust.csv"), "First,Last\nA1,B1\nA2,B2\nA3,B3\n");
		// The vars element names the CSV by its repository path; the tests refer to this binding
		// by the alias "cust".
		TestFiles.write(new File(root, "Repo/ws/main.mom"),
				"<script><vars filename=\"Repo/data/cust.csv\"><var name=\"First\"/><var name=\"Last\" fname=\"Last\"/></vars></script>");
		DatabankLookupper.setStorageManager(FileStorageManager.create(root));
	}

	@After
	public void tearDown()
	{
		DatabankLookupper.setStorageManager(null);
	}

	/** The script as a caller binds it: its databanks read from its own file. */
	private ScriptInfo script() throws Exception
	{
		ScriptInfo script = new ScriptInfo("Repo", "ws", "main", "mom");
		ScriptReader reader = new ScriptReader();
		// The saved file is read back, so the databank infos come from the same text the
		// repository holds.
		reader.loadFromMomStream(new ByteArrayInputStream(java.nio.file.Files.readAllBytes(new File(m_tmp.getRoot(), "Repo/ws/main.mom").toPath())));
		script.setDatabankInfos(reader.getDatabankInfos());
		return script;
	}

	private static String rows(FetchData data)
	{
		StringBuilder rows = new StringBuilder();
		// Each fetched row prints as its record number, ':' and its values joined by '/', for
		// example "1:A1/B1", with rows separated by spaces.
		for (int row = 0; row < data.getFetchedCount(); row++)
			rows.append(data.getRecordNums()[row]).append(':').append(String.join("/", data.getValues()[row])).append(' ');
		return rows.toString().trim();
	}

	private static Databank init(ScriptInfo script, String alias) throws Exception
	{
		Databank databank = new Databank(script, alias);
		databank.init();
		return databank;
	}

	@Test
	public void repositoryDatabankFetchesAndWraps() throws Exception
	{
		Databank databank = init(script(), "cust");
		assertTrue(databank.isExist());
		assertEquals(3, databank.getRecordCount());
		assertEquals("1:A1/B1 2:A2/B2", rows(databank.fetch(2, VARS).get(0)));
		// The second fetch of two reads record 3 and then wraps to record 1, so the default usage
		// cycles through the file.
		assertEquals("3:A3/B3 1:A1/B1", rows(databank.fetch(2, VARS).get(0)));
		assertEquals("3:A3/B3", rows(databank.fetchSingleRecord(3, VARS)));
	}

	@Test
	public void absoluteDatabankWrapsInsideItsRange() throws Exception
	{
		ScriptInfo script = script();
		// An anonymous subclass forces a range of records 2 to 3; although the record index is 1,
		// fetching is expected to begin at the range minimum and stay inside the range: 2, 3, 2,
		// 3.
		DataBankInfo ranged = new DataBankInfo()
		{
			private static final long serialVersionUID = 1L;
			public boolean hasRange() { return true; }
			public int getRangeMinimum() { return 2; }
			public int getRangeMaximum() { return 3; }
		};
		ranged.setAlias("ranged");
		ranged.setDatabankFileName(m_csv.getPath());
		ranged.setUseAbsolutePath(true);
		ranged.setDatabankRecordIndex(1);
		script.addDatabankInfo(ranged);
		Databank databank = init(script, "ranged");
		assertEquals("2:A2/B2 3:A3/B3 2:A2/B2 3:A3/B3", rows(databank.fetch(4, VARS).get(0)));
	}

	@Test
	public void databankWithoutIndexReadsOnInOrder() throws Exception
	{
		// A directory sitting where the index file would go is expected to leave no usable index,
		// so the count is -1 while records are still read in order.
		new File(m_csv.getPath() + ".index").mkdir();
		Databank databank = init(script(), "cust");
		assertEquals(-1, databank.getRecordCount());
		assertEquals("1:A1/B1 2:A2/B2 3:A3/B3", rows(databank.fetch(3, VARS).get(0)));
	}

	@Test
	public void usageTypesStopWhereTheyEnd() throws Exception
	{
		ScriptInfo script = script();
		script.setDatabankUsage(ScriptInfo.DataUsageType.USE_ALL_RECORDS);
		Databank all = init(script, "cust");
		assertEquals(ScriptInfo.DataUsageType.USE_ALL_RECORDS, all.getDataUsage());
		// USE_ALL_RECORDS hands out each record once: 1 and 2, then 3, then an empty fetch flagged
		// as all unique records sent.
		assertEquals("1:A1/B1 2:A2/B2", rows(all.fetch(2, VARS).get(0)));
		assertEquals("3:A3/B3", rows(all.fetch(2, VARS).get(0)));
		FetchData none = all.fetch(2, VARS).get(0);
		assertEquals(0, none.getFetchedCount());
		assertTrue(none.getIsAllUniqueRecordsSent());

		// STOP_AFTER_LAST_RECORD is expected to return the last record and then flag end of file
		// on the next fetch.
		script.setDatabankUsage(ScriptInfo.DataUsageType.STOP_AFTER_LAST_RECORD);
		Databank stop = init(script, "cust");
		stop.fetch(2, VARS);
		assertEquals("3:A3/B3", rows(stop.fetch(2, VARS).get(0)));
		assertTrue(stop.fetch(2, VARS).get(0).getIsEOFReached());
	}

	@Test
	public void fetchErrorsAreWordedAsTheCodeWordsThem() throws Exception
	{
		Databank databank = init(script(), "cust");
		// Each row holds a fetch count followed by variable names. The messages are matched
		// exactly, including the double spaces and the missing space before the quote. Counts
		// outside 1 to 10 and an empty variable list are rejected.
		String[][] calls = { { "0" }, { "11" }, { "1", "Nope" }, { "1" } };
		String[] messages = { "Cannot fetch 0 records.  Fetch Count must be between 1 and 10.",
				"Cannot fetch 11 records.  Fetch Count must be between 1 and 10.", "Cannot find variable named\"Nope\" in the script.",
				"No variables were given to fetch." };
		for (int i = 0; i < calls.length; i++)
		{
			try
			{
				String[] vars = new String[calls[i].length - 1];
				System.arraycopy(calls[i], 1, vars, 0, vars.length);
				databank.fetch(Integer.parseInt(calls[i][0]), vars);
				fail(messages[i]);
			}
			catch (DatabankException e)
			{
				assertEquals(messages[i], e.getMessage());
			}
		}
		try
		{
			// The single-record number is checked against the same limit of 10, not against the 3
			// records in the file.
			databank.fetchSingleRecord(11, VARS);
			fail();
		}
		catch (DatabankException e)
		{
			assertEquals("Cannot fetch 11 record.  Record number must be between 1 and 10.", e.getMessage());
		}
		try
		{
			// A script name that matches no saved script is expected to make init fail.
			init(new ScriptInfo("Repo", "ws", "gone", "mom"), "cust");
			fail();
		}
		catch (Exception e)
		{
			// no such script, no bound databank
		}
	}

	@Test
	public void databaseDatabankFetchesQueryRows() throws Exception
	{
		// DB_CLOSE_DELAY=-1 keeps the in-memory database until the JVM exits, so the databank's
		// own connection to jdbc:h2:mem:dbtest sees the table created here.
		try (Connection db = DriverManager.getConnection("jdbc:h2:mem:dbtest;DB_CLOSE_DELAY=-1", "sa", ""))
		{
			db.createStatement().execute("create table people(FIRST varchar(10), LAST varchar(10))");
			db.createStatement().execute("insert into people values ('D1','E1'), ('D2','E2'), ('D3','E3')");
			ScriptInfo script = script();
			DataBankInfo info = new DataBankInfo();
			info.setAlias("people");
			info.setSourceType(UsageMode.SourceType.DATABASE);
			QueryInfo query = new QueryInfo();
			query.setDriver("org.h2.Driver");
			query.setUrl("jdbc:h2:mem:dbtest");
			query.setUsername("sa");
			query.setPassword("", DatabasePassword.EncryptMethod.BASE64);
			query.setStatement("select FIRST, LAST from people order by FIRST");
			info.setQueryInfo(query);
			script.addDatabankInfo(info);
			Databank databank = init(script, "people");
			assertEquals(3, databank.getRecordCount());
			// Query rows are numbered from 1 in ORDER BY order, and a fetch of 4 wraps back to the
			// first row.
			assertEquals("1:D1/E1 2:D2/E2 3:D3/E3 1:D1/E1", rows(databank.fetch(4, new String[] { "FIRST", "LAST" }).get(0)));
		}
	}
}
