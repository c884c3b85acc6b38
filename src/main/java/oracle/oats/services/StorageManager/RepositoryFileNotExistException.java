/*
 * Storage error for a missing repository file, or for a missing repository when fileName is null.
 */
package oracle.oats.services.StorageManager;

public class RepositoryFileNotExistException extends StorageException
{
    private static final long serialVersionUID = 1L;

    public RepositoryFileNotExistException(String repositoryName, String fileName)
    {
        super((fileName != null) ? "repos.noFile" : "repos.noRepository", repositoryName, null, fileName, null);
    }
}
