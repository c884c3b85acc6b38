/*
 * Declares lookups, writes, existence checks, deletes and filtered queries over settings addressed
 * by dot-separated names, with typed boolean, int and long variants; the variants taking a default
 * value declare no SettingsException.
 */
package oracle.oats.services.SettingsManager;

import java.util.List;
import java.util.Map;

public interface ISettingsManager {

    /**
     * NamespaceNode splits names on this character, so "a.b.c" addresses setting c in namespace
     * a.b.
     */
    public static final char SEP_CHAR = '.';
    public static final String SEP = String.valueOf(SEP_CHAR);
    /**
     * NamespaceNode treats a filter or listener namespace equal to exactly this string as the node
     * plus all descendants: "a.*" queries a's whole subtree, while "a*" is matched as a literal
     * child name.
     */
    public static final char ANY_CHAR = '*';
    public static final String ANY = String.valueOf(ANY_CHAR);

    String lookup(String namespace, String name) throws SettingsException;

    String lookup(String fullName) throws SettingsException;

    boolean lookupBool(String fullName) throws SettingsException;

    boolean lookupBool(String fullName, boolean defaultValue);

    int lookupInt(String fullName) throws SettingsException;

    int lookupInt(String fullName, int defaultValue);

    long lookupLong(String fullName) throws SettingsException;

    long lookupLong(String fullName, long defaultValue);

    ISettingsNamespace lookupNamespace(String namespaceName) throws SettingsException;

    void set(String namespace, String name, String data) throws SettingsException;

    void set(String fullName, String data) throws SettingsException;
    
    void set(Map<String, String> settingsMap) throws SettingsException;

    void set(String fullName, boolean data) throws SettingsException;

    void set(String fullName, int data) throws SettingsException;

    void set(String fullName, long data) throws SettingsException;

    boolean exists(String namespace, String name) throws SettingsException;

    boolean exists(String fullName) throws SettingsException;

    void delete(String namespace, String name) throws SettingsException;

    void delete(String fullName) throws SettingsException;

    List<ISettingData> query(String filter) throws SettingsException;

    List<ISettingsNamespace> queryNamespaces(String filter) throws SettingsException;

}
