/*
 * Create request for a queue; it adds nothing, so only its class sets it apart.
 */
package oracle.oats.sharedData;

public class BasicReqCreateQueue extends BasicReqCreateData {
	private static final long serialVersionUID = 1L;

	public BasicReqCreateQueue(String requestKey, String name, int lifeTime) {
		super(requestKey, name, lifeTime);
	}
}
