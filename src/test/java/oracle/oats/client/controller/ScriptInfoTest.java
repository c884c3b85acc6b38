/*
 * Tests ScriptInfo: databank lookup through child scripts and overriding, the runtime id derived
 * from a relative path, conversion to an IOSEScriptInfo, equivalence of separately built scripts,
 * and the SyncPointInfo defaults along with the shared warm-up sync point.
 */
package oracle.oats.client.controller;

import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.List;

import oracle.oats.client.databank.DataBankInfo;
import oracle.oats.client.databank.DatabankException;
import oracle.oats.services.StorageManager.IOSEScriptInfo;

import org.junit.Test;

public class ScriptInfoTest
{
	/**
	 * Builds a DataBankInfo holding only an alias and a file name, the two fields the lookups
	 * below compare.
	 */
	private static DataBankInfo databank(String alias, String file)
	{
		DataBankInfo info = new DataBankInfo();
		info.setAlias(alias);
		info.setDatabankFileName(file);
		return info;
	}

	@Test
	public void databanksThroughChildScriptsAndOverride() throws Exception
	{
		ScriptInfo parent = new ScriptInfo("Repo", "ws", "main", "jwg");
		ScriptInfo child = new ScriptInfo("Repo", "ws/child", "child", "jwg");
		parent.addChildScript(child);
		parent.addDatabankInfo(databank("a", "a1.csv"));
		child.addDatabankInfo(databank("a", "a2.csv"));
		child.addDatabankInfo(databank("b", "b.csv"));
		// The parent's own "a" wins over the child's "a2.csv", while "b" is found only in the
		// child, so lookup checks the parent first and then its children; an alias found in
		// neither gives null.
		assertEquals("a1.csv", parent.getDatabankInfo("a").getDatabankFileName());
		assertEquals("b.csv", parent.getDatabankInfo("b").getDatabankFileName());
		assertNull(parent.getDatabankInfo("c"));
		// setDatabankInfo is expected to replace the entry with the same alias wherever it sits in
		// the tree, here in the child, and to throw DatabankException when no script has that
		// alias.
		child.setDatabankInfo(databank("b", "b2.csv"));
		assertEquals("b2.csv", parent.getDatabankInfo("b").getDatabankFileName());
		try
		{
			parent.setDatabankInfo(databank("c", "c.csv"));
			fail();
		}
		catch (DatabankException e)
		{
			assertEquals("Failed to override databank meta-data for databank alias: c", e.getMessage());
		}
	}

	@Test
	public void runtimeIdAndOseScriptInfo()
	{
		ScriptInfo script = new ScriptInfo();
		// The relative path mixes '\' and '/' separators; the runtime id is expected to be the
		// file's base name "login", not the given name "Login".
		script.setRelativePath("a\\b/login/login.jwg", "Repo", "ws", "Login");
		assertEquals("login", script.getScriptRuntimeID());
		ScriptInfo plain = new ScriptInfo("Repo", "ws", "main", "jwg");
		assertEquals("main", plain.getScriptRuntimeID());

		plain.setModules(List.of("http"));
		plain.setScriptGUID("g");
		SyncPointInfo sync = new SyncPointInfo();
		sync.setName("gate");
		plain.getSyncPointInfos().add(sync);
		plain.addChildScript(new ScriptInfo("Repo", "ws/c", "c", "jwg"));
		IOSEScriptInfo ose = plain.toOSEScriptInfo();
		// The OSE workspace is expected to be the workspace, "!/" and the script name joined: "ws"
		// and "main" give "ws!/main".
		assertEquals("ws!/main", ose.getWorkspace());
		assertEquals(List.of("gate"), ose.getSyncPoints());
		assertEquals(List.of("http"), ose.getModules());
		assertEquals("g", ose.getGUID());
		assertEquals("c", ose.getChildScripts().iterator().next().getName());
	}

	@Test
	public void separatelyBuiltJwgScriptsAreOneScript()
	{
		ScriptInfo script = new ScriptInfo("Repo", "ws", "main", "jwg");
		// Two instances built from the same repository, workspace, name and type are expected to
		// be equivalent and equal with equal hashes, so the set keeps one.
		assertTrue(script.isEquivalentTo(new ScriptInfo("Repo", "ws", "main", "jwg")));
		assertEquals(1, new HashSet<ScriptInfo>(List.of(script, new ScriptInfo("Repo", "ws", "main", "jwg"))).size());
	}

	@Test
	public void syncPointDefaultsAndWarmUp()
	{
		SyncPointInfo sync = new SyncPointInfo();
		// A new sync point is expected to default to a timeout of 120, a percent of 1.0 and all
		// running users; the warm-up point is one shared instance with a timeout of 300 and a gate
		// open time of -1.
		assertEquals(120, sync.getTimeout());
		assertEquals(1.0, sync.getPercent(), 0);
		assertSame(SyncPointInfo.SyncGroupType.ALL_RUNNING_USERS, sync.getGroupType());
		SyncPointInfo warmUp = SyncPointInfo.getWarmupSyncPoint();
		assertSame(warmUp, SyncPointInfo.getWarmupSyncPoint());
		assertEquals("_e-Load_Warm_Up_", warmUp.getName());
		assertEquals(300, warmUp.getTimeout());
		assertEquals(-1, warmUp.getGateOpenTime());
	}
}
