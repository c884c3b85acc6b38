/*
 * Identifies a script asset by repository, category path and file name, all three compared without
 * regard to letter case. It also carries an optional error message that alone decides validity.
 * Subclasses supply the rest of ILocation, while this layer reports the REPOSITORY type and
 * exposes the three parts as a property map.
 */
package oracle.oats.client.script;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public abstract class RepositoryLocation implements ILocation
{
    protected String m_repository;
    protected String m_categories;
    protected String m_filename;

    /**
     * Null means valid; isValid looks at nothing else.
     */
    private String m_error = null;

    public RepositoryLocation(String repository, String categories, String filename)
    {
        // These checks run only with assertions enabled; a null that gets past them makes equals
        // and hashCode throw NullPointerException.
        assert repository != null;
        assert categories != null;
        assert filename != null;
        m_repository = repository;
        m_categories = categories;
        m_filename = filename;
    }

    public String getRepository()
    {
        return m_repository;
    }

    public String getCategories()
    {
        return m_categories;
    }

    public String getFilename()
    {
        return m_filename;
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        // Any RepositoryLocation subclass can equal any other with the same three strings; the
        // error message plays no part.
        if (obj == null || !(obj instanceof RepositoryLocation))
        {
            return false;
        }
        else
        {
            RepositoryLocation another = (RepositoryLocation)obj;
            if (!m_repository.equalsIgnoreCase(another.m_repository))
            {
                return false;
            }
            if (!m_categories.equalsIgnoreCase(another.m_categories))
            {
                return false;
            }
            if (!m_filename.equalsIgnoreCase(another.m_filename))
            {
                return false;
            }

        }
        return true;
    }

    @Override
    public int hashCode()
    {
        // Lowercasing with Locale.ROOT makes, for example, Lib and LIB hash alike, as
        // equalsIgnoreCase treats them, whatever the default locale is.
        return Objects.hash(m_repository.toLowerCase(Locale.ROOT), m_categories.toLowerCase(Locale.ROOT),
                m_filename.toLowerCase(Locale.ROOT));
    }

    @Override
    public Map<String, String> getProperties()
    {
        Map<String, String> ret = new HashMap<String, String>();
        // A null field is stored as an empty string, so each of the three keys is always present
        // in the map.
        String value = (m_repository != null ? m_repository : "");
        ret.put(REPOSITORY, value);
        value = (m_categories != null ? m_categories : "");
        ret.put(CATEGORIES, value);
        value = (m_filename != null ? m_filename : "");
        ret.put(FILE, value);
        return ret;
    }
    
    @Override
    public ILocation.Type getType()
    {
        return ILocation.Type.REPOSITORY;
    }
    
    @Override
    public String getError()
    {
        return m_error;
    }

    @Override
    public boolean isValid()
    {
       if(m_error == null)
           return true;
       return false;
    }
    
    @Override
    public void setError(String error)
    {
        m_error = error;
    }
}
