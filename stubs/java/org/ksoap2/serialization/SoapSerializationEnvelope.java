/*
 * Stand-in for ksoap2's SoapSerializationEnvelope: writes the request object as a SOAP 1.1
 * envelope and reads back the value of the response element.
 */
package org.ksoap2.serialization;

import java.io.ByteArrayInputStream;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/**
	 * Never read here, so requests are written the same way whatever it is set to; in ksoap2 this
	 * flag changes how parameters are encoded.
	 */
	public boolean dotNet;
	private Object response;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The text of the response element's first child, or null when it has none. */
	public Object getResponse() {
		// A String here, where ksoap2 returns a SoapPrimitive or SoapObject.
		return response;
	}

	public String write() {
		SoapObject rpc = (SoapObject) bodyOut;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Body>");
		xml.append("<n0:").append(rpc.getName()).append(" xmlns:n0=\"")
				.append(escape(rpc.getNamespace())).append("\">");
		for (Map.Entry<String, Object> p : rpc.getProperties().entrySet()) {
			xml.append('<').append(p.getKey()).append('>')
					.append(escape(String.valueOf(p.getValue())))
					.append("</").append(p.getKey()).append('>');
		}
		xml.append("</n0:").append(rpc.getName()).append("></v:Body></v:Envelope>");
		return xml.toString();
	}

	/** Reads an answer envelope; a Fault in its body is thrown. */
	public void parse(byte[] body) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
		Element answer = firstElement(firstElement(doc.getDocumentElement()));
		if (answer == null) {
			throw new SoapFault("Client", "no body in the answer");
		}
		if ("Fault".equals(answer.getLocalName())) {
			throw new SoapFault(childText(answer, "faultcode"), childText(answer, "faultstring"));
		}
		Element value = firstElement(answer);
		response = value == null ? null : value.getTextContent();
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String childText(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(n.getLocalName())) {
				return n.getTextContent();
			}
		}
		return "";
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
