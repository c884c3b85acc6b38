/*
 * Queue request that names an operation from QueueOperationType and may carry a value to match,
 * along with the name and timeout from BasicReqQueryData.
 */
package oracle.oats.sharedData;

import java.io.Serializable;

public class BasicReqQueueData extends BasicReqQueryData{

	private static final long serialVersionUID = 1L;
	
	public enum QueueOperationType{
		TAKE_HEAD,
		PEEK_HEAD,
		TAKE_TAIL,
		PEEK_TAIL,
		GET_LENGTH,
		CLEAR,
		DESTROY,
		WAITING
	}
	
	private QueueOperationType m_type;
	private Serializable m_desiredValue;
	
	/**
	 * Leaves desiredValue null; only the five-argument constructor sets it.
	 */
	public BasicReqQueueData(String requestKey, String name, QueueOperationType type, final long timeout){
		super(requestKey, name, timeout);
		this.m_type = type;
	}
	
	public BasicReqQueueData(String requestKey, String name, Serializable desiredValue, QueueOperationType type, final long timeout){
		super(requestKey, name, timeout);
		this.m_type = type;
		this.m_desiredValue = desiredValue;	
	}
	
	public QueueOperationType getType(){
		return this.m_type;
	}
	
	public Serializable getDesiredValue(){
		return this.m_desiredValue;
	}
	
	/**
	 * Example: ("r", "q", TAKE_HEAD, 1000) prints as BasicReqQueueData[r,q,1000,TAKE_HEAD,null].
	 */
	protected String toStringInternal(){
		return new StringBuilder(String.valueOf(super.toStringInternal())).append(",").append(m_type).append(",").append(m_desiredValue).toString();
	}
}
