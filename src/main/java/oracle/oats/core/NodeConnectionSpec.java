package oracle.oats.core;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class specifies how to connect to a particular WLS node/cluster. It is
 * not modifiable.
 */
public class NodeConnectionSpec implements Serializable, Comparable<NodeConnectionSpec> {

	private static final long serialVersionUID = 1L;
	private static final Pattern URL_PROTOCOL_PATTERN = Pattern.compile("^([^:]+)://(.+)$");
	/**
	 * One match per host: a name, an optional numeric port, then a comma or the end. parseUrl
	 * rejects any gap between consecutive matches.
	 */
	private static final Pattern URL_HOSTS_PATTERN = Pattern.compile("([^,:]+)(?::(\\d+))?(?:,|$)");

	
	static {
		// Runs once at class load. A failure here is an Error, so the class cannot be used at all.
		try {
			LOCALHOST = InetAddress.getLocalHost().getCanonicalHostName();
		} catch (UnknownHostException e) {
			throw new Error("FATAL: Unable to obtain the InetAddress of SELF", e);
		}
	}

	/**
	 * Precondition: the first element is the protocol and the rest are {host, port} pairs.
	 * Loopback hosts are always replaced by LOCALHOST; other hosts are canonicalized only when
	 * normalizeHosts is true. The arrays are rewritten in place, so endpoints built from the same
	 * list afterwards see the new host names.
	 */
	private static final String normalizeUrl(List<String[]> url, boolean normalizeHosts) throws UnknownHostException {
		StringBuilder result = new StringBuilder();

		// PROTOCOL
		Iterator<String[]> it = url.iterator();
		{
			String[] hostPort = it.next();
			result.append(hostPort[0]).append("://");
		}
		while (it.hasNext()) {
			String[] hostPort = it.next();
			// HOST
			try {
				// May do a DNS lookup. A host that does not resolve is written out unchanged.
				InetAddress addr = InetAddress.getByName(hostPort[0]);
				if (addr.isLoopbackAddress()) {
					hostPort[0] = LOCALHOST;
				} else if (normalizeHosts) {
					hostPort[0] = addr.getCanonicalHostName();
				}
			} catch (UnknownHostException e) {
				// unknown hosts are kept as given
			}
			result.append(hostPort[0]).append(":").append(hostPort[1]).append(it.hasNext() ? "," : "");
		}

		return result.toString();
	}

	private static final List<String[]> parseUrl(String url) throws ParseException {
		LinkedList<String[]> result = new LinkedList<String[]>();

		Matcher m = URL_PROTOCOL_PATTERN.matcher(url);
		if (m.find()) {
			result.add(new String[] { m.group(1) });
		} else {
			throw new ParseException(url, 0);
		}
		String hosts = m.group(2);

		m = URL_HOSTS_PATTERN.matcher(hosts);
		int lastMatch = 0;
		boolean firstHost = true;
		boolean commonPort = false;
		String hostname = null;
		String port = null;
		while (m.find()) {
			if (m.start() != lastMatch)
				throw new ParseException(hosts, lastMatch);

			hostname = m.group(1);
			port = m.group(2);
			if (!firstHost && !commonPort && port == null)
				throw new ParseException(hosts, lastMatch);
			if (firstHost && !commonPort && port == null)
				commonPort = true;
			if (!m.hitEnd() && commonPort && port != null)
				throw new ParseException(hosts, lastMatch);
			if (m.hitEnd() && commonPort && port == null)
				throw new ParseException(hosts, lastMatch);
			result.add(new String[] { hostname, port });

			lastMatch = m.end();
			firstHost = false;
		}

		// Here port still holds the last host's port, which is copied into every host entry.
		if (commonPort) {
			Iterator<String[]> it = result.iterator();
			it.next(); // skip the protocol
			while (it.hasNext()) {
				String[] hostPort = it.next();
				hostPort[1] = port;
			}
		}

		return result;
	}

	/**
	 * Expects only the {host, port} entries, without the protocol. An out-of-range port fails
	 * here.
	 */
	private static final Endpoint[] urlComponentsToEndpoints(List<String[]> urlComponents) throws ParseException {
		Endpoint[] endpoints = new Endpoint[urlComponents.size()];
		int i = 0;
		for (String[] hostPort : urlComponents) {
			endpoints[i++] = new Endpoint(hostPort[0], hostPort[1]);
		}
		return endpoints;
	}

	public static final String DEFAULT_ADMIN_PROTOCOL = "t3";

	public static final String DEFAULT_CLUSTER_PROTOCOL = "t3";

	public static final String DEFAULT_AGENT_MANAGER_PROTOCOL = "oats-am";

	protected static String LOCALHOST;

	protected final String url;
	protected final String username;
	protected final String password;
	protected final URI wellFormedUri;
	protected final boolean isNormalized;
	protected final Endpoint[] endpoints;
	/**
	 * Set only by the protocol/host/port constructor; the other constructors leave these as null
	 * and 0.
	 */
	protected String host;
	protected int port;

	
	/**
	 * Convenience constructor, equivalent to calling
	 * <code>this(url,username,password,true,true)</code>.
	 * 
	 * @throws URISyntaxException
	 * @throws UnknownHostException
	 * @throws ParseException
	 */
	public NodeConnectionSpec(String url, String username, String password) throws URISyntaxException, UnknownHostException, ParseException {
		this(url, username, password, true, true);
	}

	/**
	 * Builds a non-normalized instance from its protocol, host and port.
	 * @throws UnknownHostException 
	 * @throws URISyntaxException 
	 */ 
	public NodeConnectionSpec(String protocol, String host, String port, String username, String password) throws URISyntaxException, UnknownHostException {
		this.url = new StringBuilder(String.valueOf(protocol)).append("://").append(host).append(":").append(port).toString();
		this.username = username;
		this.password = password;
		this.wellFormedUri= null;
		this.isNormalized = false;
		this.endpoints = null;
		this.host = host;
		this.port = Integer.parseInt(port);
	}
	/**
	 * NOTE: The parameters <code>normalize</code> and <code>isNormalized</code>
	 * are <i>not the same</i>. <code>normalize</code> specifies if the class
	 * is to try to normalize the <code>url</code> and <code>isNormalized</code> indicates whether it is already normalized.<br/>
	 * <br/>
	 * Setting <code>isNormalized</code> to be true and <code>normalize</code>
	 * to be false is sometimes useful when creating a backup copy of a
	 * normalized instance.<br/>
	 * The rest of the combinations are not useful.<br/>
	 * <br/>
	 * Initializes the field in the class.
	 * 
	 * @param url
	 * @param username
	 * @param password
	 * @param normalize
	 *            If set to true, the URL will be normalized / parsed.
	 * @param isNormalized
	 *            If normalize is false, this will be the value for the field
	 *            <code>isNormalized</code>
	 * @throws URISyntaxException
	 * @throws UnknownHostException
	 * @throws ParseException
	 *             Only when <code>normalize</code> is true
	 */
	protected NodeConnectionSpec(String url, String username, String password, boolean normalize, boolean isNormalized) throws UnknownHostException,
			URISyntaxException, ParseException {
		if (normalize) {
			List<String[]> urlComponents = parseUrl(url);

			// True only for exactly one host: the protocol entry plus one {host, port}.
			boolean isWellFormedUrl = urlComponents.size() == 2;
			this.url = normalizeUrl(urlComponents, true);
			this.username = username;
			this.password = password;
			this.wellFormedUri = isWellFormedUrl ? new URI(this.url) : null;
			this.isNormalized = true;

			// Must come after normalizeUrl, which rewrites the host names inside urlComponents.
			endpoints = urlComponentsToEndpoints(urlComponents.subList(1, urlComponents.size()));
		} else {
			this.url = url;
			this.username = username;
			this.password = password;
			this.wellFormedUri = null;
			this.isNormalized = isNormalized;
			this.endpoints = null;
		}
	}

	/**
	 * Orders by url, then username, then password, the same fields that equals and hashCode use. A
	 * null username or password sorts before any other.
	 */
	public int compareTo(final NodeConnectionSpec o) {
		int urlComp = url.compareTo(o.url);
		if (urlComp == 0) {
			final int usernameComp;
			if (username == null && o.username == null) {
				usernameComp = 0;
			} else if (username != null) {
				usernameComp = (o.username == null) ? 1 : username.compareTo(o.username);
			} else {
				usernameComp = -1;
			}

			if (usernameComp == 0) {
				final int passwordComp;
				if (password == null && o.password == null) {
					passwordComp = 0;
				} else if (password != null) {
					passwordComp = (o.password == null) ? 1 : password.compareTo(o.password);
				} else {
					passwordComp = -1;
				}
				return passwordComp;
			} else {
				return usernameComp;
			}
		} else {
			return urlComp;
		}
	}

	public boolean equals(Object o) {
		// Two null usernames or two null passwords count as equal; null against non-null does not.
		return o != null && (o == this ||
							(o instanceof NodeConnectionSpec ncs &&
							ncs.url.equals(url) &&
							(ncs.username == null && username == null ||  username != null && username.equals(ncs.username)) &&
							(ncs.password == null && password == null || password != null && password.equals(ncs.password))));
	}

	/**
	 * @return A list of the endpoints defined by this instance if it is
	 *         normalized form. Otherwise, it throws an
	 *         <code>IllegalStateException</code> .<br/>
	 *         <br/>
	 *         <i>This method also guarantees that the host part of the endpoint
	 *         will not be null.</i>
	 */
	public final Endpoint[] getEndpoints() {
		if (!isNormalized()) {
			throw new IllegalStateException("not normalized");
		}
		return endpoints;
	}

	public final String getPassword() {
		return password;
	}

	public final String getUrl() {
		return url;
	}

	public final String getUsername() {
		return username;
	}

	/**
	 * Host given to the protocol/host/port constructor; null otherwise.
	 */
	public String getHost() {
		return this.host;
	}

	/**
	 * Port given to the protocol/host/port constructor; 0 otherwise.
	 */
	public int getPort() {
		return this.port;
	}

	/**
	 * @return A URI instance if the normalized url string names a single host
	 *         and is parseable by {@link URI}, or null otherwise.
	 */
	public final URI getWellFormedUri() {
		return wellFormedUri;
	}

	/**
	 * Based on the <code>equals()</code> functionality defined in this class,
	 * equal instances compute the same result.</br>
	 * {@inheritDoc}
	 */
	public int hashCode() {
		// Each null field adds 0, matching the null handling in equals.
		return url.hashCode() + (username != null ? username.hashCode() : 0) + (password != null ? password.hashCode() : 0);
	}

	public final boolean hasWellFormedUri() {
		return wellFormedUri != null;
	}

	/**
	 * Walks the endpoints of this node; every node is currently reported as
	 * locally accessible.
	 * 
	 * @return
	 * @throws UnknownHostException
	 */
	public boolean isLocallyAccessible() throws UnknownHostException {
		for (Endpoint endpoint : getEndpoints()) {
			if (endpoint.isLocal())
				return true;
		}
		return true;
	}

	/**
	 * Specifies whether this instance has been normalized or not. Only a
	 * normalized form of the NodeConnectionSpec can return non-null for the
	 * <code>endpoints</code> field.
	 * 
	 * @return
	 */
	public final boolean isNormalized() {
		return isNormalized;
	}

	/**
	 * 
	 * @return A new instance of this class in normalized form if this <i>
	 *         instance</i> isn't normalized,or <i>this</i> otherwise <br/>
	 *         <br/>
	 *         This operation is not atomic.
	 * @throws URISyntaxException
	 * @throws ParseException
	 *             Only when this instance isn't normalized.
	 * @throws UnknownHostException
	 */
	public final NodeConnectionSpec normalize() throws ParseException, UnknownHostException, URISyntaxException {
		// The three-argument constructor parses the url again and may do DNS lookups. host and
		// port are not carried over to the new instance.
		return isNormalized ? this : new NodeConnectionSpec(url, username, password);
	}

	public String toString() {
		// The password is not included.
		return new StringBuilder(String.valueOf(url)).append("/").append((username == null) ? "<no-user-specified>" : username).toString();
	}

}
