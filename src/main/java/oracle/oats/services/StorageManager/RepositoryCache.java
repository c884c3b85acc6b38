/*
 * Caches repository files on local disk under a root directory, with one subdirectory per remote
 * node or "localhost", and guards each cached file at two levels. Threads in this JVM serialize on
 * a per-request ReentrantLock taken by lockCache(spec, path) and released by unlockCache(spec,
 * path), which callers pair around their own work. getFile and storeFile also hold an exclusive
 * FileLock on a sibling .lock file while they touch the disk. CacheMetadata carries size,
 * modification time and hash next to a payload: a stream going in and a File coming out.
 * Subclasses may transform files through the two postProcess hooks.
 */
package oracle.oats.services.StorageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.ReadableByteChannel;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import oracle.oats.core.Endpoint;
import oracle.oats.core.NodeConnectionSpec;
import oracle.oats.utilities.FileUtility;
import oracle.oats.utilities.SigningUtils;
import oracle.oats.utilities.repository.RepositoryPath;
import oracle.oats.utilities.repository.RepositoryPaths;

import org.apache.log4j.Logger;

public abstract class RepositoryCache
{
    /**
     * Immutable bundle of a payload with its size, last-modified time and hash. For equality, a
     * size or time of -1 and a null hash count as invalid.
     */
    public static class CacheMetadata<T>
    {
        private final long size;
        private final long lastModified;
        private final String hash;
        private final T object;
        
        public CacheMetadata(long size, long lastModified, String hash, T object)
        {
            this.size = size;
            this.lastModified = lastModified;
            this.hash = hash;
            this.object = object;
        }

        /**
         * Only size, lastModified and hash are compared, never the payload. If any of them is
         * invalid on either side the result is false, so metadata with an unknown field is not
         * equal even to itself. Example: two entries with size 10, time 5 and hash "a" are equal
         * whatever objects they carry.
         */
        @Override
        public boolean equals(Object o)
        {
            if (o == null || !(o instanceof CacheMetadata))
                return false;
            CacheMetadata<?> other = (CacheMetadata<?>)o;
            // for equality, both must be valid and equal
            return size != -1 && other.size != -1 && size == other.size &&
                lastModified != -1 && other.lastModified != -1 && lastModified == other.lastModified &&
                hash != null && other.hash != null && hash.equals(other.hash);         
        }

        public String getHash()
        {
            return hash;
        }

        public long getLastModified()
        {
            return lastModified;
        }

        public T getObject()
        {
            return object;
        }

        public long getSize()
        {
            return size;
        }

        @Override
        public String toString()
        {
            return "CacheMetadata [hash=" + hash + ", lastModified=" + lastModified + ", object=" + object + ", size=" +
                size + "]";
        }
    }
    
    /**
     * Key for the in-JVM lock table, with one entry per node connection and repository path pair.
     */
    private class CacheRequest
    {
        public final NodeConnectionSpec httpConnectionSpec;
        public final RepositoryPath repositoryPath;

        public CacheRequest(NodeConnectionSpec httpConnectionSpec, RepositoryPath repositoryPath)
        {
            this.httpConnectionSpec = httpConnectionSpec;
            this.repositoryPath = repositoryPath;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (obj == this)
                return true;
            if (obj == null)
                return false;
            if (!(obj instanceof CacheRequest))
                return false;
            CacheRequest other = (CacheRequest)obj;
            // Connections match when they are the same reference, which covers both being null, or
            // when either side's equals accepts the other. Only then is the path compared.
            if ((httpConnectionSpec != other.httpConnectionSpec) && 
                (httpConnectionSpec == null || !httpConnectionSpec.equals(other.httpConnectionSpec)) && 
                (other.httpConnectionSpec == null || !other.httpConnectionSpec.equals(httpConnectionSpec)))
                return false;
            if (!repositoryPath.equals(other.repositoryPath))
                return false;
            return true;
        }

        @Override
        public int hashCode()
        {
            // A null connection contributes 0, which keeps the hash consistent with equals
            // treating two nulls as equal.
            return (httpConnectionSpec == null ? 0 : httpConnectionSpec.hashCode()) + repositoryPath.hashCode();
        }

        @Override
        public String toString()
        {
            return "CacheRequest [httpConnectionSpec=" + httpConnectionSpec + ", repositoryPath=" + repositoryPath +
                "]";
        }
    }
    
    /**
     * Per-request lock plus the number of lockers beyond the first that have registered for it.
     * The entry stays in cacheRequests until an unlock finds this count at zero.
     */
    private class CacheRequestLock
    {
        public final ReentrantLock requestLock = new ReentrantLock();
        public int requestorsAwaiting = 0;
    }
    
    private static final Logger logger = Logger.getLogger(RepositoryCache.class);

    /**
     * Header names matching the size, last-modified and hash fields of CacheMetadata, plus an
     * expiry marker.
     */
    public static final String FILE_SIZE_HEADER_NAME = "X-OATS-Cache-FileSize";
    public static final String FILE_LAST_MODIFIED_HEADER_NAME = "X-OATS-Cache-FileLastModified";
    public static final String FILE_HASH_HEADER_NAME = "X-OATS-Cache-FileHash";
    public static final String FILE_CACHE_EXPIRED = "X-OATS-Cache-Expired";
    
    private final File cacheRoot;
    /**
     * Holds the problem found while preparing cacheRoot, or null when preparation succeeded.
     */
    protected final IOException initializationException;

    /**
     * Read and changed only while cacheRequestsLock is held, because HashMap itself has no
     * synchronization.
     */
    private final Map<CacheRequest, CacheRequestLock> cacheRequests = 
        new HashMap<CacheRequest, CacheRequestLock>();
    private final ReentrantLock cacheRequestsLock = new ReentrantLock();
    
    public RepositoryCache(File cacheRoot)
    {
        this(cacheRoot, false);
    }

    /**
     * Failures while canonicalizing, wiping or creating the root are stored in
     * initializationException instead of thrown, so construction itself does not fail. If
     * canonicalization fails, cacheRoot keeps the path as given.
     */
    public RepositoryCache(File cacheRoot, boolean wipeOnStartup)
    {
        IOException initializationException = null;
        try
        {
            cacheRoot = cacheRoot.getCanonicalFile();
            // Wiping removes the root directory itself as well, and the next check recreates it.
            if (wipeOnStartup && cacheRoot.exists() && cacheRoot.isDirectory())
                if (!deleteTree(cacheRoot))
                    throw new IOException("Unable to delete cache root " + cacheRoot);
            if (!cacheRoot.exists())
                if (!cacheRoot.mkdirs())
                    throw new IOException("Unable to create cache root " + cacheRoot);
            if (!cacheRoot.isDirectory())
                throw new IOException("Cache root must be directory");
        }
        catch (IOException e)
        {
            initializationException = e;
        }
        this.cacheRoot = cacheRoot;
        this.initializationException = initializationException;
    }
    
    /**
     * Returns null when nothing is cached for the request. Otherwise size, time and hash are read
     * from the cached file, and the file is passed through postProcessGetFile before being
     * returned.
     */
    public CacheMetadata<File> getFile(NodeConnectionSpec httpConnectionSpec, RepositoryPath repositoryPath)
        throws IOException
    {
        File cachedFile = composeCachedFile(httpConnectionSpec, repositoryPath);
        if (logger.isDebugEnabled())
            logger.debug("Getting metadata for file " + cachedFile);
        // The FileLock is held until the finally block, so another process using the same lock
        // file cannot replace the file while its length, time and hash are read.
        FileLock lock = lockCache(cachedFile);
        try
        {
            if (!cachedFile.exists())
                return null;
            assert cachedFile.isFile();
            return new CacheMetadata<File>(
                cachedFile.length(),
                cachedFile.lastModified(),
                SigningUtils.getFileCRC32(cachedFile),
                postProcessGetFile(cachedFile));
        }
        finally
        {
            unlockCache(cachedFile, lock);
        } 
    }
    
    /**
     * Waits with no time limit, using timeout -1, until this JVM's lock for the request is held.
     * Each call must be paired with unlockCache(spec, path).
     */
    public boolean lockCache(NodeConnectionSpec httpConnectionSpec, RepositoryPath repositoryPath)
        throws InterruptedException
    {
        return lockCache(httpConnectionSpec, repositoryPath, -1, null);
    }
    
    /**
     * Interest is registered under cacheRequestsLock, but the wait on the per-request lock happens
     * after that lock is released, so other requests are not held up. A timeout of -1 waits
     * interruptibly with no limit and returns true, while any other value uses tryLock and returns
     * false if the time runs out.
     */
    public boolean lockCache(NodeConnectionSpec httpConnectionSpec, RepositoryPath repositoryPath, long timeout, TimeUnit unit)
        throws InterruptedException
    {
        CacheRequestLock cacheRequestLock = null;
        CacheRequest cacheRequest = new CacheRequest(httpConnectionSpec, repositoryPath);
        cacheRequestsLock.lock();
        try
        {
            cacheRequestLock = cacheRequests.get(cacheRequest);
            // Worked count: the first locker creates the entry at 0, and a second and third raise
            // it to 2. Unlocks then lower it to 1 and 0, and the third unlock removes the entry.
            if (cacheRequestLock == null)
            {
                cacheRequestLock = new CacheRequestLock();
                cacheRequests.put(cacheRequest, cacheRequestLock);
            }
            else
                cacheRequestLock.requestorsAwaiting++;
        }
        finally
        {
            cacheRequestsLock.unlock();
        }
        assert cacheRequestLock != null;
        if (timeout == -1)
        {
            cacheRequestLock.requestLock.lockInterruptibly();
            return true;
        }
        else
            return cacheRequestLock.requestLock.tryLock(timeout, unit);
    }

    /**
     * Replaces any cached copy with the contents of the metadata's stream. The file is then
     * stamped with the metadata's lastModified, so a later getFile reports that same time. The
     * returned metadata reuses the caller's size and hash rather than measuring the file.
     */
    public CacheMetadata<File> storeFile(NodeConnectionSpec httpConnectionSpec, RepositoryPath repositoryPath,
        CacheMetadata<? extends InputStream> cacheMetadata) throws IOException
    {
        File cachedFile = composeCachedFile(httpConnectionSpec, repositoryPath);
        if (logger.isDebugEnabled())
            logger.debug("Storing file " + cachedFile);
        FileLock lock = lockCache(cachedFile);
        try
        {
            // The old copy is removed before writing, so if the copy fails the old contents are
            // gone as well.
            deleteCachedFile(cachedFile);
            FileOutputStream outStream = new FileOutputStream(cachedFile);
            try
            {
                FileChannel outChannel = outStream.getChannel();
                try
                {
                    InputStream inStream = cacheMetadata.getObject();
                    try
                    {
                        ReadableByteChannel inChannel = Channels.newChannel(inStream);
                        try
                        {
                            // The count passed is Long.MAX_VALUE, so the size in the metadata does
                            // not cap the copy.
                            FileUtility.transferFrom(inChannel, outChannel, 0, Long.MAX_VALUE);
                        }
                        finally
                        {
                            inChannel.close();
                        }
                    }
                    finally
                    {
                        inStream.close();
                    }
                }
                finally
                {
                    outChannel.close();
                }
            }
            finally
            {
                outStream.close();
            }
            cachedFile.setLastModified(cacheMetadata.getLastModified());
            cachedFile = postProcessStoreFile(cachedFile);
            return new CacheMetadata<File>(
                cacheMetadata.getSize(),
                cacheMetadata.getLastModified(),
                cacheMetadata.getHash(),
                cachedFile);                        
        }
        finally
        {
            try
            {
                // The lock is released through its own channel, and cachedFile is used there only
                // for the debug message.
                unlockCache(cachedFile, lock);
            }
            finally
            {
                // Also closes the stream when the store failed before copying; a second close does
                // nothing.
                cacheMetadata.getObject().close();
            }
        }
    }
    
    /**
     * Under cacheRequestsLock this removes the table entry when no other lockers remain and
     * otherwise decrements the count. It then unlocks the per-request ReentrantLock, which the
     * calling thread must hold, or ReentrantLock throws IllegalMonitorStateException.
     */
    public void unlockCache(NodeConnectionSpec httpConnectionSpec, RepositoryPath repositoryPath)
    {
        CacheRequestLock cacheRequestLock = null;
        CacheRequest cacheRequest = new CacheRequest(httpConnectionSpec, repositoryPath);
        cacheRequestsLock.lock();
        try
        {
            cacheRequestLock = cacheRequests.get(cacheRequest);
            if (cacheRequestLock.requestorsAwaiting == 0)
                cacheRequests.remove(cacheRequest);
            else
                cacheRequestLock.requestorsAwaiting--;                
        }
        finally
        {
            cacheRequestsLock.unlock();
        }
        assert cacheRequestLock != null;
        cacheRequestLock.requestLock.unlock();
    }

    /**
     * The path is the root, then "localhost" or the connection's directory name, then the
     * repository path converted by RepositoryPaths, appended with no separator added here.
     * Example: root /c and one endpoint with host h and port 8080 give /c/h8080~ followed by the
     * converted path. getCanonicalFile then resolves any "." or ".." segments.
     */
    protected File composeCachedFile(NodeConnectionSpec httpConnectionSpec, RepositoryPath repositoryPath)
        throws IOException
    {
        // Compose path
        StringBuilder buffer = new StringBuilder(cacheRoot.getAbsolutePath()).append(File.separator);
        if (httpConnectionSpec == null)
            buffer.append("localhost");
        else
            buffer.append(connectionSpecToDirectoryName(httpConnectionSpec));
        buffer.append(RepositoryPaths.convertSeparatorRepositoryToFs(repositoryPath.toString()));       
        return new File(buffer.toString()).getCanonicalFile();
   }
    
    /**
     * The lock file sits beside the cached file, so /c/x/a.txt is locked through /c/x/a.txt.lock.
     */
    protected File composeCachedFileLock(File cachedFile)
        throws IOException
    {
        return new File(cachedFile.getCanonicalPath() + ".lock");
    }

    /**
     * @param connectionSpec the connection specification.
     * @return the directory name.
     */
    protected String connectionSpecToDirectoryName(NodeConnectionSpec connectionSpec)
    {
        // Appends hostname, port and '~' for each endpoint in order. Example: endpoints h1:8080
        // and h2:9090 give "h18080~h29090~", and an array with no endpoints gives an empty name.
        Endpoint[] endpoints = connectionSpec.getEndpoints();
        StringBuilder buffer = new StringBuilder(30);
        for (Endpoint endpoint : endpoints)
            buffer.append(endpoint.getHostname()).append(endpoint.getPort()).append('~');
        return buffer.toString();
    }
    
    /**
     * Children are deleted first because File.delete fails on a non-empty directory. A failed
     * child deletion is not reported, and the result says only whether the given file itself was
     * removed.
     */
    private static boolean deleteTree(File file)
    {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                deleteTree(child);
        return file.delete();
    }

    /**
     * A missing file is accepted, but an existing file that cannot be deleted raises IOException.
     */
    protected void deleteCachedFile(File cachedFile)
        throws IOException
    {
        if (cachedFile.exists())
            if (!cachedFile.delete())
                throw new IOException("Unable to delete file "  + cachedFile);
    }
    
    /**
     * Takes an exclusive FileLock on the cached file's .lock file, creating that file and its
     * parent directories first if needed. The returned lock keeps its channel open, so each call
     * must be paired with unlockCache(File, FileLock), which releases the lock and closes the
     * channel.
     */
    protected FileLock lockCache(File cachedFile)
        throws IOException
    {
        File cachedFileLock = composeCachedFileLock(cachedFile);
        if (!cachedFileLock.exists())
        {
            File parentDir = cachedFileLock.getParentFile();
            if (!parentDir.exists())
            {
                if (!parentDir.mkdirs())
                    throw new IOException("Unable to create directory " + parentDir);
                if (logger.isDebugEnabled())
                    logger.debug("Created directory " + parentDir);
            }
            if (!cachedFileLock.createNewFile())
                // Possible error, unless someone else just created the file
                if (!cachedFileLock.exists())
                    throw new IOException("Unable to create lock for " + cachedFile);
            // remove the lock file when this JVM exits
            cachedFileLock.deleteOnExit();
        }
        if (logger.isDebugEnabled())
            logger.debug("Locking file " + cachedFile);
        // Opening an output stream truncates the lock file, which holds no data. FileChannel.lock
        // blocks until no other process holds the file. Inside one JVM an overlapping lock raises
        // OverlappingFileLockException instead, which the catch passes on after closing the
        // stream.
        FileOutputStream lockStream = new FileOutputStream(cachedFileLock);
        try
        {
            return lockStream.getChannel().lock();
        }
        catch (IOException | RuntimeException e)
        {
            lockStream.close();
            throw e;
        }
    }

    /**
     * Allow for processing a file, e.g. uncompressing, after retrieving it from cache and before 
     * returning it to requestor. 
     * @param cachedFile The cached file.
     * @return The processed file (for chaining).
     */
    protected File postProcessGetFile(File cachedFile)
    {
        return cachedFile;
    }

    /**
     * Allow for processing a file, e.g. compressing, after storing it in the cache and before returning it
     * to requestor. 
     * @param cachedFile The cached file.
     * @return The processed file (for chaining).
     */
    protected File postProcessStoreFile(File cachedFile)
    {
        return cachedFile;
    }
       
    /**
     * The lock is released before the channel closes, and the close runs even if the release
     * throws.
     */
    protected void unlockCache(File cachedFile, FileLock lock)
        throws IOException
    {
        FileChannel channel = lock.channel();
        try
        {
            lock.release();
            if (logger.isDebugEnabled())
                logger.debug("Unlocked file " + cachedFile);
        }
        finally
        {
            channel.close();
        }
    }
    
}
