package oracle.oats.core;

import java.util.Map;
import java.util.Properties;

public class OatsUpgradeAssistant
{

   /**
    * Created on first use and then reused for every later call; one that failed to initialize is
    * dropped, so the next call tries again.
    */
   private static OatsConfigurationManager s_configManager = null;

   private OatsConfigurationManager getConfigManager() throws Throwable
   {
      if (s_configManager == null)
      {
         s_configManager = new OatsConfigurationManager(SettingsConstants.OATS_CONFIG_FILE, true, true);
         // The initialization error is thrown as it is, not wrapped, so callers get the original
         // Throwable.
         if (s_configManager.getInitializationError() != null)
         {
            Throwable e = s_configManager.getInitializationError();
            s_configManager = null;
            throw e;
         }
      }
      return s_configManager;
   }

   public String getProperty(String propertyName) throws Throwable
   {
      Map<String, String> settings = getConfigManager().getSettings();
      // Properties rejects nulls, so a null key or value in the settings makes putAll throw
      // NullPointerException.
      Properties props = new Properties();
      props.putAll(settings);
      return props.getProperty(propertyName);
   }
   
}
