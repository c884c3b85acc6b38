package oracle.oats.core;

/**
 * Additional actions that need to be perfomed to migrate / upgrade existing
 * Oats settings to new format / details.
 */
public interface OatsConfigurationUpgrade {
	/**
	 * Implementations may read and change the manager's settings, and may throw any exception.
	 */
	void upgrade(OatsConfigurationManager manager) throws Exception;
}
