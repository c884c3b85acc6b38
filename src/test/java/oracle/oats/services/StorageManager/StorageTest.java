/*
 * Tests the repository file cache, the marking of tree branches that lead to script files, and the
 * copy into a script tree. Tree nodes are built over location objects made by a dynamic proxy, and
 * the cache works inside a temporary folder.
 */
package oracle.oats.services.StorageManager;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

import oracle.oats.utilities.repository.RepositoryPath;
import oracle.oats.utilities.repository.RepositoryPaths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StorageTest
{
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/**
	 * The proxy answers only getLocation and getType, and every other method returns null. A
	 * method with a primitive return would therefore throw NullPointerException on unboxing.
	 */
	private static ILocationInfo location(String path, String type)
	{
		return (ILocationInfo) Proxy.newProxyInstance(ILocationInfo.class.getClassLoader(), new Class<?>[] { ILocationInfo.class },
				(proxy, method, args) -> method.getName().equals("getLocation") ? path
						: method.getName().equals("getType") ? type : null);
	}

	/**
	 * Links a node both ways: the constructor gets the parent, and the parent, unless the node is
	 * the root, gets the child.
	 */
	private static StorageTreeNode node(StorageTreeNode parent, String path, String type)
	{
		StorageTreeNode node = new StorageTreeNode(location(path, type), parent);
		if (parent != null)
			parent.addChild(node);
		return node;
	}

	@Test
	public void cacheStoresAndGetsFilesWithMetadata() throws Exception
	{
		RepositoryCache cache = new RepositoryCache(m_tmp.getRoot()) {};
		RepositoryPath path = RepositoryPaths.get("/Repo/ws/data.csv");
		// Nothing has been stored yet, so the lookup gives null rather than throwing.
		assertNull(cache.getFile(null, path));
		byte[] content = "a,b\n1,2\n".getBytes();
		CRC32 crc = new CRC32();
		crc.update(content);
		// Metadata takes the size, the last-modified time in milliseconds, the CRC-32 as hex, and
		// the stream whose bytes storeFile copies.
		RepositoryCache.CacheMetadata<InputStream> source = new RepositoryCache.CacheMetadata<InputStream>(content.length,
				1600000000000L, Long.toHexString(crc.getValue()), new ByteArrayInputStream(content));
		RepositoryCache.CacheMetadata<File> stored = cache.storeFile(null, path, source);
		assertArrayEquals(content, Files.readAllBytes(stored.getObject().toPath()));
		assertTrue(stored.getObject().getPath().startsWith(m_tmp.getRoot().getCanonicalPath()));
		// Reading back must give the same size and time, and metadata equal to what storeFile
		// returned.
		RepositoryCache.CacheMetadata<File> got = cache.getFile(null, path);
		assertEquals(content.length, got.getSize());
		assertEquals(1600000000000L, got.getLastModified());
		assertEquals(stored, got);

		// This thread holds the lock. Another thread trying for 10 ms must get false, and join
		// makes that attempt finish before unlockCache releases the lock.
		assertTrue(cache.lockCache(null, path, 1, TimeUnit.SECONDS));
		Thread other = new Thread(() -> {
			try
			{
				assertFalse(cache.lockCache(null, path, 10, TimeUnit.MILLISECONDS));
			}
			catch (InterruptedException e)
			{
				throw new RuntimeException(e);
			}
		});
		other.start();
		other.join();
		cache.unlockCache(null, path);

		// The second constructor argument true gives a cache over the same root that no longer
		// finds the stored file.
		RepositoryCache wiped = new RepositoryCache(m_tmp.getRoot(), true) {};
		assertNull(wiped.getFile(null, path));
	}

	@Test
	public void hasLeafMarksBranchesLeadingToMatches()
	{
		StorageTreeNode root = node(null, "/Repo", "Directory");
		StorageTreeNode a = node(root, "/Repo/a", "Directory");
		StorageTreeNode jwg = node(a, "/Repo/a/s.jwg", "File");
		StorageTreeNode b = node(root, "/Repo/b", "Directory");
		StorageTreeNode txt = node(b, "/Repo/b/n.txt", "File");
		// With pattern .jwg|.xml, s.jwg matches, so hasLeaf returns true and marks a and s.jwg
		// shown. n.txt matches neither pattern, leaving b and n.txt hidden.
		assertTrue(root.hasLeaf(".jwg|.xml"));
		assertTrue(a.getShouldBeShown());
		assertTrue(jwg.getShouldBeShown());
		assertFalse(b.getShouldBeShown());
		assertFalse(txt.getShouldBeShown());
	}

	@Test
	public void scriptTreeCopiesTreeAndMarksScriptBranches()
	{
		StorageTreeNode root = node(null, "/Repo", "Directory");
		StorageTreeNode a = node(root, "/Repo/a", "Directory");
		node(a, "/Repo/a/s.jwg", "File");
		StorageTreeNode b = node(root, "/Repo/b", "Directory");
		node(b, "/Repo/b/n.txt", "File");
		// The copy keeps both children and hangs them under the copy itself. It is shown because a
		// leads to s.jwg, while b, holding only n.txt, is not.
		ScriptTreeNode copy = new ScriptTreeNode(root);
		assertEquals(2, copy.getChildren().size());
		assertFalse(copy.isLeaf());
		assertTrue(copy.getShouldBeShown());
		StorageTreeNode copiedA = copy.getChildren().get(0);
		assertSame(copy, copiedA.getParent());
		assertTrue(copiedA.getShouldBeShown());
		assertFalse(copy.getChildren().get(1).getShouldBeShown());
		assertEquals("/Repo/a/s.jwg", copiedA.getChildren().get(0).getLocation().getLocation());
	}

	@Test
	public void walkPlanToEnum() throws Exception
	{
		// toEnum maps a constant's name to the constant.
		assertSame(ITreeWalker.WalkPlan.SKIP_CHILDREN, ITreeWalker.WalkPlan.toEnum("SKIP_CHILDREN"));
	}
}
