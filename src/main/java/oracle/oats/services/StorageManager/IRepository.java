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
 * Interface to access items held in repository. Repository items can be screenshots, library items, scripts, tests,
 * reports etc.
 */
public interface IRepository extends IRepositoryInfo
{
	/**
	 * Get location children for given repository and workspace.
	 * 
	 * @param repository repository name
	 * @param workspace workspace name
	 * @return list of location information
	 * @throws StorageException exception during access to repository
	 */
	@Deprecated
	public List<ILocationInfo> query(String repository, String workspace) throws StorageException;

	/**
	 * Query for scripts in given workspace optionally with child scripts.
	 * 
	 * @param workspace workspace name
	 * @param includeChildren also return information about child scripts
	 * @return list of location information
	 * @throws StorageException exception during access to repository
	 */
	@Deprecated
	public List<ILocationInfo> queryScripts(String workspace, boolean includeChildren) throws StorageException;

	/**
	 * Get information about script
	 * 
	 * @param repositoryName repository name
	 * @param workspaceName workspace name
	 * @param includeChildren should child scripts be included
	 * @return script info
	 * @throws StorageException exception
	 */
	public IOSEScriptInfo getSupportedScriptInfo(
		String repositoryName,
		String workspaceName,
		boolean includeChildren)
		throws StorageException;

	/**
	 * Get location children for given location.
	 * 
	 * @param repository repository name
	 * @param workspace workspace name
	 * @return list of location information
	 * @throws StorageException exception during access to repository
	 */
	public List<ILocationInfo> getChildren(String repository, String workspace) throws StorageException;

	/**
	 * Walk tree of all children starting from the given location.
	 * 
	 * @param callback walk tree callback
	 * @param repository repository name
	 * @param workspace workspace name
	 * @throws StorageException
	 */
	public void walkChildTree(ITreeWalker callback, String repository, String workspace) throws StorageException;

	/**
	 * Get tree of child items starting from given location.
	 * 
	 * @param repository repository name
	 * @param workspace workspace name
	 * @return location tree
	 * @throws StorageException exception during access to repository
	 */
	public StorageTreeNode getChildTree(String repository, String workspace) throws StorageException;

	/**
	 * Get tree of child items starting from given location.
	 * 
	 * @param repository repository name
	 * @param workspace workspace name
	 * @param encrypted only return encrypted scripts, even when absolute path is located.
	 * @param scriptsOnly only return scripts
	 * @param guid the GUID of the searched script , can be null.
	 * @return location tree
	 * @throws StorageException exception during access to repository
	 */
	public StorageTreeNode getScriptChildTree(
		String repository,
		String workspace,
		boolean encrypted,
		boolean scriptsOnly,
		String guid)
		throws StorageException;

	/**
	 * Load repository item content.
	 * 
	 * @param repository repository name
	 * @param workspace workspace name
	 * @param path item path
	 * @return item token
	 * @throws StorageException exception during access to repository
	 */
	public String load(String repository, String workspace, String path) throws StorageException;

	/**
	 * Load repository item content.
	 * 
	 * @param path item path
	 * @return item token
	 * @throws StorageException exception during access to repository
	 */
	public String load(String path) throws StorageException;

	/**
	 * Load content through the stream
	 * 
	 * @param repository repository name
	 * @param workspace workspace name
	 * @param path item path
	 * @param compressionMode compression mode
	 * @return item stream
	 * @throws StorageException exception during access to repository
	 */
	public InputStream loadThroughStream(String repository, String workspace, String path, int compressionMode)
		throws StorageException;

	/**
	 * Get the last modified date of the item.
	 * 
	 * @param repository repository name
	 * @param workspace workspace name
	 * @param path item path
	 * @return last modified date
	 * @throws StorageException exception during access to repository
	 */
	public long getFileLastModifiedDate(String repository, String workspace, String path) throws StorageException;

	/**
	 * Load content through the stream
	 * 
	 * @param path item path
	 * @param compressionMode compression mode
	 * @return item stream
	 * @throws StorageException exception during access to repository
	 */
	public InputStream loadThroughStream(String path, int compressionMode) throws StorageException;

	/**
	 * Load repository item content.
	 * 
	 * @param repository repository name
	 * @param workspace workspace name
	 * @param path item path
	 * @param compressionMode compression mode
	 * @return binary content
	 * @throws StorageException exception during access to repository
	 */
	public byte[] loadBytes(String repository, String workspace, String path, int compressionMode)
		throws StorageException;

	/**
	 * Load repository item content.
	 * 
	 * @param path item path
	 * @param compressionMode compression mode
	 * @return binary content
	 * @throws StorageException exception during access to repository
	 */
	public byte[] loadBytes(String path, int compressionMode) throws StorageException;

	/**
	 * Save text content to repository.
	 * 
	 * @param repository repository name
	 * @param workspace workspace name
	 * @param path item path
	 * @param data text content
	 * @throws StorageException exception during access to repository
	 */
	public void save(String repository, String workspace, String path, String data) throws StorageException;

	/**
	 * Save binary content to repository.
	 * 
	 * @param repository repository name
	 * @param workspace workspace name
	 * @param path item path
	 * @param data binary content
	 * @throws StorageException exception during access to repository
	 */
	public void save(String repository, String workspace, String path, byte[] data) throws StorageException;

	/**
	 * Save text content to repository.
	 * 
	 * @param path item path
	 * @param data text content
	 * @throws StorageException exception during access to repository
	 */
	public void save(String path, String data) throws StorageException;

	/**
	 * Save binary content to repository.
	 * 
	 * @param path item path
	 * @param data binary content
	 * @throws StorageException exception during access to repository
	 */
	public void save(String path, byte[] data) throws StorageException;

	/**
	 * Save data to repository.
	 * 
	 * @param repository repository name
	 * @param workspace workspace name
	 * @param path item path
	 * @param data input stream with content
	 * @throws StorageException exception during access to repository
	 */
	@Deprecated
	public void saveFromStream(String repository, String workspace, String path, InputStream data)
		throws StorageException;

	/**
	 * Save data to repository.
	 * 
	 * @param path item path
	 * @param data input stream with content
	 * @throws StorageException exception during access to repository
	 */
	@Deprecated
	public void saveFromStream(String path, InputStream data) throws StorageException;

	/**
	 * Save content of the repository.
	 * 
	 * @param source file with data
	 * @param target repository path
	 * @throws StorageException error saving file
	 */
	public void saveFrom(File source, RepositoryPath target) throws StorageException;

	/**
	 * Save content of the repository.
	 * 
	 * @param source channel with data
	 * @param target repository path
	 * @throws StorageException error saving channel
	 */
	public void saveFrom(ReadableByteChannel source, RepositoryPath target) throws StorageException;

	/**
	 * Save content of the repository.
	 * 
	 * @param source file with data
	 * @param target repository path
	 * @param setFlags should set flags be honoured
	 * @throws StorageException error saving file
	 */
	public void saveFrom(File source, RepositoryPath target, boolean setFlags) throws StorageException;

	/**
	 * Save content of the repository.
	 * 
	 * @param source channel with data
	 * @param target repository path
	 * @param setFlags should set flags be honoured
	 * @throws StorageException error saving channel
	 */
	public void saveFrom(ReadableByteChannel source, RepositoryPath target, boolean setFlags) throws StorageException;

	/**
	 * Save content of the repository.
	 * 
	 * @param source file with data
	 * @param target repository path
	 * @param createMissingDirs should create needed directories
	 * @param setFlags should set flags be honoured
	 * @throws StorageException error saving file
	 */
	public void saveFrom(File source, RepositoryPath target, boolean createMissingDirs, boolean setFlags)
		throws StorageException;

	/**
	 * Save content of the repository.
	 * 
	 * @param source channel with data
	 * @param target repository path
	 * @param createMissingDirs should create needed directories
	 * @param setFlags should set flags be honoured
	 * @throws StorageException error saving channel
	 */
	public void saveFrom(
		ReadableByteChannel source,
		RepositoryPath target,
		boolean createMissingDirs,
		boolean setFlags)
		throws StorageException;

	/**
	 * Delete repository item contents
	 *
	 * @param repository repository name
	 * @param workspace workspace name
	 * @param path item path
	 * @throws StorageException exception accessing repository during delete
	 */
	public void delete(String repository, String workspace, String path) throws StorageException;

	/**
	 * Delete repository item contents
	 *
	 * @param path item path
	 * @throws StorageException exception accessing repository during delete
	 */
	public void delete(String path) throws StorageException;

	/**
	 * Rename repository item.
	 *
	 * @param oldRepository old repository name
	 * @param oldWorkspace old workspace name
	 * @param oldPath old item path
	 * @param newRepository new repository name
	 * @param newWorkspace new workspace name
	 * @param newPath new item path
	 * @throws StorageException exception during item rename
	 */
	public void rename(
		String oldRepository,
		String oldWorkspace,
		String oldPath,
		String newRepository,
		String newWorkspace,
		String newPath)
		throws StorageException;

	/**
	 * Rename repository item.
	 * 
	 * @param oldPath old item path
	 * @param newPath new item path
	 * @throws StorageException
	 */
	public void rename(String oldPath, String newPath) throws StorageException;

	/**
	 * Check if given item exists. Return LocationInfo if exists or achieved depth is equal to the given path check
	 * depth. Null if doesn't exist.
	 * 
	 * @param repository repository name
	 * @param workspace workspace name
	 * @param path item path
	 * @return location information
	 * @throws StorageException exception during access to repository
	 */
	public ILocationInfo exists(String repository, String workspace, String path) throws StorageException;

	/**
	 * Check if given item exists. Return LocationInfo if exists or achieved depth is equal to the given path check
	 * depth. Null if doesn't exist.
	 * 
	 * @param repositoryPath repository path
	 * @return location information
	 * @throws StorageException exception during access to repository
	 */
	public ILocationInfo exists(String repositoryPath) throws StorageException;

	/**
	 * Check if given item exists. Return LocationInfo if exists or achieved depth is equal to the given path check
	 * depth. Null if doesn't exist.
	 * 
	 * @param repositoryPath repository path
	 * @return location information
	 * @throws StorageException error checking existence
	 */
	public ILocationInfo exists(RepositoryPath repositoryPath) throws StorageException;

	/**
	 * Create new workspace in the repository.
	 * 
	 * @param workspace new workspace name
	 * @return IWorkspaceInfo information about created workspace
	 * @throws StorageException exception during workspace create
	 */
	public IWorkspaceInfo createWorkspace(String workspace) throws StorageException;

	/**
	 * Delete workspace from repository.
	 * 
	 * @param workspace workspace name to delete
	 * @throws StorageException exception during workspace delete
	 */
	public void deleteWorkspace(String workspace) throws StorageException;

	/**
	 * Query list of known workspaces in the repository.
	 * 
	 * @return list of workspace information
	 * @throws StorageException exception during query operation
	 */
	public List<IWorkspaceInfo> queryWorkspaces() throws StorageException;

	/**
	 * Get IWorkspaceInfo for the given workspace name.
	 * 
	 * @param workspace workspace name
	 * @return IWorkspaceInfo information for given workspace
	 * @throws StorageException exception during get operation
	 */
	public IWorkspaceInfo getWorkspace(String workspace) throws StorageException;

	/**
	 * Get possible error message after any operation. If no error, null is returned.
	 * 
	 * @return error message if any.
	 */
	public String getErrorMessage();

	/**
	 * Get the root databank of the repository. May be a file path, URL, DB locator, etc.
	 * 
	 * @return the root databank
	 * @throws StorageException 
	 */
	public String getDatabankLocation() throws StorageException;
	
	/**
	 * Get the list of sub databanks. May be a list of file paths, URLs, DB locator, etc.
	 * 
	 * @return the list of subdatabanks
	 * @throws StorageException 
	 */
	public List<String> queryDatabanks() throws StorageException;
	
	/**
	 * Get a readable byte channel for the content associated with the repository path.
	 * 
	 * @param repositoryPath the path to get the channel for.
	 * @return a readable byte channel representing the content at the path. Null if the path does not exist.
	 * @throws StorageException if an error occurs while opening the channel.
	 */
	public ReadableByteChannel getChannel(RepositoryPath repositoryPath) throws StorageException;
	
	/**
	 * Get a input stream for the content associated with the repository path.
	 * 
	 * @param repositoryPath the path to get the stream for.
	 * @return a input stream representing the content at the path. Null if the path does not exist.
	 * @throws StorageException if an error occurs while opening the stream.
	 */
	public InputStream getStream(RepositoryPath repositoryPath) throws StorageException;
	
	/**
	 * Get a readable byte channel for the content associated with the repository path, or null, if the repository path does not exist.
	 * Additional metadata for the content, if available, is also returned as part of the same call.
	 * 
	 * @param repositoryPath the path to get the channel for. 
	 * @return a readable byte channel representing the content at the path. Null if the path does not exist.
	 * @throws StorageException if an error occurs while opening the channel.
	 */
	public RepositoryCache.CacheMetadata<? extends ReadableByteChannel> getChannelWithMetadata(RepositoryPath repositoryPath) throws StorageException;
	
	/**
	 * Get a readable stream for the content associated with the repository path, or null, if the repository path does not exist.
	 * Additional metadata for the content, if available, is also returned as part of the same call.
	 * 
	 * @param repositoryPath the path to get the stream for. 
	 * @return a readable stream representing the content at the path. Null if the path does not exist.
	 * @throws StorageException if an error occurs while opening the stream.
	 */
	public RepositoryCache.CacheMetadata<? extends InputStream> getStreamWithMetadata(RepositoryPath repositoryPath) throws StorageException;
	
	/** 
	 * Get previously defined metadata for a repositoryPath
	 * @param repositoryPath the path to get the metadata for.
	 * @return cache metadata for the associated repository path.
	 * @throws StorageException if an error occurs while getting the metadata or the repository path does not exist.
	 */
	public RepositoryCache.CacheMetadata<Void> getMetadata(RepositoryPath repositoryPath) throws StorageException;

	/**
	 * Save content of the file at the given repository path.
	 * 
	 * @param source file to write to the repository.
	 * @param target repository path where the contents should be written.
	 * @throws StorageException thrown if an error occurs while copying.
	 */
	public void copyFrom(File source, RepositoryPath target) throws StorageException;

	/**
	 * Save content of the file at the given repository path.
	 * 
	 * @param source file to write to the repository.
	 * @param target repository path where the contents should be written.
	 * @param createMissingDirs whether to create missing directories for the target.
	 * @throws StorageException thrown if an error occurs while copying.
	 */
	public void copyFrom(File source, RepositoryPath target, boolean createMissingDirs) throws StorageException;

	/**
	 * Save content of the file at the given repository path.
	 * 
	 * @param source file to write to the repository.
	 * @param target repository path where the contents should be written.
	 * @param filter filter to utilize as part of the copy.
	 * @throws StorageException thrown if an error occurs while copying.
	 */
	public void copyFrom(File source, RepositoryPath target, FileFilter filter) throws StorageException;

	/**
	 * Save content of the file at the given repository path.
	 * 
	 * @param source file to write to the repository.
	 * @param target repository path where the contents should be written.
	 * @param filter filter to utilize as part of the copy.
	 * @param createMissingDirs whether to create missing directories for the target.
	 * @throws StorageException thrown if an error occurs while copying.
	 */
	public void copyFrom(File source, RepositoryPath target, FileFilter filter, boolean createMissingDirs) throws StorageException;

	/**
	 * Copy contents from the given repositorypath to the destination file.
	 * 
	 * @param source repository path to write to the file.
	 * @param target file to write to.
	 * @throws StorageException thrown if an error occurs while copying.
	 */
	public void copyTo(RepositoryPath source, File target) throws StorageException;

	/**
	 * Copy contents from the given repositorypath to the destination file.
	 * 
	 * @param source repository path to write to the file.
	 * @param target file to write to.
	 * @param createMissingDirs whether to create missing directories for the target.
	 * @throws StorageException thrown if an error occurs while copying.
	 */
	public void copyTo(RepositoryPath source, File target, boolean createMissingDirs) throws StorageException;

	/**
	 * Copy contents from the given repositorypath to the destination file.
	 * 
	 * @param source repository path to write to the file.
	 * @param target file to write to.
	 * @param filter filter to utilize as part of the copy.
	 * @throws StorageException thrown if an error occurs while copying.
	 */
	public void copyTo(RepositoryPath source, File target, RepositoryPathFilter filter) throws StorageException;

	/**
	 * Copy contents from the given repositorypath to the destination file.
	 * 
	 * @param source repository path to write to the file.
	 * @param target file to write to.
	 * @param filter filter to utilize as part of the copy.
	 * @param createMissingDirs whether to create missing directories for the target.
	 * @throws StorageException thrown if an error occurs while copying.
	 */
	public void copyTo(RepositoryPath source, File target, RepositoryPathFilter filter, boolean createMissingDirs) throws StorageException;

	/**
	 * Save contents from the input stream to the given repository path.
	 * 
	 * @param source input stream to save to the repository.
	 * @param target repository path to place the contents in the stream to.
	 * @throws StorageException thrown if an error occurs while copying.
	 */
	public void saveFrom(InputStream source, RepositoryPath target) throws StorageException;
	
	/**
	 * Save contents from the input stream to the given repository path.
	 * 
	 * @param source input stream to save to the repository.
	 * @param target repository path to place the contents in the stream to.
	 * @param createMissingDirs whether to create missing directories for the target.
	 * @throws StorageException thrown if an error occurs while copying.
	 */
	public void saveFrom(InputStream source, RepositoryPath target, boolean createMissingDirs) throws StorageException;	
	
	/**
	 * Save contents from the input stream to the given repository path.
	 * 
	 * @param source input stream to save to the repository.
	 * @param target repository path to place the contents in the stream to.
	 * @param setFlags should set flags be honoured
	 * @param createMissingDirs whether to create missing directories for the target.
	 * @throws StorageException thrown if an error occurs while copying.
	 */
	public void saveFrom(InputStream source, RepositoryPath target, boolean setFlags, boolean createMissingDirs) throws StorageException;	
	
	/**
	 * Get an output stream to write to the given repository path.
	 * 
	 * @param target repository path to write the contents to.
	 * @param append whether to append to existing contents.
	 * @param createMissingDirs whether to create missing directories for the target.
	 * @return OutputStream to write to the repository.
	 * @throws StorageException thrown if an error occurs while opening the stream.
	 */
	public OutputStream getOutputStream(RepositoryPath target, boolean append, boolean createMissingDirs) throws StorageException;		
	
	/**
	 * Delete contents at the repository path.
	 * 
	 * @param target repository path to delete contents from.
	 * @param recursive whether to recursively delete the contents for a directory entry.
	 * @return true if deleted, otherwise false.
	 * @throws StorageException thrown if an error occurs while deleting.
	 */
	public boolean delete(RepositoryPath target, boolean recursive) throws StorageException;
}
