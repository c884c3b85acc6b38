package oracle.oats.services.StorageManager;

import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.ReadableByteChannel;
import java.util.List;

import oracle.oats.utilities.repository.RepositoryPath;
import oracle.oats.utilities.repository.RepositoryPathFilter;

/**
 * Storage operations keyed either by loose strings (repository, workspace, type, name) or by
 * RepositoryPath. The string-keyed forms are deprecated, so new code should use the RepositoryPath
 * forms: getStream, getChannel, getMetadata, saveFrom, exists, delete, copyFrom and copyTo.
 */
public interface IStorageManager
{
    String SCRIPT_REPOSITORIES = "Scripts";
    String DEFAULT_REPOSITORY = "Default";

    /**
     * Returns one ILocationInfo per match; the list type allows several matches or none.
     */
    List<ILocationInfo> query(String workspace, String repository, String name) throws StorageException;

    List<ILocationInfo> queryScripts(String repository, String workspace, boolean includeChildren) throws StorageException;

    IOSEScriptInfo getSupportedScriptInfo(String repository, String workspace, String name, boolean includeChildren)
        throws StorageException;

    List<ILocationInfo> getChildren(String repository, String workspace, String file) throws StorageException;

    /**
     * Pushes each location to the walker instead of building a tree. The WalkPlan the walker
     * returns steers the rest of the walk, so a large tree need not be held in memory as with
     * getChildTree.
     */
    void walkChildTree(ITreeWalker walker, String repository, String workspace, String file) throws StorageException;

    StorageTreeNode getChildTree(String repository, String workspace, String file) throws StorageException;

    /**
     * The encrypted and scriptsOnly flags are passed through as given.
     */
    StorageTreeNode getScriptChildTree(String repository, String workspace, String guid, boolean encrypted,
        boolean scriptsOnly)
        throws StorageException;

    /**
     * @deprecated, use {@link #getStream(RepositoryPath)}
     */
    @Deprecated
    String load(String repository, String workspace, String type, String name) throws StorageException;

    /**
     * @deprecated, use {@link #getStream(RepositoryPath)}
     */
    @Deprecated
    String load(String repository, String path) throws StorageException;

    /**
     * @deprecated, use {@link #getMetadata(RepositoryPath)}
     */
    @Deprecated
    long getFileLastModifiedDate(String repository, String workspace, String type, String name) throws StorageException;

    /**
     * @deprecated, use {@link #getStream(RepositoryPath)}
     */
    @Deprecated
    InputStream loadThroughStream(String repository, String workspace, String type, String name)
        throws StorageException;

    /**
     * @deprecated, use {@link #getStream(RepositoryPath)}
     */
    @Deprecated
    InputStream loadThroughStream(String repository, String path) throws StorageException;

    /**
     * @deprecated, use {@link #getStream(RepositoryPath)}
     */
    @Deprecated
    InputStream loadThroughStream(String repository, String workspace, String type, String name, int compressionMode)
        throws StorageException;

    /**
     * @deprecated, use {@link #getStream(RepositoryPath)}
     */
    @Deprecated
    InputStream loadThroughStream(String repository, String path, int compressionMode) throws StorageException;

    /**
     * Prefer this or getChannel over the deprecated load and loadBytes forms. They stream content
     * instead of returning whole strings or byte arrays.
     */
    InputStream getStream(RepositoryPath path) throws StorageException;
    
    ReadableByteChannel getChannel(RepositoryPath path) throws StorageException;
    
    /**
     * Returns the content together with its size, last-modified time and hash in one call. Use it
     * when a caller needs both content and metadata.
     */
    RepositoryCache.CacheMetadata<? extends InputStream> getStreamWithMetadata(RepositoryPath path)
        throws StorageException;

    RepositoryCache.CacheMetadata<? extends ReadableByteChannel> getChannelWithMetadata(RepositoryPath path)
        throws StorageException;

    /**
     * Metadata only: getObject() on the result is typed Void, so only size, last-modified time and
     * hash carry information.
     */
    RepositoryCache.CacheMetadata<Void> getMetadata(RepositoryPath path) throws StorageException;
    
    /**
     * @deprecated, use {@link #getStream(RepositoryPath)}
     */
    @Deprecated
    byte[] loadBytes(String repository, String workspace, String type, String name) throws StorageException;

    /**
     * @deprecated, use {@link #getStream(RepositoryPath)}
     */
    @Deprecated
    byte[] loadBytes(String repository, String path) throws StorageException;

    /**
     * @deprecated, use {@link #getStream(RepositoryPath)}
     */
    @Deprecated
    byte[] loadBytes(String repository, String workspace, String type, String name, int compressionMode)
        throws StorageException;

    /**
     * @deprecated, use {@link #getStream(RepositoryPath)}
     */
    @Deprecated
    byte[] loadBytes(String repository, String path, int compressionMode) throws StorageException;

    /**
     * @deprecated, use {@link #getStream(RepositoryPath)}
     */
    @Deprecated
    byte[] loadBytes(String path, int compressionMode) throws StorageException;

    /**
     * @deprecated, use {@link #getStream(RepositoryPath)}
     */
    @Deprecated
    byte[] loadBytes(String path) throws StorageException;

    /**
     * @deprecated, use {@link #saveFrom(InputStream, RepositoryPath, boolean, boolean)}
     */
    @Deprecated
    void save(String repository, String workspace, String type, String name, String value)
        throws StorageException;

    /**
     * @deprecated, use {@link #saveFrom(InputStream, RepositoryPath, boolean, boolean)}
     */
    @Deprecated
    void save(String repository, String workspace, String type, String name, byte[] bytes) throws StorageException;

    /**
     * @deprecated, use {@link #saveFrom(InputStream, RepositoryPath, boolean, boolean)}
     */
    @Deprecated
    void save(String workspace, String repository, String name) throws StorageException;

    /**
     * @deprecated, use {@link #saveFrom(InputStream, RepositoryPath, boolean, boolean)}
     */
    @Deprecated
    void save(String repository, String path, byte[] bytes) throws StorageException;

    /**
     * @deprecated, use {@link #saveFrom(InputStream, RepositoryPath, boolean, boolean)}
     */
    @Deprecated
    void saveFromStream(String repository, String workspace, String type, String name, InputStream stream)
        throws StorageException;

    /**
     * @deprecated, use {@link #saveFrom(InputStream, RepositoryPath, boolean, boolean)}
     */
    @Deprecated
    void saveFromStream(String repository, String path, InputStream stream) throws StorageException;

    /**
     * The saveFrom overloads write stream or channel content to the path. The longer forms add
     * overwrite and warn flags, and the deprecated save, saveFromStream and rename methods point
     * to the four-argument form.
     */
    void saveFrom(InputStream stream, RepositoryPath path) throws StorageException;

    void saveFrom(ReadableByteChannel channel, RepositoryPath path) throws StorageException;

    void saveFrom(InputStream stream, RepositoryPath path, boolean overwrite) throws StorageException;

    void saveFrom(ReadableByteChannel bytes, RepositoryPath path, boolean overwrite) throws StorageException;

    void saveFrom(InputStream stream, RepositoryPath path, boolean overwrite, boolean warn) throws StorageException;

    void saveFrom(ReadableByteChannel bytes, RepositoryPath path, boolean overwrite, boolean warn)
        throws StorageException;
    
    /**
     * @deprecated, use {@link #delete(RepositoryPath, boolean)}
     */
    @Deprecated
    void delete(String repository, String workspace, String type, String name) throws StorageException;

    /**
     * @deprecated, use {@link #delete(RepositoryPath, boolean)}
     */
    @Deprecated
    void delete(String repository, String path) throws StorageException;

    /**
     * @deprecated, use {@link #saveFrom(InputStream, RepositoryPath, boolean, boolean)}
     */
    @Deprecated
    void rename(String repository, String workspace, String type, String name, String newRepository,
        String newWorkspace, String newName) throws StorageException;

    /**
     * @deprecated, use {@link #saveFrom(InputStream, RepositoryPath, boolean, boolean)}
     */
    @Deprecated
    void rename(String repository, String path, String newPath) throws StorageException;

    /**
     * @deprecated, use {@link #exists(RepositoryPath)}
     */
    @Deprecated
    ILocationInfo exists(String repository, String workspace, String type, String name) throws StorageException;

    /**
     * @deprecated, use {@link #exists(RepositoryPath)}
     */
    @Deprecated
    ILocationInfo exists(String repository, String path) throws StorageException;

    /**
     * Returns an ILocationInfo rather than a boolean, so callers get location details as well as
     * existence.
     */
    ILocationInfo exists(RepositoryPath path) throws StorageException;
    
    /**
     * Workspace methods are deprecated along with IWorkspaceInfo; new code addresses content
     * through RepositoryPath.
     */
    @Deprecated
    List<IWorkspaceInfo> queryWorkspaces() throws StorageException;

    @Deprecated
     List<IWorkspaceInfo> queryWorkspaces(String repository) throws StorageException;

    @Deprecated
    IWorkspaceInfo getWorkspace(String repository, String workspace) throws StorageException;

    @Deprecated
    IWorkspaceInfo createWorkspace(String repository, String workspace) throws StorageException;

    @Deprecated
    void deleteWorkspace(String repository, String workspace) throws StorageException;

    String getDatabankLocation(String repository) throws StorageException;

    List<String> queryDatabanks(String repository) throws StorageException;

    List<IRepositoryInfo> queryRepositories(String configuration) throws StorageException;

    IRepositoryInfo getRepositoryInfo(String repositoryName) throws StorageException;

    /**
     * Overload that resolves the repository from a path rather than from its name.
     */
    IRepositoryInfo getRepositoryInfo(RepositoryPath path) throws StorageException;

    IRepositoryInfo addRepository(IRepository newRepository) throws StorageException;

    /**
     * The async flag lets the caller ask for creation not to be waited on.
     */
    void createRepository(IRepositoryInfo.RepositoryType type, String name, String config, String path,
        final boolean async) throws StorageException;

    void deleteRepository(String name) throws StorageException;

    boolean validateRepositoryConfig(IRepositoryInfo.RepositoryType type, String config) throws StorageException;

    /**
     * copyFrom copies a local File into the repository; copyTo copies repository content out to a
     * local File. Filter types follow the source side: FileFilter for local files,
     * RepositoryPathFilter for repository paths.
     */
    void copyFrom(File from, RepositoryPath to) throws StorageException;

    void copyFrom(File from, RepositoryPath to, boolean recursive) throws StorageException;

    void copyFrom(File from, RepositoryPath to, FileFilter filter) throws StorageException;

    void copyFrom(File from, RepositoryPath to, FileFilter filter, boolean recursive) throws StorageException;

    void copyTo(RepositoryPath from, File to) throws StorageException;

    void copyTo(RepositoryPath from, File to, boolean recursive) throws StorageException;

    void copyTo(RepositoryPath from, File to, RepositoryPathFilter filter) throws StorageException;

    void copyTo(RepositoryPath from, File to, RepositoryPathFilter filter, boolean recursive) throws StorageException;

    /**
     * @param from The source file.
     * @param to The target file.
     * @throws StorageException if an error occurs
     */
    void saveFrom(File from, RepositoryPath to) throws StorageException;

    /**
     * @param from The source file.
     * @param to The target file.
     * @param recursive If set and the source is a directory, copy everything under the source.
     * @throws StorageException if an error occurs
     */
    void saveFrom(File from, RepositoryPath to, boolean recursive) throws StorageException;

    /**
     * @param from The source file.
     * @param to The target file.
     * @param recursive If set and the source is a directory, copy everything under the source.
     * @throws StorageException if an error occurs
     */
    void saveFrom(File from, RepositoryPath to, boolean overwrite, boolean recursive)
        throws StorageException;

    /**
     * @param path The path.
     * @param append If set, data will be appended to an existing file.
     * @return The OutputStream.
     */
    OutputStream getOutputStream(RepositoryPath path, boolean createParents, boolean append)
        throws StorageException;

    /**
     * @param path The path to delete
     * @param recursive If the path is a directory, delete
     *  contents recursively.
     * @return True, if the delete succeeds.
     */
    boolean delete(RepositoryPath path, boolean recursive) throws StorageException;

}
