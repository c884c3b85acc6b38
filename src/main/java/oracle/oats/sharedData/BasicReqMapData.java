/*
 * Query on a named map that holds an operation type, an optional entry key and a timeout taken
 * from BasicReqQueryData.
 */
package oracle.oats.sharedData;

public class BasicReqMapData extends BasicReqQueryData{
	private static final long serialVersionUID = 1L;

	public enum MapRequestType{
		GET_BY_KEY,
		REMOVE_BY_KEY,
		GET_KEYS,
		CLEAR,
        DESTROY
    }

	private String m_key;
	private MapRequestType m_type;

	public BasicReqMapData(String requestKey, String name,  String key, MapRequestType type, final long timeout) {
		super(requestKey, name, timeout);
		this.m_key = key;
		this.m_type = type;
	}

	/**
	 * Leaves the key null and uses Long.MAX_VALUE as the timeout.
	 */
	public BasicReqMapData(String requestKey, String name, MapRequestType type) {
		super(requestKey, name, Long.MAX_VALUE);
		this.m_type = type;
	}

	public String getKey() {
		return m_key;
	}

	public MapRequestType getType() {
		return m_type;
	}
	
	/**
	 * Example: ("r", "m", CLEAR) prints as BasicReqMapData[r,m,9223372036854775807,null,CLEAR].
	 */
	protected String toStringInternal(){
		return new StringBuilder(String.valueOf(super.toStringInternal())).append(",").append(m_key).append(",").append(m_type).toString();
	}
}
