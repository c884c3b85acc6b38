/*
 * Holds one host and port taken from a connection URL and reports whether that host resolves to
 * this machine. The constructor keeps the hostname as given but requires a decimal port from 0 to
 * 65535.
 */
package oracle.oats.core;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;

public final class Endpoint implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String hostname;
	private final int port;

	protected Endpoint(String hostname, String port) throws ParseException {
		this.hostname = hostname;
		try {
			this.port = Integer.parseInt(port);
			if(this.port < 0 || this.port > 65535)
				throw new NumberFormatException();
		} catch(NumberFormatException x){
			// Non-numeric or out-of-range ports are reported as one ParseException at offset 0
			// carrying "host:port".
			throw new ParseException(hostname+":"+port, 0);
		}
	}

	public String getHostname(){
		return hostname;
	}
	
	public int getPort(){
		return port;
	}
	
	public boolean isLocal() throws UnknownHostException {
		InetAddress local = InetAddress.getByName(NodeConnectionSpec.LOCALHOST);
		// Returns true on the first resolved address equal to the address of
		// NodeConnectionSpec.LOCALHOST.
		for(InetAddress addr: InetAddress.getAllByName(hostname)){
			if(addr.equals(local))
				return true;
		}
		return false;
	}
}
