/*
 * Upgrades a configuration to version 9.1.0: stamps the new version, adds cluster agent
 * credentials, encrypts any plaintext passwords, then stores the result.
 */
package oracle.oats.core;

public class OatsConfigurationUpgradeTo_9_1_0 implements OatsConfigurationUpgrade
{
   //-----------------------------------------------------------------------------
   // Constants
   //-----------------------------------------------------------------------------

   /** Current version. */
   private static final OatsConfigurationVersion CURRENT_VERSION = new OatsConfigurationVersion(9, 1, 0);

   /* (non-Javadoc)
    * @see oracle.oats.core.OatsConfigurationUpgrade#upgrade(oracle.oats.core.OatsConfigurationManager)
    */
   @Override
   public void upgrade(OatsConfigurationManager configManager)
      throws Exception
   {
      configManager.setSetting(SettingsConstants.OATS_CONFIG_VERSION, CURRENT_VERSION.toString());
      configManager.setSetting(SettingsConstants.OATS_CLUSTER_AGENT_USERNAME, 
                               "oats-agent");
      // The agent password is copied from the cluster password; if that copy already carries the
      // {AES} prefix, the next step leaves it as is.
      configManager.setSetting(SettingsConstants.OATS_CLUSTER_AGENT_PASSWORD, 
                               configManager.getSetting(SettingsConstants.OATS_CLUSTER_PASSWORD));
      // This must run after the copy above so the new agent password gets encrypted too.
      configManager.getOatsEncryption().encryptPasswordsIfNeeded();
   
      configManager.store();
   }
}
