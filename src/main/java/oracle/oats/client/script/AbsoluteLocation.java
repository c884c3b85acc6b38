package oracle.oats.client.script;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Location fixed to one absolute path, stored in canonical form when the file exists. Valid means
 * no error message is set. getFile refreshes that error, so isValid can change once the file
 * appears or vanishes.
 */
public class AbsoluteLocation implements ILocalLocation {

    private static final Logger s_logger = Logger
            .getLogger(AbsoluteLocation.class.getName());

    private String m_path;

    private String m_error = null;


    /**
     * Equal only when both resolve to the same canonical path. A location with a null path never
     * equals another, because the exception is caught.
     */
    @Override
    public boolean equals(Object obj){
        if (this == obj) {
            return true;
        }
        if (obj== null || !(obj instanceof AbsoluteLocation)) {
            return false;
        }

        AbsoluteLocation another = (AbsoluteLocation) obj;

        // resolve the name to canonical form
        try {
            if ( !this.getFile().getCanonicalPath().equals(another.getFile().getCanonicalPath()) ) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Equal locations share their canonical path; one without a path hashes to 0.
        try {
            return getFile().getCanonicalPath().hashCode();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Constructor that takes in path as a string. Path must be absolute.
     *
     * @param path
     */
    public AbsoluteLocation(String path) {
        // A null path sets an error. A path that is not absolute leaves m_path null and sets an
        // error too.
        checkPathValid(path);
    }

    /**
     * Constructor that takes in a file object. If file does not exist, or path
     * is invalid, this location will be marked invalid
     *
     * @param file
     */
    public AbsoluteLocation(File file) {
        // A missing file marks the location invalid but still keeps its canonical path, so getFile
        // can clear the error once the file exists.
        if ((file == null) || !file.exists() ) {
            setError("File doesn't exist");
        }
        if (file == null) {
            m_path = null;
            return;
        }

        try {
            m_path = file.getCanonicalPath();
        } catch (IOException e) {
            setError("Invalid path");
            m_path = null;
        }

    }

    @Override
    public File getFile() {
        // for invalid paths, return null;
        if (m_path == null) {
            return null;
        }

        // Return the file
        File ret = new File(m_path);
        // Re-checks existence on every call and replaces any earlier error with the current state.
        if (!ret.exists()) {
            setError("File doesn't exist");
        } else {
            setError(null);
        }
        return ret;

    }

    /**
     * Checks whether the path is a valid absolute path
     *
     * @param path
     * @return
     */
    private boolean checkPathValid(String path) {
        if (path == null) {
            m_path = null;
            setError("Path is null");
            return false;
        }
        if (!LocationUtil.isAbsolutePath(path)) {
            // not absolute path
            setError("Path is not absolute");
            return false;
        }

        File testFile = new File(path);
        // Kept as given when the file is missing; canonicalized only when it exists.
        m_path = path;
        if (testFile.exists()) {
            try {
                m_path = testFile.getCanonicalPath();
            } catch (IOException e) {
                s_logger.debug("Invalid path: " + path);
                setError("Invalid path");
                return false;
            }
            return true;
        } else {
            s_logger.debug("File doesn't exist: " + path);
            setError("File doesn't exist");
            return false;
        }
    }

    @Override
    public Map<String, String> getProperties() {
        Map<String, String> ret = new HashMap<String, String>();

        // A null path is reported as "" rather than left out.
        String value = (m_path != null)?m_path:"";
        ret.put(ILocation.PATH, value);
        return ret;
    }


    @Override
    public String getAbsolutePath() {
        return m_path;
    }

    @Override
    public String getError() {
        return m_error;
    }

    @Override
    public Type getType() {
        return Type.ABSOLUTE;
    }

    @Override
    public boolean isEmpty() {
        // Goes through getFile, so this also refreshes the error state.
        if (getFile() == null) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isLocal() {
        return true;
    }

    @Override
    public boolean isValid() {
        if (m_error == null) {
            return true;
        }
        return false;
    }

    @Override
    public void setError(String error) {
    	m_error = error;
    }
}
