package oracle.oats.core;

import java.text.ParseException;

/**
 * OatsConfigurationUpgradeManager is responsible for upgrading OATS configurations from one release 
 * to another
 *  
 */

public class OatsConfigurationUpgradeManager
{
   //-----------------------------------------------------------------------------
   // Constants
   //-----------------------------------------------------------------------------

   /** Base configuration version supported by the upgrade scripts. */
   private static final OatsConfigurationVersion BASE_VERSION = new OatsConfigurationVersion(9, 0, 1);
   
   /** Current version. */
   private static final OatsConfigurationVersion CURRENT_VERSION = new OatsConfigurationVersion(9, 1, 0);
   
   //-----------------------------------------------------------------------------
   // Methods
   //-----------------------------------------------------------------------------
   
   /**
    * Runs the configuration upgrade
    * @param args Command line arguments
    */
   public static void main(String[] args)
   {
      // Exit codes: 0 on success, 1 on any failure, and -1 on bad arguments, which most shells
      // report as 255.
      OatsConfigurationUpgradeManager upgradeManager = new OatsConfigurationUpgradeManager();
      if (args.length == 0)
      {
         // With no arguments the stored configuration is upgraded in place.
         System.exit(upgradeManager.upgrade());
      }
      else if (args.length == 1 && "-v".equals(args[0]))
      {
         // "-v" only reads and prints the stored version, and changes nothing.
         System.exit(upgradeManager.printCurrentVersion());
      }
      else
      {
         upgradeManager.printUsage();
         System.exit(-1);
      }
   }
   
   /**
    * Upgrades the current configuration
    * @return Exit code for main() method
    */
   private int upgrade()
   {
      try
      {
         // Any problem found while loading the configuration is only recorded, not thrown, so it
         // is rethrown here to stop before anything is read or written.
         OatsConfigurationManager configManager = new OatsConfigurationManager(SettingsConstants.OATS_CONFIG_FILE, true, true);
         if (configManager.getInitializationError() != null)
         {
            throw new Exception(configManager.getInitializationError());
         }
         
         OatsConfigurationVersion currentConfigVersion = getCurrentConfigurationVersion(configManager);
         System.out.println("Current configuration version: " + currentConfigVersion);
         System.out.println("Current product version: " + CURRENT_VERSION);
         
         // The upgrade runs only when the stored version is strictly older than 9.1.0.
         if (currentConfigVersion.compareTo(CURRENT_VERSION) < 0)
         {
            getUpgradeToCurrentVersion().upgrade(configManager);
         }
      
         // The version is read again so the output shows what the upgrade actually wrote.
         System.out.println("Current configuration version: " + getCurrentConfigurationVersion(configManager));
         System.out.println("Upgrade completed successufully");

         return 0;
      }
      catch(Throwable e)
      {
         e.printStackTrace();
         return 1;
      }
   }
   
   /**
    * Prints the current config version
    * @return Exit code for main() method
    */
   private int printCurrentVersion()
   {
      try
      {
         OatsConfigurationManager configManager = new OatsConfigurationManager(SettingsConstants.OATS_CONFIG_FILE, true, true);
         if (configManager.getInitializationError() != null)
         {
            throw new Exception(configManager.getInitializationError());
         }
         
         System.out.println(getCurrentConfigurationVersion(configManager));
         return 0;
      }
      catch (Throwable e)
      {
         e.printStackTrace();
         return 1;
      }
   }
   
   /**
    * Gets the version of the current configuration
    * @param configManager Configuration manager
    * @return Version of the current configuration. Never returns null.
    * @throws ParseException
    */
   private OatsConfigurationVersion getCurrentConfigurationVersion(OatsConfigurationManager configManager)
      throws ParseException
   {
      OatsConfigurationVersion version = null;

      String configVersion = configManager.getSetting(SettingsConstants.OATS_CONFIG_VERSION);
      if (configVersion == null)
      {
         version = BASE_VERSION;
      }
      else
      {
         version = OatsConfigurationVersion.parse(configVersion);
      }
      
      return version;
   }
   
   /**
    * @return Returns upgrade object. Never returns null.
    */
   private OatsConfigurationUpgrade getUpgradeToCurrentVersion()
      throws ClassNotFoundException, 
             InstantiationException, 
             IllegalAccessException
   {
      // The upgrade class is located by a name derived from CURRENT_VERSION. That class needs a
      // public no-argument constructor because newInstance() is used to create it.
      @SuppressWarnings("unchecked")
      Class<OatsConfigurationUpgrade> upgrade = (Class<OatsConfigurationUpgrade>) Class.forName(CURRENT_VERSION.toUpgradeClassName());
      return upgrade.newInstance();
   }

   private void printUsage()
   {
      System.err.println("OatsConfigurationUpgradeManager [-v]");
   }
}
