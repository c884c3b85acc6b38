package oracle.oats.client.script;

import java.io.File;
import java.util.Map;

/**
 * Location given as a path relative to a base location. Subclasses decide how the two resolve to a
 * file and whether it is local.
 */
public abstract class AbstractRelativeLocation implements ILocation {

    protected String m_error = null;

    protected String m_relativePath;

    protected ILocation m_baseLocation;

    public AbstractRelativeLocation(String relPath, ILocation baseLocation) {
        m_relativePath = relPath;
        m_baseLocation = baseLocation;
    }

    @Override
    public String getError() {
        return m_error;
    }

    /**
     * Returns relative path. That is the name or partial path used to specify
     * the asset
     *
     * @return
     */
    public String getRelativePath() {
        return m_relativePath;
    }

    public ILocation getBaseLocation() {
        return m_baseLocation;
    }

    @Override
    public boolean equals(Object obj){
        // Equal only when both resolve to the same canonical path. A null file on either side
        // throws inside the try and yields false.
        if (this == obj) {
            return true;
        }
        if (obj== null || !(obj instanceof AbstractRelativeLocation)) {
            return false;
        }

        AbstractRelativeLocation another = (AbstractRelativeLocation) obj;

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
        // Equal locations share their canonical path; one without a file hashes to 0.
        try {
            return getFile().getCanonicalPath().hashCode();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public abstract File getFile();

    @Override
    public abstract Map<String, String> getProperties();

    @Override
    public Type getType() {
        return Type.RELATIVE;
    }

    /**
     * Determines whether the path is an empty location. Empty
     * location is defined as "". This class will assume that this
     * is never empty
     *
     * @return
     */
    @Override
    public boolean isEmpty() {
        // Never empty here, whatever m_relativePath holds.
        return false;
    }

    @Override
    public abstract boolean isLocal();

    @Override
    public boolean isValid() {
        if (m_error == null) {
            return true;
        }
        return false;
    }

    /**
     * Sets the error for this location.
     *
     * @param error
     */
    @Override
    public void setError(String error) {
        m_error = error;
    }

    /**
     * Returns whether the relative path relPath can be used for relative
     * location
     *
     * @param relPath
     * @return true if relPath can be used for relative location
     *         false if relPath cannot be used for relative location
     */
    public static boolean isRelativePathValid(String relPath) {
        // Null or empty paths are rejected before LocationUtil is consulted.
        if (relPath == null || relPath.length() == 0) {
            return false;
        }

        boolean ret = LocationUtil.isRelativePath(relPath);
        if (!ret) {
            return false;
        }

        // need this to resolve ambiguity between . and ..
        if ( (relPath.charAt(0) == '.')
                && (relPath.length() > 2)
                && ((relPath.charAt(1) == '/') || (relPath.charAt(1) == '\\'))) {
            // "./a" is accepted here, while "." or "./" alone falls through to the later checks.
            return true;
        }

        if (    relPath.startsWith("..") &&
                relPath.length() > 3 &&
                ( (relPath.charAt(2) == '/') || (relPath.charAt(2) == '\\'))
            ) {
                // "../a" is accepted here, while "../" alone falls through.
                return true;
        }

        if (    (relPath.startsWith("/") ||
                relPath.startsWith("\\")) &&
                relPath.length() > 2
                ) {
                // A leading separator followed by two or more characters, such as "/ab", is
                // rejected. "/a" is not caught here.
                return false;
        }

        return true;
    }
}
