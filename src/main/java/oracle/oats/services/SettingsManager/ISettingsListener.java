/*
 * Receives setting events by full dotted name; changes carry old and new data.
 */
package oracle.oats.services.SettingsManager;

public interface ISettingsListener {

    void onCreateSetting(String fullName, String data);

    void onDeleteSetting(String fullName);

    void onChangeSetting(String fullName, String oldData, String newData);

}
