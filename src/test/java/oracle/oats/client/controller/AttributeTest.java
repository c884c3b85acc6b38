/*
 * Tests that an Attribute is built from a settings namespace and that controller enums map from
 * their string forms. The first test loads "attrs."-prefixed properties into a
 * SettingsManagerUtil, looks up the Speed and Plain namespaces, and checks each parsed field, the
 * order of choices and dependencies, and the defaults of a nearly empty attribute. The second
 * checks toEnum on three enums and expects an unknown name to raise OperationFailedException.
 */
package oracle.oats.client.controller;

import static org.junit.Assert.*;

import java.util.List;
import java.util.Properties;

import oracle.oats.core.PropertyDependency;
import oracle.oats.exception.OperationFailedException;
import oracle.oats.services.SettingsManager.ISettingsManagerUtilCallback;
import oracle.oats.services.SettingsManager.SettingsManagerUtil;

import org.junit.Test;

public class AttributeTest
{
	@Test
	public void attributeFromSettingsNamespace() throws Exception
	{
		// The callback ignores dirty flags and messages; the test only needs the parsed settings.
		SettingsManagerUtil settings = new SettingsManagerUtil(new ISettingsManagerUtilCallback()
		{
			public void setDirty(boolean dirty) {}
			public void info(String msg) {}
			public void warn(String msg, Throwable ex) {}
			public void error(String msg, Throwable ex) {}
		});
		Properties props = new Properties();
		// Choices are listed with index 1 before index 0 and the validate type is not a real name,
		// so the asserts below show that choices are ordered by index and that an unknown validate
		// type becomes NONE.
		String[] pairs = { "Speed.ColumnName", "SPD", "Speed.VarType", "INT", "Speed.DisplayType", "COMBO",
				"Speed.ValidateType", "NO_SUCH_TYPE", "Speed.Minimum", "2", "Speed.IsMajor", "true", "Speed.Choices.1", "fast",
				"Speed.Choices.0", "slow", "Speed.Depends.0.Value", "fast", "Speed.Depends.0.Target", "Gear",
				"Speed.Depends.0.TargetAction", PropertyDependency.TARGET_ACTION_ENABLE, "Speed.Depends.1.Target", "Clutch", "Plain.Description", "d" };
		for (int i = 0; i < pairs.length; i += 2)
			props.setProperty("attrs." + pairs[i], pairs[i + 1]);
		settings.init(props);

		Attribute speed = new Attribute(settings.lookupNamespace("attrs.Speed"));
		assertEquals("SPD", speed.getColumnName());
		assertSame(Attribute.VarType.INT, speed.getVarType());
		assertSame(Attribute.DisplayType.COMBO, speed.getDisplayType());
		assertSame(Attribute.ValidateType.NONE, speed.getValidateType());
		assertEquals(2, speed.getMinimum());
		assertTrue(speed.getIsMajor());
		assertEquals(List.of("slow", "fast"), speed.getChoices());
		PropertyDependency dependency = speed.getDependencies().get(0);
		// The root field is expected to be the attribute's own name, although no Depends key gives
		// it.
		assertEquals("Speed", dependency.getRootField());
		assertEquals("fast", dependency.getRootValue());
		assertEquals("Gear", dependency.getTargetField());
		assertEquals(PropertyDependency.TARGET_ACTION_ENABLE, dependency.getTargetAction());
		// Depends.1 has only a Target key, yet it still yields a second dependency.
		assertEquals("Clutch", speed.getDependencies().get(1).getTargetField());

		Attribute plain = new Attribute(settings.lookupNamespace("attrs.Plain"));
		// With no ColumnName or VarType, Plain is expected to fall back to its own name and
		// STRING, and to have a null dependency list rather than an empty one.
		assertEquals("Plain", plain.getColumnName());
		assertSame(Attribute.VarType.STRING, plain.getVarType());
		assertNull(plain.getDependencies());
	}

	@Test
	public void controllerConstantsByStringForm() throws Exception
	{
		assertSame(ScriptInfo.DataUsageType.USE_ALL_RECORDS, ScriptInfo.DataUsageType.toEnum("USE_ALL_RECORDS"));
		assertSame(SyncPointInfo.SyncGroupType.ALL_RUNNING_USERS,
				SyncPointInfo.SyncGroupType.toEnum(SyncPointInfo.SyncGroupType.ALL_RUNNING_USERS.toString()));
		assertSame(Attribute.ValidateType.REQUIRED_INT_RANGE, Attribute.ValidateType.toEnum("REQUIRED_INT_RANGE"));
		try
		{
			// TEXTBOX is not expected to be a DisplayType name, so toEnum throws instead of
			// returning null.
			Attribute.DisplayType.toEnum("TEXTBOX");
			fail();
		}
		catch (OperationFailedException e)
		{
			// expected
		}
	}
}
