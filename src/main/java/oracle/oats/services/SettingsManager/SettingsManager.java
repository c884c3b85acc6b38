package oracle.oats.services.SettingsManager;

import java.io.Serializable;

import javax.ejb.Local;
import javax.ejb.Remote;

/**
 * SettingsManager service interface. Exposes bean and keyvalue API for application settings.
 */
public interface SettingsManager extends ISettingsManager, Serializable
{
	/**
	 * Default exposing of the settings manager for OATS (discovered by EJB using standard naming resolution, e.g. (jndi,
	 * etc.).
	 */
	public interface DefaultOatsSettingsManager extends SettingsManager
	{
	}

	/**
	 * Exposing of the settings manager - static naming resolution call.
	 */
	public interface OatsSettingsManager extends SettingsManager
	{
	}

	/**
	 * Remotely exposed settings manager.
	 */
	@Remote
	public interface DefaultOatsSettingsManagerRemote extends DefaultOatsSettingsManager
	{
	}

	/**
	 * Locally exposed settings manager.
	 */
	@Local
	public interface DefaultOatsSettingsManagerLocal extends DefaultOatsSettingsManager
	{
	}

	/**
	 * Remotely exposed settings manager.
	 */
	@Remote
	public interface OatsSettingsManagerRemote extends OatsSettingsManager
	{
	}

	/**
	 * Locally exposed settings manager.
	 */
	@Local
	public interface OatsSettingsManagerLocal extends OatsSettingsManager
	{
	}

	/**
	 * Default exposing of the settings manager for ReportQueries (discovered by EJB using standard naming resolution,
	 * e.g. (jndi, etc.).
	 */
	public interface DefaultReportQueriesSettingsManager extends SettingsManager
	{
	}

	/**
	 * Exposing of the settings manager - static naming resolution call.
	 */
	public interface ReportQueriesSettingsManager extends SettingsManager
	{
	}

	/**
	 * Remotely exposed settings manager.
	 */
	@Remote
	public interface DefaultReportQueriesSettingsManagerRemote extends DefaultReportQueriesSettingsManager
	{
	}

	/**
	 * Locally exposed settings manager.
	 */
	@Local
	public interface DefaultReportQueriesSettingsManagerLocal extends DefaultReportQueriesSettingsManager
	{
	}

	/**
	 * Remotely exposed settings manager.
	 */
	@Remote
	public interface ReportQueriesSettingsManagerRemote extends ReportQueriesSettingsManager
	{
	}

	/**
	 * Locally exposed settings manager.
	 */
	@Local
	public interface ReportQueriesSettingsManagerLocal extends ReportQueriesSettingsManager
	{
	}

	/**
	 * Default exposing of the settings manager (discovered by EJB using standard naming resolution, e.g. (jndi, etc.).
	 */
	public interface DefaultGeneralSettingsManager extends SettingsManager
	{
	}

	/**
	 * Exposing of the settings manager - static naming resolution call.
	 */
	public interface GeneralSettingsManager extends SettingsManager
	{
	}

	/**
	 * Remotely exposed settings manager.
	 */
	@Remote
	public interface DefaultSettingsManagerRemote extends DefaultGeneralSettingsManager
	{
	}

	/**
	 * Locally exposed settings manager.
	 */
	@Local
	public interface DefaultSettingsManagerLocal extends DefaultGeneralSettingsManager
	{
	}

	/**
	 * Remotely exposed settings manager.
	 */
	@Remote
	public interface GeneralSettingsManagerRemote extends GeneralSettingsManager
	{
	}

	/**
	 * Locally exposed settings manager.
	 */
	@Local
	public interface GeneralSettingsManagerLocal extends GeneralSettingsManager
	{
	}

	// JNDI name of the settings manager.
	public static final String JNDI_NAME = "oracle_oats_common_SettingsManager";
}
