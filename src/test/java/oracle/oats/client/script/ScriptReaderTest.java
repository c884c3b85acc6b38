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

	@After
	public void tearDown()
	{
		DatabankLookupper.setStorageManager(null);
	}

	private static String names(DataBankInfo info)
	{
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < info.getVariables().size(); i++)
			names.append(i == 0 ? "" : ",").append(info.getVariables().get(i).getName());
		return names.toString();
	}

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
		File jwg = TestFiles.jar(new File(m_tmp.getRoot(), "s.jwg"),
				"script.xml", "<script><vars filename=\"d.csv\"><var name=\"x\"/></vars><license type=\"siebel\"/></script>",
				"module.properties", "module.id.1=http;version=1.2.0\nmodule.id.2=utilities\n",
				"script.properties", "encryptedrandomstring=abc\nsalt=s4lt\nGUID=1234\n");
		ScriptInfo script = new ScriptInfo();
		ScriptReader reader = new ScriptReader();
		try (InputStream in = new FileInputStream(jwg))
		{
			reader.loadFromJwgStream(in, null, "", false, "/Repo/ws", new HashSet<RepositoryPath>(), script);
		}
		assertEquals(List.of("http", "utilities"), reader.getModules());
		assertEquals(ScriptReader.LicenseType.Siebel, reader.getLicenseType());
		assertEquals("d", reader.getDatabankInfos().get(0).getAlias());
		assertTrue(script.isEncrypted());
		assertEquals("1234", script.getScriptGUID());
	}

	@Test
	public void assetsLoadChildScriptsOnceAndTheirDatabanks() throws Exception
	{
		File root = m_tmp.getRoot();
		TestFiles.write(new File(root, "Repo/ws/main/top.csv"), "T1,T2\n1,2\n");
		TestFiles.write(new File(root, "Repo/ws/child/kid.csv"), "K1\nx\n");
		TestFiles.jar(new File(root, "Repo/ws/child/child.jwg"), "assets.xml",
				"<assets><asset type=\"DATABANK\" alias=\"kid\"><location type=\"relative\" path=\"kid.csv\"/></asset></assets>");
		String childAsset = "<asset type=\"SCRIPT\" alias=\"c\"><location type=\"relative\" path=\"../child\"/></asset>";
		TestFiles.jar(new File(root, "Repo/ws/main/main.jwg"), "assets.xml", "<assets>" + childAsset + childAsset
				+ "<asset type=\"DATABANK\" alias=\"top\"><location type=\"relative\" path=\"top.csv\"/></asset></assets>");
		IStorageManager sm = FileStorageManager.create(root);
		DatabankLookupper.setStorageManager(sm);

		ScriptInfo main = new ScriptInfo("Repo", "ws/main", "main", "jwg");
		ScriptReader reader = new ScriptReader();
		reader.loadFromRepository(sm, main);

		assertEquals(1, main.getChildScripts().size());
		ScriptInfo child = main.getChildScripts().get(0);
		assertEquals("ws/child", child.getWorkspace());
		assertSame(main, child.getParent());
		assertEquals("K1", names(main.getDatabankInfo("kid")));
		DataBankInfo top = main.getDatabankInfos().get(0);
		assertEquals("top", top.getAlias());
		assertEquals("/Repo/ws/main/top.csv", top.getDatabankFileName());
		assertEquals("T1,T2", names(top));
	}
}
