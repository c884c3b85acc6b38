package oracle.oats.services.StorageManager;

import java.io.Serializable;

/**
 * For information about repository.
 */
public interface IRepositoryInfo extends Serializable, Comparable<IRepositoryInfo>
{
	/**
	 * Repository types.
	 */
	public static enum RepositoryType
	{
		/**
		 * The only repository type, so getType() currently has just this one value.
		 */
		FILE_SYSTEM
	};

	/**
	 * Repository identifier.
	 * 
	 * @return repository id
	 */
	public int getId();

	/**
	 * Repository name.
	 * 
	 * @return repository name
	 */
	public String getName();

	/**
	 * Repository type.
	 * 
	 * @return repository type
	 */
	public RepositoryType getType();

	/**
	 * Configuration of the repository.
	 * 
	 * @return repository configuration
	 */
	public String getConfig();

	/**
	 * Reserved words in repository.
	 * 
	 * @return list of reserved words.
	 */
	public String[] getKeyWords();
}
