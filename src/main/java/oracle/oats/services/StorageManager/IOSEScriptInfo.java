package oracle.oats.services.StorageManager;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 * Repository OSE script info.
 */
public interface IOSEScriptInfo extends Serializable
{
	/**
	 * Get repository name.
	 * 
	 * @return repository name
	 */
	public String getRepository();

	/**
	 * Set repository name.
	 * 
	 * @param repository name
	 */
	public void setRepository(String repository);

	/**
	 * Get workspace name.
	 * 
	 * @return workspace name
	 */
	public String getWorkspace();

	/**
	 * Set workspace name.
	 * 
	 * @param workspace
	 */
	public void setWorkspace(String workspace);

	/**
	 * Get script name.
	 * 
	 * @return script name
	 */
	public String getName();

	/**
	 * Set script name.
	 * 
	 * @param name
	 */
	public void setName(String name);

	/**
	 * Set modules of the script.
	 *
	 * @param modules array of modules
	 */
	public void setModules(List<String> modules);

	/**
	 * Get modules default value for the script. The order of the returned modules is used to resolve modules.
	 *
	 * @return the modules
	 */
	public List<String> getModules();

	/**
	 * Set sync points.
	 *
	 * @param points array of sync points.
	 */
	public void setSyncPoints(List<String> points);

	/**
	 * Get sync points of the script.
	 *
	 * @return sync points
	 */
	public List<String> getSyncPoints();

	/**
	 * Get child scripts used by the script.
	 *
	 * @return list of child scripts
	 */
	public Set<IOSEScriptInfo> getChildScripts();

	/**
	 * Is script encrypted
	 * 
	 * @return true if script is encrypted
	 */
	public boolean isEncrypted();
	
	/**
	 * Add child script
	 *
	 * @param childScript child script
	 */
	public void addChildScript(IOSEScriptInfo childScript);
	
	/**
	 * Set Flag to denote if an OSE script is encrypted
	 * 
	 * @param isEncrypted The encrypted state of the OSE script
	 */
	public void setEncrypted(boolean isEncrypted);
	
	/**
	 * Set GUID for OSE Script
	 * 
	 * @param guid GUID to set into the script
	 */
	public void setGUID(String guid);
	
	/**
	 * Get GUID for OSE Script
	 * 
	 * @return guid GUID held by the OSE Script
	 */
	public String getGUID();
}
