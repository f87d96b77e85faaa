// Stand-in for the ksoap2 SOAP client: writes the SOAP 1.1 request envelope for bodyOut and reads
// the response body; getResponse() hands back the text of the response's first return element.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void write(OutputStream os) throws IOException {
		SoapObject body = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\"");
		sb.append(" xmlns:c=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:v=\"").append(ENV).append("\">");
		sb.append("<v:Header /><v:Body>");
		sb.append("<n0:").append(body.name).append(" xmlns:n0=\"").append(escape(body.namespace)).append("\">");
		for (int i = 0; i < body.propertyNames.size(); i++) {
			String n = body.propertyNames.get(i);
			Object v = body.propertyValues.get(i);
			if (v == null) {
				sb.append('<').append(n).append(" i:nil=\"true\" />");
				continue;
			}
			String type = v instanceof Integer ? "int" : v instanceof Long ? "long" : v instanceof Boolean ? "boolean" : "string";
			sb.append('<').append(n).append(" i:type=\"d:").append(type).append("\">");
			sb.append(escape(v.toString())).append("</").append(n).append('>');
		}
		sb.append("</n0:").append(body.name).append("></v:Body></v:Envelope>");
		os.write(sb.toString().getBytes("UTF-8"));
	}

	public void parse(InputStream is) throws IOException {
		Document doc;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			doc = f.newDocumentBuilder().parse(is);
		} catch (Exception e) {
			throw new IOException("bad SOAP response: " + e.getMessage());
		}
		NodeList bodies = doc.getElementsByTagNameNS(ENV, "Body");
		Element response = bodies.getLength() == 0 ? null : firstElement(bodies.item(0));
		if (response == null) {
			throw new IOException("SOAP response without body");
		}
		if ("Fault".equals(response.getLocalName())) {
			NodeList s = response.getElementsByTagName("faultstring");
			throw new IOException("SOAP fault: " + (s.getLength() > 0 ? s.item(0).getTextContent() : response.getTextContent()));
		}
		Element ret = firstElement(response);
		bodyIn = ret == null ? null : ret.getTextContent();
	}

	public Object getResponse() {
		return bodyIn;
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
