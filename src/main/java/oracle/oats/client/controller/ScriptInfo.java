package oracle.oats.client.controller;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import oracle.oats.client.databank.DataBankInfo;
import oracle.oats.client.databank.DatabankException;
import oracle.oats.client.enumerations.AbstractConstantEnum;
import oracle.oats.exception.OperationFailedException;
import oracle.oats.services.StorageManager.IOSEScriptInfo;
import oracle.oats.utilities.EncryptInformation;

/**
 * Contains information about a script: its location, databanks, sync points,
 * modules and child scripts.
 */
public class ScriptInfo implements Serializable
{
	/**
	 * Serialization version is fixed at 1; changing it breaks reading previously serialized
	 * instances.
	 */
	static final long serialVersionUID = 1L;

	public static final String SCRIPT_EXTENSION = "mom";
	
	public static final String LOAD_SCRIPT_EXTENSION = "wg";
	
	public static final String JAVA_SCRIPT_EXTENSION = "jwg";
	
	public static final String VBA_EXTENSION = "mom.vba";

	public static final int IGNORE_ITERATION_COUNT = Integer.MAX_VALUE;
	
	private static final String FUNCTIONALTEST = "functionalTest";
	
	/**
	 * Constructor
	 */
	public ScriptInfo()
	{
		super();
	}

	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("<ScriptInfo GUID=\"");
		String s = this.getScriptGUID();
		if (s == null) s = "(null)";
		sb.append(s);

		sb.append("\" name=\""); 
		s = this.getName(); 
		if (s == null) s = "(null)";
		sb.append(s);
		sb.append("\" workspace=\""); 
		s = this.getWorkspace(); 
		if (s == null) s = "(null)";
		sb.append(s);
		sb.append("\" repository=\""); 
		s = this.getRepository(); 
		if (s == null) s = "(null)";
		sb.append(s);
		sb.append("\"/>");
		return sb.toString();
	}
	
	public ScriptInfo(String repository, String workspace, String name, String type)
	{
		// The type must be non-null; it is stored lower-cased, so later comparisons against the
		// extension constants see "jwg", not "JWG".
		m_repository = repository;
		m_workspace = workspace;
		m_name = name;
		m_type = type.toLowerCase();
	}

	@Deprecated
	public String getRepository()
	{
		return m_repository;
	}

	@Deprecated
	public void setRepository(String value)
	{
		m_repository = value;
	}

	/**
	 * For "jwg" scripts the first call appends "!/" plus the name to the stored workspace, e.g.
	 * "ws" with name "s1" becomes "ws!/s1". Later calls then see a workspace ending in "!/" and
	 * the name and leave it alone. equals, toString and isEquivalentTo all trigger this through the getter.
	 */
	@Deprecated
	public String getWorkspace()
	{
		if( m_type.equalsIgnoreCase(JAVA_SCRIPT_EXTENSION) && !m_workspace.endsWith("!/" + m_name))
			m_workspace = m_workspace + "!/" + m_name;
		return m_workspace;
	}

	@Deprecated
	public void setWorkspace(String value)
	{
		m_workspace = value;
	}

	/**
	 * @return script name
	 */
	public String getName() 
	{
		return m_name;
	}
		
	/**
	 * @param value script name to set
	 */
	public void setName(String value) 
	{
		m_name = value;
	}
	
	/**
	 * @return Absolute script path.
	 */
	public String getScriptPath() 
	{
		return m_scriptPath;
	}
		
	/**
	 * @param scriptPath absolute path to be set
	 */
	public void setScriptPath(String scriptPath) 
	{
		// Setting an absolute path also switches the location type, which changes how
		// getScriptRuntimeID derives its value.
		m_scriptPath = scriptPath;
		m_locationType = LocationType.ABSOLUTE;
	}

	public LocationType getLocationType() {
		return m_locationType;
	}

	public void setScriptGUID(String scriptGUID) {
		this.m_scriptGUID = scriptGUID;
	}

	public String getScriptGUID() {
		return m_scriptGUID;
	}

	/**
	 * @return script location interms of relative path.
	 */
	public String getRelativePath() {
		return m_relativePath;
	}

	/**
	 * set the relative path but the scirpt[atk is related to the repository.
	 * @param relativePath to be set
	 * @param repositoryName - repository name to be set
	 * @param workSpaceName -workspace name to be set
	 * @param scriptName - script name to be set
	 */
	public void setRelativePath(String relativePath, String repositoryName, String workSpaceName, String scriptName) {
		// Marks the script as relative to a repository, so the runtime ID comes from the last
		// folder of relativePath.
		this.m_relativePath = relativePath;
		this.m_repository = repositoryName;
		this.m_workspace = workSpaceName;
		this.m_name = scriptName;
		this.m_locationType = LocationType.RELATIVE_TOREPOSITORY ;
	}

	/**
	 * 
	 * @param relativePath to be set
	 * @param scriptName - script name to be set
	 * @param baseAbsolutePath - base directory path to be set.
	 */
	public void setRelativePath(String relativePath, String scriptName, String baseAbsolutePath) {
		this.m_relativePath = relativePath;
		this.m_name = scriptName;
		// The base directory goes into the same field that getScriptPath returns, so afterwards
		// that getter yields the base, not the full script path.
		this.m_scriptPath = baseAbsolutePath;
		this.m_locationType = LocationType.RELATIVE_TOABSOLUTE;
	}

	public String getScriptType() 
	{
		// A null type falls back to "mom" and is stored, so later reads see the default too.
		if (m_type == null)
			setScriptType(SCRIPT_EXTENSION);
		return m_type;
	}
	
	public void setScriptType(String value) 
	{
		m_type = value;
	}
	

	public int getDatabankFetchCount(int dbIndex) 
	{
		return m_databankFetchCount;
	}

	public int getDatabankFetchCount()
	{
		return m_databankFetchCount;
	}

	public void setDatabankFetchCount(int value)
	{
		m_databankFetchCount = value;
	}

	public DataUsageType getDatabankUsage()
	{
		return m_databankUsage;
	}
	
	public void setDatabankUsage(DataUsageType value)
	{
		m_databankUsage = value;
	}
	
	public boolean isUseScriptDatabankFile()
	{
		return m_useScriptDatabankFile;
	}

	public void setUseScriptDatabankFile(boolean value)
	{
		m_useScriptDatabankFile = value;
	}

	/**
	 * Compares the script info properties to see if the two infos represent equivalent scripts.
	 * @param script the script info to compare to.
	 * @return true if they have equivalent properties.
	 */
	public boolean isEquivalentTo(ScriptInfo script) 
	{
		// The argument's name, repository and workspace must be non-null; only this object's side
		// may be null, save the workspace of a jwg script.
		if (!script.getName().equals(this.m_name)) {
			return false;
		}
		
		if (!script.getRepository().equals(this.m_repository)) {
			return false;
		}
		
		if (!script.getWorkspace().equals(this.getWorkspace())) {
			return false;
		}

		return true;
	}
	
	/**
	 * Gets whether this script is to be loaded by the OLT controller or not.
	 */
	public boolean isFromOLT() {
		return this.m_fromOLT;
	}
	
	/**
	 * Sets whether this script is to be loaded by the OLT controller or not.
	 */
	public void setFromOLT(boolean fromOLT) {
		this.m_fromOLT = fromOLT;
	}

	/**
	 * @return Returns the syncPointInfos.
	 */
	public ArrayList<SyncPointInfo> getSyncPointInfos()
	{
		return m_syncPointInfos;
	}

	/**
	 * Returns sync point info object from the specified Alias
	 * @param syncPointAlias
	 * @return
	 */
	public SyncPointInfo getSyncPointInfo(String syncPointAlias) {
		SyncPointInfo sPInfo = null;
		// Looks only at this script's own sync points, not its children's; returns null when no
		// alias matches.
		for (SyncPointInfo syncPointInfo : this.m_syncPointInfos) {
			if(syncPointInfo.getAlias().equals(syncPointAlias)){
				sPInfo = syncPointInfo;
				break;
			}
		}
		return sPInfo;
	}
	
	/**
	 * @param infos The syncPointInfos to set.
	 */
	public void setSyncPointInfos(ArrayList<SyncPointInfo> infos)
	{
		m_syncPointInfos = infos;
	}
	
	/**
	 * @return Returns the databankInfo.
	 */
	public ArrayList<DataBankInfo> getDatabankInfos()
	{
		return m_databankInfos;
	}
	
	/**
	 * Gets all the databank infos for the script and all of its children scripts (recursively, but duplicates are not removed).
	 * @param script the script
	 * @return the list of all database info in the script and all of its children scripts.  If there is no databankInfo, an empty list is returned.
	 */
	public static ArrayList<DataBankInfo> getAllDatabankInfos(ScriptInfo script) {
		// Returns a new list, so callers can change it without touching any script's databank
		// list. This script's entries come first, then each child's subtree depth-first. Null
		// children are skipped.
		if (script == null) 
			return new ArrayList<DataBankInfo>(0);
		ArrayList<DataBankInfo> db = script.getDatabankInfos();
		ArrayList<DataBankInfo> all = (db!=null? new ArrayList<DataBankInfo>(db) : new ArrayList<DataBankInfo>());
		List<ScriptInfo> children = script.getChildScripts();
		if(children != null) {
			for (ScriptInfo child: children) {
				List<DataBankInfo> childDbs = (child != null ? getAllDatabankInfos(child) : null);
				if (childDbs != null) all.addAll(childDbs);
			}
		}
		return all;
	}
	
	/**
	 * Returns databank info object from the specified Alias
	 * @param databankAlias
	 * @return
	 */
	public DataBankInfo getDatabankInfo(String databankAlias){
		DataBankInfo dbInfo = null;
		// Searches this script and all descendants; the first alias match wins, so this script's
		// own databanks take precedence over its children's.
		for (DataBankInfo databankInfo : ScriptInfo.getAllDatabankInfos(this)) {
			if(databankInfo.getAlias().equals(databankAlias)){
				dbInfo = databankInfo;
				break;
			}
		}
		return dbInfo;
	}
	
	/**
	 * Adds a DataBankInfo object to this scriptInfo
	 * @param dbInfo
	 */
	public void addDatabankInfo(DataBankInfo dbInfo){
		if(m_databankInfos == null){
			m_databankInfos = new ArrayList<DataBankInfo>();
		}
		m_databankInfos.add(dbInfo);
	}

	/**
	 * Overrides the databank information for the existing databank.
	 * @param dbInfo databank information that overrides the existing databank.
	 * @throws DatabankException if unable to override the databank.
	 */
	public void setDatabankInfo(DataBankInfo dbInfo) throws DatabankException{	
		// Only this script's own list is searched. The replacement is appended at the end, so the
		// list order changes. Returning right after the remove keeps the for-each iterator from
		// advancing over the modified list.
		for (DataBankInfo databankInfo : m_databankInfos) {
			if(databankInfo.getAlias().equals(dbInfo.getAlias())){
				m_databankInfos.remove(databankInfo);
				m_databankInfos.add(dbInfo);
				return;
			}
		}
		// Reached only when no existing databank has the same alias; a new alias is never added
		// here.
		throw DatabankException.createFailedToOverrideDatabankMetaDataException(
				"Failed to override databank meta-data for databank alias: " + dbInfo.getAlias());
	}
	
	/**
	 * @param infos The databankInfos to set.
	 */
	public void setDatabankInfos(ArrayList<DataBankInfo> infos)
	{
		m_databankInfos = infos;
	}

	public void setScriptRuntimeID(String id)
  {
	  this.scriptRuntimeId = id;
  }

	public String getScriptRuntimeID()
  {
		// Computed once and cached; a value set through setScriptRuntimeID is never overridden.
		if(this.scriptRuntimeId ==null)
		{
			switch(m_locationType){
			case ABSOLUTE:
			case REPOSITORY:
				scriptRuntimeId = m_name;
				break;
			case RELATIVE_TOABSOLUTE:
			case RELATIVE_TOREPOSITORY:
				scriptRuntimeId = getScriptNameFromRelativePath();
				break;
			}
		}

	  return this.scriptRuntimeId;
  }

	/**
	 * This method extracts the script name from the relativePath
	 * @return Script name
	 */
	private String getScriptNameFromRelativePath() {
		
		// Examples: "a/b/login/login.jwg" first drops the file part, then yields "login".
		// "a/b/login" yields "login". "a/b/" ends in a separator and falls back to the name. A
		// path with no separator is returned whole.
		if( m_relativePath==null) return m_name;
		
		String pathToScriptFolder = m_relativePath;
		int slash = -1;
		if( pathToScriptFolder.endsWith("." + ScriptInfo.JAVA_SCRIPT_EXTENSION) )
		{
			slash = getLastSlash(pathToScriptFolder);
			if( slash==-1 )return pathToScriptFolder;
			pathToScriptFolder = pathToScriptFolder.substring(0,slash);
		}
		slash = getLastSlash(pathToScriptFolder);
		if( slash==-1 )return pathToScriptFolder;
		if( slash==pathToScriptFolder.length()-1 ) return m_name;
		return pathToScriptFolder.substring(slash+1);
	}

	/**
	 * Accepts both '/' and '\\' so Windows and Unix style paths split the same way; returns -1
	 * when neither occurs.
	 */
	private int getLastSlash(String path)
  {
	  // return the location of either slash
		int slashIndex = path.lastIndexOf('/');
		int backslashIndex = path.lastIndexOf('\\');
		return Math.max(slashIndex, backslashIndex);
  }

	/**
	 * @param modules set the selected modules
	 */
	public void setModules(List<String> modules) { 	
		m_modules = modules;
	}
	
	/**
	 * @return selected modules
	 */
	public List<String> getModules() { 
		return m_modules;
	}

	/**
	 * @return true - if functional testing selected , other wise false.
	 */
	public boolean isFunctionalTest() {
		// A null module list counts as not functional; the match against "functionalTest" is
		// case-sensitive.
		if (m_modules != null)
			return getModules().contains(FUNCTIONALTEST);
		else
			return false;
	}

	/**
	 * @param child - Child script to be added.
	 */
	public void addChildScript(ScriptInfo child) {
		// The child's parent link is not set here; call setParentScript separately.
		m_childScripts.add(child);
	}

	/**
	 * @return List of child scripts of parent.
	 */
	public List<ScriptInfo> getChildScripts(){ return m_childScripts;}

	/**
	 * Set to parent script object
	 * @param parent-Parent object to be set
	 */
	public void setParentScript(ScriptInfo parent){
		m_parentScript = parent;
	}

	/**
	 * @return Parent script object.
	 */
	public ScriptInfo getParent() {
		return m_parentScript;
	}

	/**
	 * @return information on whether or not to encrypt the script.
	 */
	public EncryptInformation getEncryptInfo()
	{
		return this.m_encryptInfo;
	}

	public void setIsEncrypted(boolean isEncrypted)
	{
		this.m_isEncrypted = isEncrypted;
	}

	public boolean isEncrypted()
	{
		return this.m_isEncrypted;
	}

	@Override
	public boolean equals(Object o){
		if (!( o instanceof ScriptInfo ))
			return false;

		String rep = ((ScriptInfo) o).getRepository();
		String workspace = ((ScriptInfo) o).getWorkspace();
		String name = ((ScriptInfo) o).getName();

		// Each of repository, workspace and name matches when both are null or both are equal
		// strings.
		return			(rep == this.getRepository() 		|| ((rep != null) && rep.equals( this.getRepository() ))) &&
				(workspace == this.getWorkspace()	|| ((workspace != null) && workspace.equals( this.getWorkspace() ))) &&
				(name == this.getName() 				|| ((name != null) && name.equals( this.getName() )))
				;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(getRepository(), getWorkspace(), getName());
	}
	
	public IOSEScriptInfo toOSEScriptInfo() {
		// Converts the whole child tree recursively; sync points are carried over by name only.
		IOSEScriptInfo ret = new OSEScriptInfo();
		ret.setRepository(this.getRepository());
		ret.setWorkspace(this.getWorkspace());
		ret.setName(this.getName());
		ret.setModules(this.getModules());
		List<String> syncPoints = new ArrayList<String>();
		for (SyncPointInfo sync : this.getSyncPointInfos()) {
			syncPoints.add(sync.getName());
		}
		ret.setSyncPoints(syncPoints);
		ret.setEncrypted(this.isEncrypted());
		ret.setGUID(getScriptGUID());
		List<ScriptInfo> children = this.getChildScripts();
		for (ScriptInfo child: children) {
			ret.addChildScript(child.toOSEScriptInfo());
		}
		
		return ret;
	}
	
	private static class OSEScriptInfo implements IOSEScriptInfo {
		
		private static final long serialVersionUID = 1L;
		private String m_repository;
		private String m_workspace;
		private String m_name;
		private List<String> m_modules;
		private List<String> m_syncPoints;
		private boolean m_isEncrypted;
		private Set<IOSEScriptInfo> m_childScripts;
		private String m_guid;
		
		public OSEScriptInfo(){
			// LinkedHashSet keeps children in the order they were added.
			m_childScripts = new LinkedHashSet<IOSEScriptInfo>();
		}
		
		public String getRepository()
		{
			return m_repository;
		}

		public void setRepository(String repository)
		{
			this.m_repository = repository;
		}

		public String getWorkspace()
		{
			return m_workspace;
		}

		public void setWorkspace(String workspace)
		{
			this.m_workspace = workspace;
		}

		public String getName()
		{
			return m_name;
		}

		public void setName(String name)
		{
			this.m_name = name;
		}

		public void setModules(List<String> modules)
		{
			m_modules = modules;
		}

		public List<String> getModules()
		{
			return m_modules;
		}

		public void setSyncPoints(List<String> syncPoints)
		{
			this.m_syncPoints = syncPoints;
		}

		public List<String> getSyncPoints()
		{
			return m_syncPoints;
		}

		public Set<IOSEScriptInfo> getChildScripts()
		{
			return m_childScripts;
		}

		public boolean isEncrypted()
		{
			return m_isEncrypted;
		}

		public void addChildScript(IOSEScriptInfo child)
		{
			m_childScripts.add(child);
		}

		public void setEncrypted(boolean isEncrypted)
		{
			m_isEncrypted = isEncrypted;
		}

		@Override
    public void setGUID(String guid)
    {
	    m_guid = guid;
    }

		@Override
    public String getGUID()
    {
	    return m_guid;
    }
		
	} 
	
	public static class DataUsageType extends AbstractConstantEnum
	{
		public static final DataUsageType FIRST_RECORD_ONLY = new DataUsageType();
		public static final DataUsageType LOOP_FOREVER = new DataUsageType();
		public static final DataUsageType USE_ALL_RECORDS = new DataUsageType();
		public static final DataUsageType STOP_AFTER_LAST_RECORD = new DataUsageType();

		private static final long serialVersionUID = 1L;

		public static DataUsageType toEnum( String value )
		throws OperationFailedException
		{
			return (DataUsageType) toEnum( DataUsageType.class, value );
		}

		public int toFlags()
		{
			// FIRST_RECORD_ONLY, USE_ALL_RECORDS, STOP_AFTER_LAST_RECORD and LOOP_FOREVER map to
			// the distinct bits 1, 2, 4 and 8. Any other instance gets 8, the same as
			// LOOP_FOREVER.
			if (this == FIRST_RECORD_ONLY)
				return 1;
			else if (this == LOOP_FOREVER)
				return 8;
			else if (this == USE_ALL_RECORDS)
				return 2;
			else if (this == STOP_AFTER_LAST_RECORD)
				return 4;
			else
				return 8; // default
		}
	}

	/**
	 * Absolute - path relative to other then repository.
	 * REPOSITORY - Script located in the repository, and populated via other info
	 * RELATIVE_TOABSOLUTE - Relative to absolute location
	 * RELATIVE_TOREPOSITORY - Script located in the repository and the path relative to repository.
	 */
	public enum LocationType {
		ABSOLUTE, REPOSITORY, RELATIVE_TOABSOLUTE, RELATIVE_TOREPOSITORY
	}

	private String m_scriptGUID;
	/**
	 * Defaults to REPOSITORY, so the runtime ID is the plain name until one of the path setters is
	 * called.
	 */
	private LocationType m_locationType = LocationType.REPOSITORY;
	private String m_repository;
	private String m_workspace;
	private String m_name;
	private String m_scriptPath ;
	private String m_relativePath; //Location relative to the repository or to a base path.
	
	private String m_type = ScriptInfo.SCRIPT_EXTENSION;
	private ArrayList<DataBankInfo> m_databankInfos = new ArrayList<DataBankInfo>();
	private ArrayList<SyncPointInfo> m_syncPointInfos = new ArrayList<SyncPointInfo>();
	private int m_databankFetchCount = 10;
	/**
	 * Default databank behaviour: fetch 10 records at a time and loop over them forever.
	 */
	private DataUsageType m_databankUsage = DataUsageType.LOOP_FOREVER;
	private boolean m_useScriptDatabankFile = true;
	private boolean m_fromOLT = false;
	private List<String> m_modules = new ArrayList<String>();

	
	private EncryptInformation m_encryptInfo = new EncryptInformation(); 
	private boolean m_isEncrypted;
	
	private List<ScriptInfo> m_childScripts = new ArrayList<ScriptInfo>();
	private ScriptInfo m_parentScript;
	private String scriptRuntimeId;

}
