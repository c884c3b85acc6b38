package oracle.oats.utilities.repository;

import java.io.File;

/**
 * Creates repository paths.
 */
public final class RepositoryPaths
{
	private RepositoryPaths()
	{
	}

	public static RepositoryPath get(String path)
	{
		return RepositoryPath.parse(path);
	}

	/**
	 * @return the path with the repository separator '/' replaced by the file system's.
	 */
	public static String convertSeparatorRepositoryToFs(String path)
	{
		return path.replace('/', File.separatorChar);
	}
}
