package oracle.oats.common.databank;

/**
 * Handed to a databank operation that runs within a timeout.
 */
public class TimeoutObject
{
	public TimeoutObject()
	{
	}
}
