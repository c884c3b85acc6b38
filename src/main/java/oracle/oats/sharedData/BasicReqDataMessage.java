/*
 * Base type for all request messages; it adds nothing to the request key.
 */
package oracle.oats.sharedData;

public class BasicReqDataMessage extends BasicSharedDataMessage{

	private static final long	serialVersionUID	= 1L;


	public BasicReqDataMessage(final String requestKey) {
		super(requestKey);
	}
}
