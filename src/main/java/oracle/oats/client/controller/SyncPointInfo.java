package oracle.oats.client.controller;

import java.io.Serializable;
import java.util.Objects;

import oracle.oats.client.enumerations.AbstractConstantEnum;
import oracle.oats.exception.OperationFailedException;

/**
 * Contains properties for the Sync Group object in e-Load.
 */
public class SyncPointInfo implements Serializable
{
	/**
	 * Serialization version is fixed at 1; changing it breaks reading previously serialized
	 * instances.
	 */
	static final long serialVersionUID = 1L;

	public static class SyncGroupType extends AbstractConstantEnum
	{
		public static final SyncGroupType ALL_USERS_IN_SCENARIO	= new SyncGroupType();
		public static final SyncGroupType ALL_RUNNING_USERS	= new SyncGroupType();

		private static final long serialVersionUID = 1L;

		public static SyncGroupType toEnum( String value )
		throws OperationFailedException
		{
		  return (SyncGroupType) toEnum( SyncGroupType.class, value );
		}
	}

	public SyncPointInfo()
	{
		super();
	}

	/**
	 * @return Returns the name.
	 */
	public String getName()
	{
		return m_name;
	}
	
	/**
	 * @param value The name to set.
	 */
	public void setName(String value)
	{
		m_name = value;
	}
	
	/**
	 * @return Returns the percent.
	 */
	public double getPercent()
	{
		return m_percent;
	}
	
	/**
	 * @param value The percent to set.
	 */
	public void setPercent(double value)
	{
		m_percent = value;
	}
	
	/**
	 * @return Returns the timeout.
	 */
	public int getTimeout()
	{
		return m_timeout;
	}
	
	/**
	 * @param value The timeout to set.
	 */
	public void setTimeout(int value)
	{
		m_timeout = value;
	}
	
	/**
	 * @return Returns the gateOpenTime.
	 */
	public int getGateOpenTime()
	{
		return m_gateOpenTime;
	}
	
	/**
	 * @param value The gateOpenTime to set.
	 */
	public void setGateOpenTime(int value)
	{
		m_gateOpenTime = value;
	}
	
	/**
	 * @return Returns the groupType.
	 */
	public SyncGroupType getGroupType()
	{
		return m_groupType;
	}
	
	/**
	 * @param value The groupType to set.
	 */
	public void setGroupType(SyncGroupType value)
	{
		m_groupType = value;
	}
	
	/**
	 * Returns the alias for the SyncPoint
	 * @return
	 */
	public String getAlias() 
	{
		return m_alias;
	}
	
	/**
	 * Sets the alias property for the SyncPoint
	 *  
	 * @param alias
	 */
	public void setAlias(String alias) 
	{
		m_alias = alias;
	}
	
	/**
	 * Returns one shared instance created on first use; changes a caller makes to it are seen by
	 * every later caller.
	 */
	public static SyncPointInfo getWarmupSyncPoint()
	{
		// Create a sync point not shown to the user for use as the warmup sync point.
		if( s_warmupSync == null)
		{
			s_warmupSync = new SyncPointInfo();
			s_warmupSync.setName("_e-Load_Warm_Up_");
			s_warmupSync.setGroupType(SyncPointInfo.SyncGroupType.ALL_RUNNING_USERS);
			// A negative gate open time keeps the gate closed until the required percentage of users arrive.
			s_warmupSync.setGateOpenTime(-1);
			// 100% of the users must arrive before the gate opens.
			s_warmupSync.setPercent(1);
			// The warm-up sync point uses a timeout of 300, longer than the default of 120.
			s_warmupSync.setTimeout(300);
			// Alias for the sync point
			s_warmupSync.setAlias("_e-Load_Warm_Up_");
		}
		
		return s_warmupSync;
	}

	/**
	 * Compares the sync point info properties to see if the two infos represent equivalent syncpoints.
	 * @param sync the sync point info to compare to.
	 * @return true if they have equivalent properties.
	 */
	public boolean isEquivalentTo(SyncPointInfo sync) 
	{
		// The argument's name and group type must be non-null. The alias is compared null-safely,
		// and percent is compared as an exact double.
		if (!sync.getName().equals(this.m_name)) {
			return false;
		}
		
		if (!sync.getGroupType().equals(this.m_groupType)) {
			return false;
		}
		
		if (sync.getGateOpenTime() != this.m_gateOpenTime) {
			return false;
		}
		
		if (sync.getPercent() != this.m_percent) {
			return false;
		}
		
		if (sync.getTimeout() != this.m_timeout) {
			return false;
		}
		
		if (!Objects.equals(sync.getAlias(), this.m_alias)) {
			return false;
		}
		
		return true;
	}
	
	private String m_name;
	/**
	 * The percent is a fraction, so 1.0 means every user must arrive.
	 */
	private double m_percent = 1.0;
	private int m_timeout = 120;
	private int m_gateOpenTime = 0;
	private SyncGroupType m_groupType = SyncGroupType.ALL_RUNNING_USERS;
	private String m_alias;
	
	private static SyncPointInfo s_warmupSync = null; 

}
