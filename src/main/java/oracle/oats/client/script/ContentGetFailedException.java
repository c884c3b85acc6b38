/*
 * Reports a failed databank content read as a SAX exception. Its message is built from an I/O
 * error's text or, for an absolute databank rejected in OLT, from the databank alias.
 */
package oracle.oats.client.script;

import java.io.IOException;
import java.io.Serializable;

import org.xml.sax.SAXException;

public class ContentGetFailedException extends SAXException implements Serializable {
	public static final long serialVersionUID = 1L;

	public ContentGetFailedException() {
		super();
	}

	public ContentGetFailedException(IOException e) {
		super(new StringBuilder("Get databank content failed:").append(e.toString()).toString());
	}

	public ContentGetFailedException(String alias) {
		super(new StringBuilder("Get databank (").append(alias).append(
				") content failed: Databank type cannot be 'absolute' in OLT.").toString());
	}
}
