/*
 * Base for read-style requests, holding the target name and a timeout.
 */
package oracle.oats.sharedData;

import java.io.Serializable;

public class BasicReqQueryData extends BasicReqDataMessage implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private String m_name;
	private long m_timeout;
	
	public BasicReqQueryData(final String requestKey, final String name, final long timeout) {
		super(requestKey);
		this.m_name = name;
		this.m_timeout = timeout;
	}

	public String getName(){
		return this.m_name;
	}
	
	public long getTimeout(){
		return this.m_timeout;
	}
	
	/**
	 * Example: ("r", "q", 500) prints as BasicReqQueryData[r,q,500].
	 */
	protected String toStringInternal(){
		return new StringBuilder(String.valueOf(super.toStringInternal())).append(",").append(m_name).append(",").append(m_timeout).toString();
	}
}
