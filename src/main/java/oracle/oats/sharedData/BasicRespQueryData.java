/*
 * Response that carries a Serializable payload, which may be null.
 */
package oracle.oats.sharedData;

import java.io.Serializable;

public class BasicRespQueryData extends BasicRespData{

    private static final long serialVersionUID = 1L;

    private Serializable m_data = null;
    
    public BasicRespQueryData(String requestKey, Serializable data) {
        super(requestKey);
        this.m_data = data;
    }
    
    public Serializable getData(){
        return this.m_data;
    }
   
    protected String toStringInternal(){
        // Example: ("r", 42) prints as BasicRespQueryData[r,42].
        return new StringBuilder(String.valueOf(super.toStringInternal())).append(",").append(m_data).toString();
    }
}
