/*
 * Create request for a map; it adds nothing, so only its class sets it apart.
 */
package oracle.oats.sharedData;

public class BasicReqCreateMap extends BasicReqCreateData {

	private static final long serialVersionUID = 1L;

	public BasicReqCreateMap(String requestKey, String name, int lifeTime) {
		super(requestKey, name, lifeTime);
	}
}
