/*
 * Unchecked error for a malformed path, which formats the path, the reason and optionally the
 * offending index into its message.
 */
package oracle.oats.services.StorageManager;

public class InvalidPathException extends IllegalArgumentException
{
    private static final long serialVersionUID = 1L;

    public InvalidPathException(String reason)
    {
        super(reason);
    }

    public InvalidPathException(String path, String reason)
    {
        super(String.format("Invalid '%s': %s", path, reason));
    }

    public InvalidPathException(String path, String reason, int index)
    {
        // Example: path "a//b", reason "empty segment" and index 2 give "Invalid 'a//b' at 2:
        // empty segment".
        super(String.format("Invalid '%s' at %d: %s", path, index, reason));
    }

    public InvalidPathException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public InvalidPathException(Throwable cause)
    {
        super(cause);
    }
}
