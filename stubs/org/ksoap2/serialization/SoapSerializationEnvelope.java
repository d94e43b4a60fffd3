// Replacement for ksoap2-android's SoapSerializationEnvelope (ksoap2-android is not served by any
// registry): writes a SOAP 1.1 request from a SoapObject and reads the reply's body back into
// SoapObjects. A nested element without an xsi:type is read as "anyType".
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope {
	public static final int VER11 = 110;
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	/** true: the parameters are written in the method's namespace, as .NET services expect. */
	public boolean dotNet;
	public Object bodyOut;
	public Object bodyIn;

	/** Only SOAP 1.1 (VER11) is written. */
	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(SoapObject request) {
		bodyOut = request;
	}

	/** The reply's first property: the operation's result. */
	public Object getResponse() {
		SoapObject body = (SoapObject) bodyIn;
		return body.getPropertyCount() == 0 ? null : body.getProperty(0);
	}

	public byte[] toXml() {
		SoapObject request = (SoapObject) bodyOut;
		String tag = dotNet ? request.name : "n0:" + request.name;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>")
				.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
				.append(escape(request.namespace)).append("\">");
		for (int i = 0; i < request.getPropertyCount(); i++) {
			String name = request.propertyNames.get(i);
			xml.append('<').append(name).append('>').append(escape(String.valueOf(request.getProperty(i))))
					.append("</").append(name).append('>');
		}
		xml.append("</").append(tag).append("></soap:Body></soap:Envelope>");
		return xml.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** Reads a reply; a SOAP fault is thrown as an IOException with its faultstring. */
	public void parse(InputStream in) throws IOException {
		Element body;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			body = (Element) factory.newDocumentBuilder().parse(in).getElementsByTagNameNS(ENV, "Body").item(0);
		} catch (Exception e) {
			throw new IOException("not a SOAP reply: " + e.getMessage(), e);
		}
		if (body == null) {
			throw new IOException("not a SOAP reply: no Body");
		}
		Element response = firstElement(body.getFirstChild());
		if (response == null) {
			throw new IOException("empty SOAP reply");
		}
		if ("Fault".equals(response.getLocalName())) {
			throw new IOException(response.getElementsByTagName("faultstring").item(0).getTextContent());
		}
		bodyIn = read(response, response.getLocalName());
	}

	private static SoapObject read(Element element, String name) {
		SoapObject object = new SoapObject(element.getNamespaceURI(), name);
		for (Element child = firstElement(element.getFirstChild()); child != null; child = firstElement(child.getNextSibling())) {
			if (firstElement(child.getFirstChild()) == null) {
				object.addProperty(child.getLocalName(), child.getTextContent());
			} else {
				String type = child.getAttributeNS(XSI, "type");
				object.addProperty(child.getLocalName(), read(child, type.isEmpty() ? "anyType" : type));
			}
		}
		return object;
	}

	private static Element firstElement(Node node) {
		while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
			node = node.getNextSibling();
		}
		return (Element) node;
	}

	public static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
