/*
 * Wraps the JAXP factories: DOM documents are parsed from streams or strings with a fresh
 * DocumentBuilder, and written to a file, a string or a stream through one transform step that
 * sets UTF-8 encoding and indentation. SAX parsing hands its events to a caller's handler. Each
 * call builds new factory objects, so no parser state is kept between calls. Configuration and
 * transform failures are rewrapped as IOException, SAXException or XMLSerializationException to
 * fit each method's declared exceptions.
 */
package oracle.oats.xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Loads XML documents, and writes them as UTF-8 text.
 */
public class XMLSerializer
{
	public XMLSerializer()
	{
	}

	public Document loadDocument(InputStream in) throws IOException, SAXException
	{
		return newBuilder().parse(in);
	}

	public Document loadDocumentFromXmlString(String xml) throws IOException, SAXException
	{
		// The string is encoded as UTF-8 bytes and parsed like any other stream.
		return loadDocument(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	public Document createNewDocument() throws XMLSerializationException
	{
		try
		{
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		}
		catch (ParserConfigurationException e)
		{
			throw new XMLSerializationException(e);
		}
	}

	public void storeDocument(Document doc, String path) throws XMLSerializationException
	{
		transform(doc, new StreamResult(new File(path)));
	}

	public String storeDocument(Document doc) throws XMLSerializationException
	{
		StringWriter writer = new StringWriter();
		// StringWriter collects characters, so the ENCODING property here only sets the encoding
		// named in the XML declaration.
		transform(doc, new StreamResult(writer));
		return writer.toString();
	}

	public void storeDocument(Document doc, OutputStream out) throws XMLSerializationException
	{
		transform(doc, new StreamResult(out));
	}

	/**
	 * Parses the stream with namespaces on, so handlers get each element's local name.
	 */
	public static void parseDocument(InputStream in, DefaultHandler handler) throws SAXException
	{
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(in, handler);
		}
		catch (ParserConfigurationException | IOException e)
		{
			// Configuration and I/O failures are wrapped, so callers handle only SAXException.
			throw new SAXException(e);
		}
	}

	private static DocumentBuilder newBuilder() throws IOException
	{
		try
		{
			return DocumentBuilderFactory.newInstance().newDocumentBuilder();
		}
		catch (ParserConfigurationException e)
		{
			// Wrapped as IOException so that loadDocument keeps its declared IOException and
			// SAXException.
			throw new IOException(e);
		}
	}

	private static void transform(Document doc, Result result) throws XMLSerializationException
	{
		try
		{
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(doc), result);
		}
		catch (Exception e)
		{
			// Any failure, whether creating the transformer or writing the output, surfaces as
			// XMLSerializationException with the cause kept.
			throw new XMLSerializationException(e);
		}
	}
}
