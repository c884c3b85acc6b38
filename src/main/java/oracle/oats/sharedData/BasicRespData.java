/*
 * Base type for all responses; it adds nothing to the request key.
 */
package oracle.oats.sharedData;

public class BasicRespData extends BasicSharedDataMessage{

	private static final long	serialVersionUID	= 1L;

	public BasicRespData(String requestKey) {
		super(requestKey);
	}

}
