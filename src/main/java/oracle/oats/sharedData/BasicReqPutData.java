/*
 * Request that carries a target name and a Serializable value, both fixed at construction. Map and
 * queue put requests build on it.
 */
package oracle.oats.sharedData;

import java.io.Serializable;

public class BasicReqPutData extends BasicReqDataMessage implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private final String m_name;
	private final Serializable m_value;
	
	public BasicReqPutData(final String requestKey, final String name, final Serializable value) {
		super(requestKey);
		this.m_name = name;
		this.m_value = value;
	}

	public String getName(){
		return this.m_name;
	}
	
	public Serializable getValue(){
		return this.m_value;
	}
	
	protected String toStringInternal(){
		// The value is printed through its own toString, and a null value prints as "null".
		return new StringBuilder(String.valueOf(super.toStringInternal())).append(",").append(m_name).append(",").append(m_value).toString();
	}
}
