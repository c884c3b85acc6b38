package oracle.oats.client.script;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * class which stores an inner asset location
 */
public class RelativeLocation extends AbstractRelativeLocation implements ILocalLocation {
    
    private static final Logger s_logger = Logger.getLogger(RelativeLocation.class.getName());
    
    protected String m_path;
    protected String m_base;

    /**
     * constructs a location relative to a base directory
     * 
     * @param relPath        the relative path
     * @param base          the base path; it is assumed
     *                      that it is a directory
     */
    public RelativeLocation(String relPath, File base) {
        // The base is used before the null check, so a null base throws NullPointerException here.
        // A null relPath leaves m_path and m_base null.
        super(relPath, new AbsoluteLocation(base.getAbsolutePath()));
        
        if (null == relPath || null == base) {
            return;
        }

        String basePath = base.getPath();
        m_base = basePath;

        // A root base already ends in a separator, so the relative path follows it directly. The
        // joined path is replaced below by the canonical one when the target file exists.
        if (base.getParentFile() == null) { // the base is a root
            m_path = basePath + relPath;
        } else {
            m_path = new StringBuilder(basePath).append(File.separator).append(
                    relPath).toString();
        }

        m_relativePath = relPath;
        
        // Problems are recorded with setError rather than thrown, so construction still completes
        // with the paths computed so far.
        if (!isRelativePathValid(relPath)) {
            s_logger.debug("Invalid relative path: " + relPath); //$NON-NLS-1$
            setError("Invalid relative path"); //$NON-NLS-1$
        } else if (base.exists()) {
            if (LocationUtil.isAbsolutePath(basePath)) {
                // canonicalize the path, so that it is
                // possible to just string compare with
                // other absolute paths
                try {
                    // If this fails, the constructor returns early with m_path not canonicalized
                    // and no error recorded.
                    m_base = base.getCanonicalPath();
                } catch (IOException e) {
                    return;
                }
            }
            
            File testFile = new File(base, relPath);
            if (testFile.exists()) {
                try {
                    // The canonical path replaces the joined one, so locations of the same
                    // existing file compare equal as strings.
                    m_path = testFile.getCanonicalPath();
                } catch (IOException e) {
                    s_logger.debug("Invalid path: " + relPath + " base: " + base.getAbsolutePath()); //$NON-NLS-1$ //$NON-NLS-2$
                    setError("Invalid path"); //$NON-NLS-1$
                }
            } else {
                s_logger.debug("File doesn't exist: " + testFile.getAbsolutePath()); //$NON-NLS-1$
                setError("File doesn't exist"); //$NON-NLS-1$
            }
        } else {
            s_logger.debug("Base path doesn't exist: " + base.getAbsolutePath()); //$NON-NLS-1$
            setError("Base path doesn't exist"); //$NON-NLS-1$
        }
    }

    /**
     * @param relPath   the relative path
     * @param basePath  the base directory path
     */
    public RelativeLocation(String relPath, String basePath) {
        this(relPath, new File(basePath));
    }
    
    /**
     * returns the absolute path 
     */
    public String getAbsolutePath() {
        return m_path;
    }

    /**
     * gets the file of this location and updates the error state
     * 
     * @return the file, or null if there is no path
     */
    public File getFile() {
        // Each call refreshes the error state, clearing it when the file exists.
        if (null == m_path) {
            return null;
        }
        
        File ret = new File(m_path);
        if (!ret.exists()) {
            setError("Invalid path"); //$NON-NLS-1$
        } else {
            setError(null);
        }

        return ret;
    }
    
    /**
     * returns the basePath of the location
     */
    public String getBasePath() { 
    	return m_base;
    }
    
    /**
     * gets the relative path
     * 
     * @return the relative path
     */
    public String getRelativePath() {
    	return m_relativePath;
    }
    
    /**
     * @see ILocation#getProperties()
     */
    public Map<String, String> getProperties() {
        Map<String, String> ret = new HashMap<String, String>();
        
        // Null values become empty strings, so callers always get both keys.
        String value = (null == m_relativePath) ? "" : m_relativePath; //$NON-NLS-1$
        ret.put(RELATIVE_PATH, value);
        
        value = (null == m_base) ? "" : m_base; //$NON-NLS-1$
        ret.put(BASE_PATH, value);
        
        return ret;
    }

    /**
     * @see ILocation#isLocal()
     */
    public boolean isLocal() {
        return true;
    }
}
