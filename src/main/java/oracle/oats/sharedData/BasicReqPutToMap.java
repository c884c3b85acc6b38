/*
 * Put request for a map that adds the entry key to the name and value.
 */
package oracle.oats.sharedData;

import java.io.Serializable;

public class BasicReqPutToMap extends BasicReqPutData {
    private static final long serialVersionUID = 1L;

    private String m_key;

    public BasicReqPutToMap(String requestKey, String name, String key, Serializable value) {
        super(requestKey, name, value);
        this.m_key = key;
    }

    public String getKey() {
        return m_key;
    }
    
    protected String toStringInternal(){
		// The key is printed after the value: ("r", "m", "k", "v") gives
		// BasicReqPutToMap[r,m,v,k].
		return new StringBuilder(String.valueOf(super.toStringInternal())).append(",").append(m_key).toString();
	}
}
