package oracle.oats.services.StorageManager;

import java.io.Serializable;
import java.util.List;

/**
 * Repository Location Info class.
 */
public interface ILocationInfo extends Serializable, Comparable<ILocationInfo>
{
	/**
	 * Available agent types.
	 */
	public enum AgentType {Thick, Thin, Java};
	
	/**
	 * Dot literal.
	 */
	public static final char DOT = '.';

	/**
	 * Directory literal
	 */
	public static final String DIRECTORY = "Directory";

	/**
	 * Repository name.
	 * 
	 * @return repository name
	 */
	@Deprecated
	public String getRepository();

	/**
	 * Workspace name.
	 * 
	 * @return workspace name
	 */
	@Deprecated
	public String getWorkspace();

	/**
	 * Name of the item path.
	 * 
	 * @return item path
	 */
	public String getName();

	/**
	 * Name of the information type ("Directory" or filename extension).
	 * 
	 * @return information type
	 */
	public String getType();

	/**
	 * Agents supported by the script location.
	 *
	 * @return list of agents.
	 */
	public List<AgentType> getAgents();

	/**
	 * Get module names supported by the location.
	 *
	 * @return location module names
	 */
	public List<String> getModules();

	/**
	 * Sync points supported by the location.
	 *
	 * @return location sync points
	 */
	public List<String> getSyncPoints();

	/**
	 * Item path.
	 * 
	 * @return item path
	 */
	@Deprecated
	public String getLocation();

	/**
	 * Last modified date.
	 * 
	 * @return modified date
	 */
	public long lastModified();

	/**
	 * Content length.
	 * 
	 * @return content length
	 */
	public long length();

	/**
	 * Does the item has further children.
	 * 
	 * @return true if item has children
	 */
	public boolean hasChildren();

	/**
	 * Error message if any.
	 * 
	 * @return error message
	 */
	public String getErrorMessage();
}
