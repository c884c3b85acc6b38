package oracle.oats.utilities.osgi;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Reads a script's module.properties: entries "module.id.N=name[;version=x.y.z]" from N = 1 on.
 */
public final class ModulePropertiesUtil
{
	private ModulePropertiesUtil()
	{
	}

	/**
	 * @return the module names, in the entries' order.
	 */
	public static List<String> getOSEModules(InputStream in) throws IOException
	{
		Properties props = new Properties();
		props.load(in);
		List<String> modules = new ArrayList<String>();
		for (int i = 1; props.getProperty("module.id." + i) != null; i++)
			modules.add(props.getProperty("module.id." + i).split(";")[0].trim());
		return modules;
	}
}
