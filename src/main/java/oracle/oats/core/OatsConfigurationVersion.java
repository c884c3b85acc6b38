/*
 * Parses, orders and prints three-part configuration versions, and derives from each version the
 * name of the class that upgrades a configuration to it. compareTo orders versions by major, then
 * minor, then micro.
 */
package oracle.oats.core;

import java.text.ParseException;

/**
 * A configuration version "major.minor.micro"; each version's upgrade class is named after it.
 */
public class OatsConfigurationVersion implements Comparable<OatsConfigurationVersion>
{
   private final int m_major;
   private final int m_minor;
   private final int m_micro;

   public OatsConfigurationVersion(int major, int minor, int micro)
   {
      m_major = major;
      m_minor = minor;
      m_micro = micro;
   }

   public static OatsConfigurationVersion parse(String version) throws ParseException
   {
      // Only exactly three dot-separated integers are accepted after trimming; anything else
      // throws a ParseException with offset 0.
      String[] parts = version.trim().split("\\.");
      if (parts.length != 3)
      {
         throw new ParseException(version, 0);
      }
      try
      {
         return new OatsConfigurationVersion(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                                             Integer.parseInt(parts[2]));
      }
      catch (NumberFormatException e)
      {
         throw new ParseException(version, 0);
      }
   }

   @Override
   public int compareTo(OatsConfigurationVersion other)
   {
      // Integer.compare avoids the overflow a subtraction could cause. For example, 2.0.0 sorts
      // after 1.9.9 because the majors already differ.
      if (m_major != other.m_major)
         return Integer.compare(m_major, other.m_major);
      if (m_minor != other.m_minor)
         return Integer.compare(m_minor, other.m_minor);
      return Integer.compare(m_micro, other.m_micro);
   }

   /**
    * @return the class that upgrades a configuration to this version.
    */
   public String toUpgradeClassName()
   {
      // Appends "To_" and the parts joined by underscores to OatsConfigurationUpgrade's full class
      // name, so version 9.1.0 ends in OatsConfigurationUpgradeTo_9_1_0.
      return OatsConfigurationUpgrade.class.getName() + "To_" + m_major + "_" + m_minor + "_" + m_micro;
   }

   @Override
   public String toString()
   {
      return m_major + "." + m_minor + "." + m_micro;
   }
}
