/*
 * Request that carries the name and lifetime of a shared structure to create. Its toString output
 * adds both after the request key.
 */
package oracle.oats.sharedData;

import java.io.Serializable;

public class BasicReqCreateData extends BasicReqDataMessage  implements Serializable{

	private static final long	serialVersionUID	= 1L;
	private final String		m_name;
	private final int			m_lifeTime;

	public BasicReqCreateData(final String key, final String name, final int lifeTime){
		super(key);
		this.m_name = name;
		this.m_lifeTime = lifeTime;
	}

	public String getName(){
		return this.m_name;
	}

	public int getLifeTime(){
		return this.m_lifeTime;
	}
	
	/**
	 * Example: new BasicReqCreateMap("k", "m", 10) prints as BasicReqCreateMap[k,m,10].
	 */
	protected String toStringInternal(){
		return new StringBuilder(String.valueOf(super.toStringInternal())).append(",").append(m_name).append(",").append(m_lifeTime).toString();
	}
}
