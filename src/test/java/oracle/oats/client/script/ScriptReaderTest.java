/*
 * Tests ScriptReader loading scripts from .mom XML, from JWG archive streams and from a
 * file-backed repository, and checks the databank infos, variable tables, modules, license type
 * and script properties it collects. Repository tests write a folder tree under the temporary
 * folder, wrap it in FileStorageManager and install it as DatabankLookupper's static storage
 * manager; tearDown clears that manager after each test. Child scripts named in assets.xml are
 * followed, and their databanks appear through the parent ScriptInfo.
 */
package oracle.oats.client.script;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;

import oracle.oats.TestFiles;
import oracle.oats.client.controller.ScriptInfo;
import oracle.oats.client.databank.DataBankInfo;
import oracle.oats.client.databank.DatabankLookupper;
import oracle.oats.client.databank.DatabankVariable;
import oracle.oats.client.databank.DatabankVariableTable;
import oracle.oats.services.StorageManager.IStorageManager;
import oracle.oats.utilities.repository.RepositoryPath;
import standin.FileStorageManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScriptReaderTest
{
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/**
	 * The storage manager is static, so leaving it set would carry one test's repository into the
	 * next.
	 */
	@After
	public void tearDown()
	{
		DatabankLookupper.setStorageManager(null);
	}

	/**
	 * Joins a databank's variable names with commas in list order, such as v1,v2.
	 */
	private static String names(DataBankInfo info)
	{
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < info.getVariables().size(); i++)
			names.append(i == 0 ? "" : ",").append(info.getVariables().get(i).getName());
		return names.toString();
	}

	/**
	 * Only the absolute-path CSV is written; cust.csv exists nowhere, so its variable names can
	 * only come from the var elements.
	 */
	private String momScript() throws Exception
	{
		File csv = TestFiles.write(new File(m_tmp.getRoot(), "abs/other.csv"), "A,B\n1,2\n");
		return "<script><vars filename=\"cust.csv\" recno=\"2\"><var name=\"v1\" fname=\"First\"/>"
				+ "<var name=\"v2\" fileno=\"2\" hiddenetc=\"true\"/></vars>"
				+ "<vars filename=\"" + csv.getPath() + "\" alias=\"Oth\" useAbsolutePath=\"true\"></vars>"
				+ "<license type=\"webservices\"/></script>";
	}

	@Test
	public void momStreamAndStringGiveTablesDatabanksAndLicense() throws Exception
	{
		String script = momScript();
		ScriptReader fromStream = new ScriptReader(m_tmp.getRoot().getPath());
		fromStream.loadFromMomStream(new java.io.ByteArrayInputStream(script.getBytes("UTF-8")));
		ScriptReader fromString = new ScriptReader(m_tmp.getRoot().getPath());
		fromString.loadFromString(script);
		for (ScriptReader reader : new ScriptReader[] { fromStream, fromString })
		{
			assertEquals(ScriptReader.LicenseType.WebServices, reader.getLicenseType());
			assertEquals(4, reader.getDatabankVariableTables().size());
			DataBankInfo cust = null, other = null;
			for (DataBankInfo info : reader.getDatabankInfos())
				if (info.getAlias().equals("cust"))
					cust = info;
				else if (info.getAlias().equals("Oth"))
					other = info;
			// cust keeps record number 2, takes v1's column header from fname and marks v2 hidden
			// from hiddenetc; Oth has no var elements, so it takes its names from the CSV header
			// A,B.
			assertEquals(2, cust.getDatabankRecordIndex());
			assertEquals("v1,v2", names(cust));
			assertEquals("First", cust.getVariable("v1").getColumnHeader());
			assertTrue(cust.getVariable("v2").isHidden());
			assertTrue(other.isUseAbsolutePath());
			assertEquals("A,B", names(other));
		}
	}

	@Test
	public void jwgStreamReadsOldScriptModulesAndScriptProperties() throws Exception
	{
		// The archive carries script.xml, a module.properties with one versioned entry, and a
		// script.properties with an encrypted-string entry and a GUID.
		File jwg = TestFiles.jar(new File(m_tmp.getRoot(), "s.jwg"),
				"script.xml", "<script><license type=\"siebel\"/><vars filename=\"d.csv\"><var name=\"x\"/><var name=\"y\"/></vars></script>",
				"module.properties", "module.id.1=http;version=1.2.0\nmodule.id.2=utilities\n",
				"script.properties", "encryptedrandomstring=abc\nsalt=s4lt\nGUID=1234\n");
		ScriptInfo script = new ScriptInfo();
		ScriptReader reader = new ScriptReader();
		try (InputStream in = new FileInputStream(jwg))
		{
			reader.loadFromJwgStream(in, null, "", false, "/Repo/ws", new HashSet<RepositoryPath>(), script);
		}
		// Module ids keep their order and lose the ;version suffix: http;version=1.2.0 reads as
		// http.
		assertEquals(List.of("http", "utilities"), reader.getModules());
		assertEquals(ScriptReader.LicenseType.Siebel, reader.getLicenseType());
		// The alias comes from d.csv's base name, and the variables come from the var elements.
		assertEquals("d", reader.getDatabankInfos().get(0).getAlias());
		assertEquals("x,y", names(reader.getDatabankInfos().get(0)));
		// An encryptedrandomstring entry marks the script encrypted, and GUID is copied onto the
		// ScriptInfo.
		assertTrue(script.isEncrypted());
		assertEquals("1234", script.getScriptGUID());
	}

	/**
	 * Repository Nat laid out as scripts give it: main.jwg (top.csv beside it, shared.csv from the
	 * repository's data folder, child script ../child named twice) and child.jwg (kid.csv).
	 */
	private IStorageManager natRepository() throws Exception
	{
		File root = m_tmp.getRoot();
		// Scripts of workspace ws live under the folder ws!, as the paths asserted in the tests
		// show.
		TestFiles.write(new File(root, "Nat/ws!/main/top.csv"), "T1,T2\n1,2\n");
		TestFiles.write(new File(root, "Nat/data/shared.csv"), "S1\nx\n");
		TestFiles.write(new File(root, "Nat/ws!/child/kid.csv"), "K1,K2\nx,y\n");
		TestFiles.jar(new File(root, "Nat/ws!/child/child.jwg"), "assets.xml",
				"<assets><asset type=\"DATABANK\" alias=\"kidbank\"><location type=\"relative\" path=\"kid.csv\"/></asset></assets>");
		// The same child asset is listed twice, to check that the child script is loaded only
		// once.
		String childAsset = "<asset type=\"SCRIPT\" alias=\"c\"><location type=\"relative\" path=\"../child\"/></asset>";
		TestFiles.jar(new File(root, "Nat/ws!/main/main.jwg"), "assets.xml", "<assets>"
				+ "<asset type=\"DATABANK\" alias=\"top\"><location type=\"relative\" path=\"top.csv\"/></asset>"
				+ "<asset type=\"DATABANK\" alias=\"shared\"><location type=\"repository\" repository=\"Nat\" category=\"data\" file=\"shared.csv\"/></asset>"
				+ childAsset + childAsset + "</assets>");
		// Installed as DatabankLookupper's static manager; tearDown clears it.
		IStorageManager sm = FileStorageManager.create(root);
		DatabankLookupper.setStorageManager(sm);
		return sm;
	}

	@Test
	public void assetsLoadChildScriptsOnceFromTheirWorkspaceFolders() throws Exception
	{
		ScriptInfo main = new ScriptInfo("Nat", "ws", "main", "jwg");
		new ScriptReader().loadFromRepository(natRepository(), main);

		// The duplicated asset yields a single child script, whose workspace is its folder under
		// ws! and whose parent is main itself.
		assertEquals(1, main.getChildScripts().size());
		ScriptInfo child = main.getChildScripts().get(0);
		assertEquals("ws!/child", child.getWorkspace());
		assertSame(main, child.getParent());
		// Databank paths come back rooted at the repository with a leading slash, and names come
		// from each CSV header; kidbank, declared only in child.jwg, is still found through main.
		DataBankInfo top = main.getDatabankInfo("top");
		assertEquals("/Nat/ws!/main/top.csv", top.getDatabankFileName());
		assertEquals("T1,T2", names(top));
		DataBankInfo kid = main.getDatabankInfo("kidbank");
		assertEquals("/Nat/ws!/child/kid.csv", kid.getDatabankFileName());
		assertEquals("K1,K2", names(kid));
	}

	@Test
	public void variableTablesOfTheScriptStayAfterItsChildScripts() throws Exception
	{
		ScriptReader reader = new ScriptReader();
		reader.loadFromRepository(natRepository(), new ScriptInfo("Nat", "ws", "main", "jwg"));
		StringBuilder tables = new StringBuilder();
		// Tables come in this order: main's top (T1,T2) and shared (S1), then the child's kidbank
		// (K1,K2).
		for (DatabankVariableTable table : reader.getDatabankVariableTables())
			for (DatabankVariable var : table.getVariables())
				tables.append(tables.length() == 0 ? "" : ",").append(var.getName());
		assertEquals("T1,T2,S1,K1,K2", tables.toString());
	}

	@Test
	public void repositoryScriptGetsDefaultNamesFromItsDatabankFolder() throws Exception
	{
		File root = m_tmp.getRoot();
		// cust.csv sits only in the repository's DataBank folder, not beside login.mom, and the
		// reader still finds it there: the path comes back as Repo/DataBank/cust.csv, without a
		// leading slash, with names from its header.
		TestFiles.write(new File(root, "Repo/DataBank/cust.csv"), "First,Last\nAda,Lovelace\n");
		TestFiles.write(new File(root, "Repo/ws/login.mom"), "<script><vars filename=\"cust.csv\" alias=\"C2\" useAbsolutePath=\"false\"/></script>");
		IStorageManager sm = FileStorageManager.create(root);
		DatabankLookupper.setStorageManager(sm);
		ScriptReader reader = new ScriptReader();
		reader.loadFromRepository(sm, new ScriptInfo("Repo", "ws", "login", "mom"));
		DataBankInfo c2 = reader.getDatabankInfos().get(0);
		assertEquals("First,Last", names(c2));
		assertEquals("Repo/DataBank/cust.csv", c2.getDatabankFileName());
	}
}
