package oracle.oats.services.StorageManager;

/**
 * Flusher interface
 */
public interface IFlusher
{
	/**
	 * Flush dirty data
	 */
	public void flush();

	/**
	 * Check if data is dirty
	 * 
	 * @return true if data should be flushed
	 */
	public boolean isDirty();

	/**
	 * Set dirty state of the data
	 * 
	 * @param dirty true if data should be flushed
	 */
	public void setDirty(boolean dirty);
}
