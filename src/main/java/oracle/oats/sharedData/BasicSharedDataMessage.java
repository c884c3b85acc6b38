/*
 * Root of every request and response message, holding the request key they share.
 */
package oracle.oats.sharedData;

import java.io.Serializable;

public class BasicSharedDataMessage implements Serializable {

    private static final long	serialVersionUID	= 1L;
    private String m_requestKey;
   
    public BasicSharedDataMessage(String requestKey) {
        this.m_requestKey = requestKey;
    }
    
    public String getRequestKey(){
        return this.m_requestKey;
    }
    
    public String toString(){
    	// Prints the simple class name followed by [toStringInternal()]. Each subclass appends its
    	// fields after super's, so base fields print first.
    	return new StringBuilder(this.getClass().getSimpleName()).append("[").append(toStringInternal()).append("]").toString();
    }
    
    // Overridden by subclasses to append their own fields
    protected String toStringInternal(){
    	return m_requestKey;
    }
}
