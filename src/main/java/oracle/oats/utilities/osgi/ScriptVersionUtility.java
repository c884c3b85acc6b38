package oracle.oats.utilities.osgi;

import java.io.IOException;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

/**
 * Tells the versions of .jwg scripts apart.
 */
public final class ScriptVersionUtility
{
	private ScriptVersionUtility()
	{
	}

	/**
	 * @return true when the script keeps its assets in assets.xml; reads the stream through.
	 */
	public static boolean isAssetVersion(JarInputStream jar) throws IOException
	{
		for (JarEntry entry = jar.getNextJarEntry(); entry != null; entry = jar.getNextJarEntry())
			if (!entry.isDirectory() && entry.getName().equals("assets.xml"))
				return true;
		return false;
	}
}
