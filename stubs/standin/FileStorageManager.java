/*
 * STAND-IN for the application server's storage service (the StorageManager EJB), which these
 * machines lack. Not part of the library: compiled for the tests and the run commands only.
 * Repositories are the folders under a root folder; a script is the file
 * <root>/<repository>/<workspace>/<name>.<type>, paths and workspaces taken as written: a .jwg
 * script's workspace "ws!/name" (as ScriptInfo gives it) is the folder "ws!/name". exists,
 * loadThroughStream (both forms, in the argument order the library's callers use),
 * getStream(RepositoryPath), getRepositoryInfo and getDatabankLocation do real work; every other
 * method throws UnsupportedOperationException.
 */
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import oracle.oats.services.StorageManager.ILocationInfo;
import oracle.oats.services.StorageManager.IRepositoryInfo;
import oracle.oats.services.StorageManager.RepositoryFileNotExistException;
import oracle.oats.services.StorageManager.StorageManager;
import oracle.oats.utilities.repository.RepositoryPath;

public final class FileStorageManager implements InvocationHandler
{
	private final File m_root;

	private FileStorageManager(File root)
	{
		m_root = root;
	}

	/**
	 * @return a storage manager serving the repositories under root.
	 */
	public static StorageManager.StorageManagerRemote create(File root)
	{
		return (StorageManager.StorageManagerRemote) Proxy.newProxyInstance(FileStorageManager.class.getClassLoader(),
				new Class<?>[] { StorageManager.StorageManagerRemote.class }, new FileStorageManager(root));
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
	{
		int count = args == null ? 0 : args.length;
		switch (method.getName() + "/" + count)
		{
			case "exists/1":
				return locationInfo(file((RepositoryPath) args[0]));
			case "exists/2": // (repository, file)
				return locationInfo(file((String) args[0], (String) args[1]));
			case "exists/4": // (repository, workspace, type, name)
				return locationInfo(script(args));
			case "loadThroughStream/2": // (repository, file)
				return open(file((String) args[0], (String) args[1]), (String) args[0], (String) args[1]);
			case "loadThroughStream/4": // (repository, workspace, type, name)
				return open(script(args), (String) args[0], args[1] + "/" + args[3] + "." + args[2]);
			case "getStream/1":
				RepositoryPath path = (RepositoryPath) args[0];
				return open(file(path), path.getRepository(), path.toString());
			case "getRepositoryInfo/1":
				String repository = args[0] instanceof RepositoryPath ? ((RepositoryPath) args[0]).getRepository() : (String) args[0];
				return repositoryInfo(repository);
			case "getDatabankLocation/1":
				return args[0] + "/DataBank";
			case "toString/0":
				return "FileStorageManager[" + m_root + "]";
			case "hashCode/0":
				return System.identityHashCode(proxy);
			case "equals/1":
				return proxy == args[0];
			default:
				throw new UnsupportedOperationException(method.getName() + " is not served by the storage stand-in");
		}
	}

	private File file(String repository, String file)
	{
		return new File(new File(m_root, repository), file);
	}

	private File file(RepositoryPath path)
	{
		String workspace = path.getWorkspace() == null ? "" : path.getWorkspace();
		return new File(file(path.getRepository(), workspace), path.getName());
	}

	private File script(Object[] args)
	{
		return new File(file((String) args[0], (String) args[1]), args[3] + "." + args[2]);
	}

	private static FileInputStream open(File file, String repository, String name) throws Exception
	{
		try
		{
			return new FileInputStream(file);
		}
		catch (FileNotFoundException e)
		{
			throw new RepositoryFileNotExistException(repository, name);
		}
	}

	private static ILocationInfo locationInfo(final File file)
	{
		if (!file.exists())
			return null;
		return (ILocationInfo) Proxy.newProxyInstance(FileStorageManager.class.getClassLoader(),
				new Class<?>[] { ILocationInfo.class }, (proxy, method, args) -> {
					switch (method.getName())
					{
						case "getName":
							return file.getName();
						case "getType":
							return file.isDirectory() ? ILocationInfo.DIRECTORY : "File";
						case "getLocation":
							return file.getPath();
						case "lastModified":
							return file.lastModified();
						case "length":
							return file.length();
						case "hasChildren":
							return file.isDirectory() && file.list().length > 0;
						case "toString":
							return file.getPath();
						default:
							throw new UnsupportedOperationException(method.getName());
					}
				});
	}

	private IRepositoryInfo repositoryInfo(final String name)
	{
		final File folder = new File(m_root, name);
		if (!folder.isDirectory())
			return null;
		return (IRepositoryInfo) Proxy.newProxyInstance(FileStorageManager.class.getClassLoader(),
				new Class<?>[] { IRepositoryInfo.class }, (proxy, method, args) -> {
					switch (method.getName())
					{
						case "getName":
							return name;
						case "getType":
							return IRepositoryInfo.RepositoryType.FILE_SYSTEM;
						case "getConfig":
							return folder.getAbsolutePath();
						case "toString":
							return name;
						default:
							throw new UnsupportedOperationException(method.getName());
					}
				});
	}
}
