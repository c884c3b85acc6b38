package oracle.oats.services.SettingsManager;

import java.io.Serializable;

/**
 * A named setting value. The full name is the dot-separated namespace path plus the short name.
 */
public interface ISettingData extends Serializable {

    /**
     * Get the fully qualified setting name.
     * 
     * @return The fully qualified setting name.
     */
    String getFullName();

    /**
     * Get the short setting name (relative to the namespace).
     * 
     * @return The short setting name.
     */
    String getShortName();

    /**
     * Get the setting data.
     * 
     * @return The setting data.
     */
    String getData();

    /**
     * Set the setting data.
     * 
     * @param data
     *            The setting data.
     */
    void setData(String data);

}
