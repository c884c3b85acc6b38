package oracle.oats.utilities.repository;

/**
 * Chooses repository paths, as a FileFilter chooses files.
 */
public interface RepositoryPathFilter
{
}
