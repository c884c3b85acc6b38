/*
 * Declares the EJB contract of a shared data service: listing and reading named queues and maps,
 * creating them with a result code, and adding values at either end of a queue or under a map key.
 * The nested Remote and Local interfaces add no members; they expose the same contract to remote
 * and in-process clients.
 */
package oracle.oats.sharedData;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.ejb.Local;
import javax.ejb.Remote;

public abstract interface SharedDataServiceBean
{
	static final String JNDI_NAME = "oracle_oats_sharedData_SharedDataServiceBean";

	public abstract List<String> getQueueNames();

	public abstract List<String> getMapNames();

	public abstract List<Serializable> getQueueData(String name);

	public abstract Map<String, Serializable> getMapData(String name);

	public abstract BasicRespAddData.Result createQueue(String name);

	public abstract void offerLast(String name,
			Serializable value);

	public abstract void offerFirst(String name,
			Serializable value);

	public abstract BasicRespAddData.Result createMap(String name);

	public abstract void putToMap(String name, String key,
			Serializable value);

	@Remote
	public abstract interface SharedDataServiceBeanRemote extends
			SharedDataServiceBean
	{}

	@Local
	public abstract interface SharedDataServiceBeanLocal extends
			SharedDataServiceBean
	{}
}
