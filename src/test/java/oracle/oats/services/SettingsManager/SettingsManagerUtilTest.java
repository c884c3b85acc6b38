/*
 * Drives SettingsManagerUtil directly, with a callback that drops everything, checking how it
 * merges defaults, saved settings and updates, converts values by type, walks dotted namespaces
 * and notifies listeners. Names are dot-separated: a.b.y lives in namespace a.b under name y. A
 * pattern ending in .* reaches every depth below its prefix, while a bare prefix reaches only its
 * direct settings.
 */
package oracle.oats.services.SettingsManager;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;

public class SettingsManagerUtilTest
{
	private SettingsManagerUtil m_settings;

	private final List<String> m_events = new ArrayList<String>();

	@Before
	public void setUp()
	{
		// Each callback method is empty, so dirty marks and log messages go nowhere.
		m_settings = new SettingsManagerUtil(new ISettingsManagerUtilCallback()
		{
			public void setDirty(boolean dirty) {}
			public void info(String msg) {}
			public void warn(String msg, Throwable ex) {}
			public void error(String msg, Throwable ex) {}
		});
	}

	/**
	 * Builds Properties from alternating key and value arguments. An odd count makes the last key
	 * throw ArrayIndexOutOfBoundsException.
	 */
	private static Properties props(String... pairs)
	{
		Properties p = new Properties();
		for (int i = 0; i < pairs.length; i += 2)
			p.setProperty(pairs[i], pairs[i + 1]);
		return p;
	}

	@Test
	public void initMergesDefaultsSettingsAndUpdates() throws Exception
	{
		// Trace: update modify sends a.x back to the default 1 even though the settings held 10.
		// a.y keeps the saved 20 because no update names it. DELETE removes a.z entirely. other
		// leaves b.w at its saved 5.
		m_settings.init(props("a.x", "1", "a.y", "2", "a.z", "3"), props("a.x", "10", "a.y", "20", "b.w", "5"),
				props("a.x", "modify", "a.z", "DELETE", "b.w", "other"));
		assertEquals("1", m_settings.lookup("a.x"));
		assertEquals("20", m_settings.lookup("a", "y"));
		assertFalse(m_settings.exists("a.z"));
		assertEquals("5", m_settings.lookup("b.w"));
		// The properties to save hold a.x=1 even though it equals its default, and they leave out
		// the deleted a.z.
		assertEquals(props("a.x", "1", "a.y", "20", "b.w", "5"), m_settings.getPropertiesToSave());
	}

	@Test
	public void setMapAndTypedLookups() throws Exception
	{
		Map<String, String> values = new HashMap<String, String>();
		values.put("n.flag", "true");
		values.put("n.count", "42");
		values.put("n.big", "9000000000");
		values.put("n.text", "abc");
		m_settings.set(values);
		assertTrue(m_settings.lookupBool("n.flag"));
		assertEquals(42, m_settings.lookupInt("n.count"));
		// 9000000000 is beyond int range, hence lookupLong.
		assertEquals(9000000000L, m_settings.lookupLong("n.big"));
		// With a default, a missing or non-numeric value yields 7. Without one, lookupInt throws
		// SettingsException with the bundle message.
		assertEquals(7, m_settings.lookupInt("n.missing", 7));
		assertEquals(7, m_settings.lookupInt("n.text", 7));
		assertTrue(m_settings.lookupBool("n.missing", true));
		try
		{
			m_settings.lookupInt("n.text");
			fail();
		}
		catch (SettingsException e)
		{
			assertEquals("Setting n.text is not a number: abc", e.getMessage());
		}
		try
		{
			m_settings.lookupLong("n.none");
			fail();
		}
		catch (SettingsException e)
		{
			assertEquals("Setting n.none has no value", e.getMessage());
		}
	}

	@Test
	public void queryDeleteAndNamespaces() throws Exception
	{
		// query("a") finds only a.x. "a.*" adds a.b.y and a.b.c.z, "*" counts all four, and
		// queryNamespaces("a.*") gives the two namespaces a.b and a.b.c.
		m_settings.init(props("a.x", "1", "a.b.y", "2", "a.b.c.z", "3", "d.w", "4"));
		assertEquals(1, m_settings.query("a").size());
		assertEquals(3, m_settings.query("a.*").size());
		assertEquals(4, m_settings.query("*").size());
		assertEquals(2, m_settings.queryNamespaces("a.*").size());
		assertEquals("a.b", m_settings.lookupNamespace("a.b").getFullName());
		assertEquals("3", m_settings.lookupNamespace("a.b").getNamespace("c").getSetting("z").getData());
		// delete(namespace, name) removes a.b.y, so a.* then matches two settings.
		m_settings.delete("a.b", "y");
		assertFalse(m_settings.exists("a.b.y"));
		assertEquals(2, m_settings.query("a.*").size());
	}

	@Test
	public void listenersHearCreateChangeDeleteAndRecursiveOnes() throws Exception
	{
		ISettingsListener listener = new ISettingsListener()
		{
			public void onCreateSetting(String fullName, String data) { m_events.add("create " + fullName + "=" + data); }
			public void onDeleteSetting(String fullName) { m_events.add("delete " + fullName); }
			public void onChangeSetting(String fullName, String oldData, String newData)
			{
				m_events.add("change " + fullName + " " + oldData + ">" + newData);
			}
		};
		// Registered on a, the listener hears a.x but not a.sub.y. Registered on r.*, it hears
		// r.s.t.u three levels down.
		m_settings.addSettingsListener(listener, "a");
		m_settings.addSettingsListener(listener, "r.*");
		m_settings.set("a.x", "1");
		m_settings.set("a.x", "2");
		m_settings.set("a.sub.y", "3");
		m_settings.set("r.s.t.u", "4");
		m_settings.delete("a.x");
		// The listener had two registrations, and this single remove call is enough that setting
		// a.x to 5 adds no event.
		m_settings.removeSettingsListener(listener);
		m_settings.set("a.x", "5");
		assertEquals(List.of("create a.x=1", "change a.x 1>2", "create r.s.t.u=4", "delete a.x"), m_events);
	}
}
