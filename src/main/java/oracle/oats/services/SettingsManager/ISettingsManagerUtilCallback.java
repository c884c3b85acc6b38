/*
 * Receives a dirty-flag update and messages at three severity levels.
 */
package oracle.oats.services.SettingsManager;

public interface ISettingsManagerUtilCallback {

    void setDirty(boolean dirty);

    void info(String msg);

    void warn(String msg, Throwable ex);

    void error(String msg, Throwable ex);

}
