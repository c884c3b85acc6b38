/*
 * Models a script asset as an alias, a type and a location, plus two string maps: optional
 * attributes, which take part in cloning, equality and hashing, and transient attributes, which
 * take part in none of them. The file is always reached through the location, and getDataSrc
 * exposes that location and file as a file data source that delegates back to this object. Static
 * helpers map type names to the enum and give a readable label for each type.
 */
package oracle.oats.client.script;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * 
 * Represents an asset referred to or used by Scripts, such as function
 * libraries, Java libraries, and prerequisite scripts, located by an
 * {@link ILocation} and carrying optional and transient attributes.
 */
public class JwgFileAsset implements IAsset {
    
    /**
     * attribute for getting the id attribute of an asset
     */
    public static final String ATTR_ID = "id"; //$NON-NLS-1$

    protected String m_alias;
    /**
     * Taken from the location once, in the constructor; setLocation leaves it unchanged, so
     * isLocal keeps reporting the location given at construction.
     */
    protected boolean m_bLocal;
    protected ILocation m_location;
    /**
     * Absent keys are never stored as null: setOptionalAttribute removes the key instead.
     */
    protected Map<String, String> m_optAttributes = new HashMap<String, String>();
    /**
     * Not copied by clone and ignored by equals and hashCode; a null value is stored as given.
     */
    private Map<String, String> m_transientAttributes = new HashMap<String, String>();
    protected Type m_type = Type.UNDEFINED;
    
    /**
     * A null location is accepted: m_bLocal stays false and getFile returns null.
     */
    public JwgFileAsset(String alias, ILocation location) {
        m_alias = alias;
        if (null != location) {
            m_bLocal = location.isLocal();
        }
        m_location = location;
    }

    public JwgFileAsset(String alias, ILocation location, Type type) {
        this(alias, location);
        m_type = type;
    }

    public String getAlias() {
        return m_alias;
    }

    public void setAlias(String alias) {
        m_alias = alias;
    }
    
    public File getFile() {
        if (null == m_location) {
            return null;
        }

        return m_location.getFile();
    }

    public ILocation getLocation() {
        return m_location;
    }
    
    public void setLocation(ILocation location) {
        m_location = location;
    }
    
    /**
     * Missing attributes read as an empty string, so callers cannot tell an unset key from one set
     * to an empty value.
     */
    public String getOptionalAttribute(String attrName) {
        String val = m_optAttributes.get(attrName);
        if (val == null) {
            val = ""; //$NON-NLS-1$
        }
        return val;
    }

    /**
     * Flattens the map into alternating key and value slots, so {a=1, b=2} gives a four-element
     * array such as [a, 1, b, 2]. The pair order follows the map's iteration order.
     */
    public String[] getOptionalAttributes() {
        int size = m_optAttributes.size();
        String[] ret = new String[2 * size];
        Set<Map.Entry<String, String>> entrySet = m_optAttributes.entrySet();
        int i = 0;
        for (Map.Entry<String, String> entry : entrySet) {
            ret[i] = entry.getKey();
            i++;
            ret[i] = entry.getValue();
            i++;
        }
        return ret;
    }

    /**
     * Passing null deletes the key, keeping the map free of null values.
     */
    public void setOptionalAttribute(String attrName, String attrValue) {
        if (attrValue != null) {
            m_optAttributes.put(attrName, attrValue);
        } else {
            m_optAttributes.remove(attrName);
        }
    }

    public String getTransientAttribute(String attrName) {
        return m_transientAttributes.get(attrName);
    }
    
    public void setTransientAttribute(String attrName, String attrValue) {
        m_transientAttributes.put(attrName, attrValue);
    }

    public Type getType() {
        return m_type;
    }

    public boolean isLocal() {
        return m_bLocal;
    }

    /**
     * The copy gets its own optional-attribute map, so later changes to either map do not affect
     * the other. The location object itself is shared, transient attributes are not carried over,
     * and m_bLocal is recomputed from the location by the constructor.
     */
    public JwgFileAsset clone() {
        JwgFileAsset asset = new JwgFileAsset(m_alias, m_location, m_type);
        asset.m_optAttributes.putAll(m_optAttributes);
        return asset;
    }

    public boolean equals(Object obj) {
        if (null == obj) {
            return false;
        }
        if (!(obj instanceof JwgFileAsset)) {
            return false;
        }
        JwgFileAsset another = (JwgFileAsset) obj;

        // The type is compared by identity, the alias without regard to case, and the location
        // with its own equals.
        if (getType() != another.getType()) {
            return false;
        }

        if (!m_alias.equalsIgnoreCase(another.m_alias)) {
            return false;
        }

        if (!m_location.equals(another.m_location)) {
            return false;
        }

        // The attributes are compared through their flattened arrays, slot by slot, so the arrays
        // must first have the same length.
        String[] thisOptAttribs = getOptionalAttributes();
        String[] anotherOptAttribs = another.getOptionalAttributes();

        if (thisOptAttribs.length != anotherOptAttribs.length) {
            return false;
        } else {
            for (int i = 0; i < thisOptAttribs.length; i++) {
                if (null == thisOptAttribs[i] && null != anotherOptAttribs[i]) {
                    return false;
                } else if (null != thisOptAttribs[i]
                        && !thisOptAttribs[i].equals(anotherOptAttribs[i])) {
                    return false;
                }
            }
        }

        return true;
    }

    public int hashCode() {
        // The alias is lowercased so that aliases differing only in case hash alike, matching the
        // case-insensitive alias comparison in equals.
        return Objects.hash(m_type, m_alias.toLowerCase(Locale.ROOT), m_location, m_optAttributes);
    }

    /**
     * Matches each enum constant's toString without regard to case, so "script" finds SCRIPT. A
     * null or unknown name yields UNDEFINED.
     */
    public static Type typeFromString(String sType) {
        Type[] values = Type.values();
        for (Type type : values) {
            if (type.toString().equalsIgnoreCase(sType)) {
                return type;
            }
        }

        return Type.UNDEFINED;
    }

    public static String typeToReadableString(Type type) {
        switch (type) {
        case SCRIPT:
            return "script"; //$NON-NLS-1$
        case OBJECTLIB:
            return "object library"; //$NON-NLS-1$
        case FUNCLIB:
            return "function library"; //$NON-NLS-1$
        case GENERICJAR:
            return "jar file"; //$NON-NLS-1$
        case DATABANK:
            return "databank"; //$NON-NLS-1$
        default:
            return "undefined type"; //$NON-NLS-1$
        }
    }

    /**
     * Each call returns a fresh random UUID string.
     */
    protected String generateId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Each call builds a new view whose methods read this asset at call time, so a later
     * setLocation is seen through an already returned data source.
     */
    public IDataSrc getDataSrc() {
        return new IFileDataSrc() {
            
            public File getFile() {
                return JwgFileAsset.this.getFile();
            }

            public ILocation getLocation() {
                return JwgFileAsset.this.getLocation();
            }

            public boolean isLocal() {
                return JwgFileAsset.this.isLocal();
            }

            public DataSrcType getType() {
                return DataSrcType.FILE;
            }
            
        };
    }
}
