/*
 * Checks how repository paths split into repository, workspace and name, how they normalise, and
 * how relative parts resolve.
 */
package oracle.oats.utilities.repository;

import static org.junit.Assert.*;

import org.junit.Test;

public class RepositoryPathTest
{
	@Test
	public void absolutePathParts()
	{
		// The first segment is the repository, the middle segments form the workspace work/space,
		// and the last segment is the name.
		RepositoryPath path = RepositoryPaths.get("/Repo/work/space/script.jwg");
		assertEquals("Repo", path.getRepository());
		assertEquals("work/space", path.getWorkspace());
		assertEquals("script.jwg", path.getFullScriptName());
		assertEquals("script.jwg", path.getName());
		assertEquals("/Repo/work/space", path.getParent().toString());
		assertEquals("/Repo/work/space/script.jwg", path.toString());
		// Doubled slashes, . and x/.. normalise away, so this path equals the one above. Dropping
		// the leading slash makes a path that is not equal.
		assertEquals(RepositoryPaths.get("/Repo//work/./space/x/../script.jwg"), path);
		assertNotEquals(RepositoryPaths.get("Repo/work/space/script.jwg"), path);
	}

	@Test
	public void resolveAndRelativePaths()
	{
		RepositoryPath dir = RepositoryPaths.get("/Repo/ws/main");
		// From /Repo/ws/main, .. goes up to /Repo/ws. A path that starts with / replaces the base
		// instead.
		assertEquals("/Repo/ws/data/f.csv", dir.resolve("../data/f.csv").toString());
		assertEquals("/Other/x.jwg", dir.resolve("/Other/x.jwg").toString());
		assertEquals("x", RepositoryPaths.get("./x").toString());
		assertEquals("dir/version.txt", RepositoryPaths.get("dir/module.properties").getParent().resolve("version.txt").toString());
		// The parent of a one-segment path still resolves, giving just version.txt.
		assertEquals("version.txt", RepositoryPaths.get("module.properties").getParent().resolve("version.txt").toString());
		// Without a leading slash, the first segment is still taken as the repository.
		assertEquals("Repo", RepositoryPaths.get("Repo/dir/file.csv").getRepository());
		assertEquals("dir", RepositoryPaths.get("Repo/dir/file.csv").getWorkspace());
	}
}
