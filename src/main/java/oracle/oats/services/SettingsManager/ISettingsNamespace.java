package oracle.oats.services.SettingsManager;

import java.io.Serializable;
import java.util.List;

/**
 * The get methods are local: they return direct settings and direct child namespaces only. In
 * NamespaceNode, getNamespaces also leaves out children that hold no settings anywhere below them.
 */
public interface ISettingsNamespace extends Serializable {

    /**
     * Get the fully qualified namespace name.
     * 
     * @return The fully qualified namespace name.
     */
    String getFullName();

    /**
     * Get the short namespace name (relative to its parent namespace).
     * 
     * @return The short namespace name.
     */
    String getShortName();

    /**
     * Get all the local settings within the namespace.
     * 
     * @return A list of all the local settings.
     */
    List<ISettingData> getSettings();

    /**
     * Get the specified local setting.
     * 
     * @param shortSettingName
     *            The setting name.
     * 
     * @return The setting; <code>null</code> if the setting doesn't exist.
     */
    ISettingData getSetting(String shortSettingName);

    /**
     * Get all the local namespaces within the namespace.
     * 
     * @return A list of all the local namespaces.
     */
    List<ISettingsNamespace> getNamespaces();

    /**
     * Get the specified local namespace.
     * 
     * @param shortNamespaceName
     *            The namespace name.
     * 
     * @return The namespace; <code>null</code> if the namespace doesn't exist.
     */
    ISettingsNamespace getNamespace(String shortNamespaceName);

}
