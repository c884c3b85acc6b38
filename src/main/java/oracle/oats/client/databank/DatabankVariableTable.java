package oracle.oats.client.databank;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.oats.client.controller.ScriptInfo;
import oracle.oats.client.script.ScriptReader;
import oracle.oats.services.StorageManager.ILocationInfo;
import oracle.oats.services.StorageManager.IStorageManager;
import oracle.oats.services.StorageManager.StorageException;

/**
 * Caches the databank variable tables of each script. This class must work with ScriptReader.
 */
public class DatabankVariableTable
{
	 /**
     * 
     * @param script ScriptInfo
     * @return ArrayList of type DatabankVariableTable
     */
	public static ArrayList<DatabankVariableTable> lookup(final ScriptInfo script)
              throws IOException {
    	     
    	 
        final String repository = script.getRepository();
    	final String workspace = script.getWorkspace();

        final String filename = script.getName();

        // The whole lookup runs under the cache lock. garbageCollect then takes s_garbage inside
        // it, so the lock order is s_tables before s_garbage.
        synchronized(s_tables) {
	        // Cache key "repository*workspace*filename"; a null repository becomes the text "null"
	        // through String.valueOf.
	        final String fileKey =
	                new StringBuilder(String.valueOf(repository)).append("*").append(workspace).append("*").append(filename).toString();
	    	
	        String scriptType = "mom";
	        ArrayList<DatabankVariableTable> table = s_tables.get(fileKey);
	        ILocationInfo file = null;
	        try {
				// Look for the script as type "mom" first and fall back to "jwg"; the type found
				// is passed to create.
				file = getScriptPath(repository, workspace, filename, scriptType);
			
				if (file == null) {
					scriptType = "jwg";
					file = getScriptPath(repository, workspace, filename, scriptType);
				}
			
		        if (file == null) {
	            	throw new IOException("Cannot find the script (repos=" + repository + ", workspace=" + workspace + ", file=" + filename + ").");
	            }
	        }
	        catch(StorageException e) {
        		throw new IOException(e.getMessage());
        	}        	
	        		        
	        //First try to see if a cached table is available ...
	        if (table != null) {
	        	DatabankVariableTable   dbVarTable = null;
	            final Iterator<DatabankVariableTable> iterator = table.iterator();
	            do {
	                if (iterator.hasNext() == false) {
	                	break;//need to create a table at this call
	                }
	
	                dbVarTable = iterator.next();
	                //reuse the cached table only if the script was not modified since
	                if (file.lastModified() != dbVarTable.lastModified()) {
	                	continue;//data changed ...
	                }
	
	                //found a table that matches the timeStamp and return it to caller
	                dbVarTable.incrementRefCount();
	
	                return table;//back to caller by using previous object
	            } while (true);
	        }
	        
	        // Cleanup runs only on a cache miss, just before the entry for this key is rebuilt and
	        // replaced.
	        garbageCollect();//TIME TO CLEAN-UP UP GARBAGE ... BECAUSE NOBODY KNOWS WHEN IT MIGHT BE CALLED

	        table  = create(script, scriptType, fileKey);//read file by passing scriptType
	        s_tables.put(fileKey, table);//put this on the hash table
	        
	        return table;
        }
    }
	
	private static ILocationInfo getScriptPath(String repository, String workspace, String filename, String scriptType)
	       throws StorageException, IOException {
		final IStorageManager sm = DatabankLookupper.getStorageManager();
		
		return sm.exists(repository, workspace, scriptType, filename);
	}
	
	private static ArrayList<DatabankVariableTable> create(final ScriptInfo script,
                                                           String scriptType,
                                                           String fileKey) throws IOException
    {
		final String    repository = script.getRepository();
		final String    workspace  = script.getWorkspace();
		final String    filename   = script.getName();   
        final IStorageManager sm = DatabankLookupper.getStorageManager();
 		
		long modified;
		try {
			final ILocationInfo file = sm.exists(repository, workspace, scriptType, filename);
		
			if (file == null) {
				throw new IOException("Cannot find the script (repos=" + repository + ", workspace=" + workspace + ", file=" + filename + ").");
            }
		    
			modified = file.lastModified();
		}
        catch(StorageException e) {
    		throw new IOException(e.getMessage());
    	}
		
		
		//this code must work for ScriptReader ...
		final ScriptReader reader = new ScriptReader();
		reader.loadFromRepository(sm, script);

        final ArrayList<DatabankVariableTable> table = reader.getDatabankVariableTables();
        //set key and time stamp for each element in list
        Iterator<DatabankVariableTable> it = table.iterator();
        DatabankVariableTable  dbVarTable = null;
        while(it.hasNext()) {
            dbVarTable = it.next();
            // Every table read from the script gets the same key and timestamp, so garbageCollect
            // can remove the script's whole entry by that key.
            dbVarTable.m_key = fileKey;//store hash ...
            dbVarTable.m_lastModified = modified;
        }

        return table;
    }
    
    public  static void addDatabankVariableTable(String repository, String workspace, String filename, DatabankVariableTable dvt) {
        synchronized(s_tables) {
	        final String fileKey =
               new StringBuilder(String.valueOf(repository)).append("*").append(workspace).append("*").append(filename).toString();
	        // Requires a prior lookup for the same script; with no cached entry, get returns null
	        // and this throws NullPointerException.
	        s_tables.get(fileKey).add(dvt);
        }
    }
    
	private static Map<String, ArrayList<DatabankVariableTable>> s_tables = new HashMap<String, ArrayList<DatabankVariableTable>>();
    private static List<DatabankVariableTable>                   s_garbage = new ArrayList<DatabankVariableTable>();

    private String    m_key;//fast hash to manage during creates and searches
    private long      m_lastModified;

    private static void garbageCollect() {
        synchronized(s_garbage) {
            final Iterator<DatabankVariableTable> it = s_garbage.iterator();

            DatabankVariableTable contents;

            while(it.hasNext()) {
                contents = it.next();

                // Only tables still at zero references are dropped; a table referenced again after
                // being queued keeps its entry. The queue is emptied either way.
                if (contents.m_refCount <= 0) {
                    //delete this object from hashtable as well
                    s_tables.remove(contents.m_key);
                }
            }

            s_garbage.clear();
        }
    }

    /**
     * A new table starts with one reference, held by the lookup call that created it.
     */
    private int m_refCount = 1;
    private Map<String, DatabankVariable> m_variablesHash = new HashMap<String, DatabankVariable>();//these are simply the same DatabankVariable references in the array list
    private ArrayList<DatabankVariable>      m_variables = new ArrayList<DatabankVariable>();
    private String                         m_file = null;
    private int                            m_recordIndex=1;

    /**
     *
     * @param variableName String
     * @return DatabankVariable
     */
    public  DatabankVariable getVariable(final String variableName) {
        return m_variablesHash.get(variableName);
    }

    /***
     * use this method if you want it to be part of the container
     *@param variableName
     *@param var
     */
    public     void addVariable(String variableName, DatabankVariable var) {
    	m_variablesHash.put(variableName, var);
    	m_variables.add(var);
    }
    
    /**
     *
     * @return String
     */
    public     String getFile() { return m_file; }
    /**
     *
     * @param file String
     */
    public     void setFile(final String file) { m_file = file; }

    /**
     *
     * @return RecordIndex
     */
    public     int   getRecordIndex() { return m_recordIndex; }
    /**
     *
     * @param recordIndex RecordIndex
     */
    public     void setRecordIndex(final int recordIndex) { m_recordIndex = recordIndex; }

    /**
     * it is only meant to be read-only
     * @return ArrayList
     */
    public     ArrayList<DatabankVariable>     getVariables() {
        // Returns the internal list itself, not a copy.
        synchronized(m_variablesHash) {
            return m_variables;
        }
    }
    /**
     *
     * @param contents DatabankContents
     * @param isUseAbsolutePath boolean
     * @param dataBankIndex int
     */
    public     void setColumnIndexes(DatabankContents contents,
                                     final boolean isUseAbsolutePath, final int dataBankIndex) {
		if (dataBankIndex == 0) {
			for(DatabankVariable dbVariable:m_variables)
			{
				// For the first databank, variables whose names contain "_SPLIT_ME_" are skipped
				// and keep their current index.
				if (dbVariable.getName().contains(ScriptReader.SEPERATOR_FOR_MULTIPLE_DATABANK))
					continue;
				if (dbVariable.isMapped()) 
				{
			    	// The index is resolved from the header, with the stored index passed as a
			    	// second argument.
			    	final int index = contents.getColumnIndex(dbVariable.getColumnHeader(), dbVariable.getColumnIndex());
					dbVariable.setColumnIndex(index);
				}
				else {
					dbVariable.setColumnIndex(-1);
				}
			}
		}
		else {
			String fileName;
			if(isUseAbsolutePath)
				fileName = contents.getFilename();
			else
				fileName = contents.getFilename().substring(contents.getFilename().lastIndexOf("\\")+1);
			for(DatabankVariable dbVariable:m_variables)
			{
				if(dbVariable.getName().contains(fileName)){
				  if (dbVariable.isMapped()) {
					  final int index = contents.getColumnIndex(dbVariable.getColumnHeader(), dbVariable.getColumnIndex());
					  dbVariable.setColumnIndex(index);
					}
					else {
					  dbVariable.setColumnIndex(-1);
					}
				}
			}
		}
	}

    //when the count drops to 0 the table is queued for removal from the cache
    public    synchronized  void decrementRefCount() {
        --m_refCount;
        // The table is queued only on the step that reaches exactly zero, and removed at the next
        // cache miss in lookup.
        if (m_refCount == 0) {
            synchronized(s_garbage) {
                s_garbage.add(this);
            }
        }
    }

    private    long   lastModified() { return m_lastModified; }
    private    synchronized void incrementRefCount() { ++m_refCount; }
}
