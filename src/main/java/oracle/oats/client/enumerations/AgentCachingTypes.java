package oracle.oats.client.enumerations;

/**
 * Caching policies for files pulled from the server. Codes 1 to 3 run from most reuse of the
 * client cache to always fetching.
 */
public class AgentCachingTypes extends AbstractConstantEnum {

	private static final long serialVersionUID = 1L;

	/**
	 * Package-private, so only these constants and same-package code create instances.
	 */
	AgentCachingTypes(int val) {
		super(val);
	}

	/**
	 * Get from server only if doesn't already exist in client cache
	 */
	public static final AgentCachingTypes CME_GET_FROM_SERVER_ONLY_IF_DOES_NOT_EXIST = new AgentCachingTypes(1);

	/**
	 * If file exists in client cache, first check if modified on server. If so, pull down new copy. Otherwise, upload
	 * from the client cache.
	 */
	public static final AgentCachingTypes CME_GET_FROM_SERVER_ONLY_IF_MODIFIED = new AgentCachingTypes(2);

	/**
	 * Always get from server. Most conservative, and correct, choice.
	 */
	public static final AgentCachingTypes CME_GET_FROM_SERVER_ALWAYS = new AgentCachingTypes(3);

}
