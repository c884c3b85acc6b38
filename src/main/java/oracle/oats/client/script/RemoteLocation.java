package oracle.oats.client.script;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * class which stores a remote asset location
 */
public abstract class RemoteLocation implements ILocation {
    
    /**
     * Set by subclasses. checkTypeValid accepts only URL.
     */
    protected Type m_type;

    /**
     * @see ILocation#getType()
     */
    public Type getType() {
        return m_type;
    }
    
    /**
     * see ILocation.isLocal()	
     */
    public boolean isLocal() {
        return false;
    }
    
    public abstract URL getURL();
    
    
    public abstract File loadFile(URL url);
    
    /**
     * loads the file from the remote location
     * 
     * @return the file
     */
    public File getFile() {

        // Every call goes through loadFile, and nothing here caches the result.
        URL url = getURL();
        
        return loadFile(url);
    }

    /**
     * @see ILocation#getProperties()
     */
    public Map<String, String> getProperties() {
        URL url = getURL();
        
        Map<String, String> ret = new HashMap<String, String>();
        
        String value = (null == url) ? "" : url.toString(); //$NON-NLS-1$
        ret.put(URL, value);
        
        return ret;
    }
    
    /**
     * checks that type is URL
     * 
     * @return true or false
     */
    protected boolean checkTypeValid(Type type) {
        
        if (type == Type.URL) {
            return true;
        }
        
        return false;
    }
    
    /**
     * two remote locations are equal if their URLs are equal
     */
    public boolean equals(Object obj) {
    
        // A null argument fails instanceof and gives false. Two locations without a URL are equal.
        // java.net.URL.equals may resolve host names, so this can cause network lookups.
        if (!(obj instanceof RemoteLocation)) {
            return false;
        }
        
        URL thisUrl = getURL();
        URL anotherUrl = ((RemoteLocation) obj).getURL();
        
        if (null == thisUrl) {
            return null == anotherUrl;
        }
        
        return thisUrl.equals(anotherUrl);
    }

    public int hashCode() {
        URL url = getURL();
        return (null == url) ? 0 : url.hashCode();
    }
}
