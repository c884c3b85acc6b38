/*
 * Put request aimed at a queue; it adds no fields of its own.
 */
package oracle.oats.sharedData;

import java.io.Serializable;

public class BasicReqPutToQueue extends BasicReqPutData {
	private static final long serialVersionUID = 1L;
	
	public BasicReqPutToQueue(String requestKey, String name, Serializable value) {
		super(requestKey, name, value);
	}
}
