// Stand-in for kSOAP2's HttpTransportSE (kSOAP2 is served by no registry): posts a SOAP 1.1 request
// with HttpURLConnection and parses the reply into a SoapObject or a SoapFault.
package org.ksoap2.transport;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	/**
	 * The connect and read timeouts are fixed at 10 s in this stub, which has no constructor that
	 * takes a timeout, unlike kSOAP2's HttpTransportSE(String, int).
	 */
	private static final int TIMEOUT_MS = 10000;

	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	// Puts the parsed reply (SoapObject or SoapFault, never thrown) in envelope.bodyIn and returns
	// the response headers in arrival order, the status line first with a null key.
	public List<HeaderProperty> call(String soapAction, SoapEnvelope envelope, List<HeaderProperty> headers)
			throws IOException, XmlPullParserException {
		envelope.bodyIn = null;
		byte[] request = writeEnvelope(envelope.bodyOut).getBytes(StandardCharsets.UTF_8);
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(TIMEOUT_MS);
		c.setReadTimeout(TIMEOUT_MS);
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setFixedLengthStreamingMode(request.length);
		c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		c.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		if (headers != null) {
			for (HeaderProperty h : headers) {
				c.setRequestProperty(h.getKey(), h.getValue());
			}
		}
		try (OutputStream out = c.getOutputStream()) {
			out.write(request);
		}
		byte[] body;
		try (InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream()) {
			body = in == null ? new byte[0] : in.readAllBytes();
		}
		List<HeaderProperty> result = new ArrayList<>();
		for (int i = 0; c.getHeaderField(i) != null; i++) {
			result.add(new HeaderProperty(c.getHeaderFieldKey(i), c.getHeaderField(i)));
		}
		envelope.bodyIn = parseBody(body);
		return result;
	}

	private static String writeEnvelope(Object bodyOut) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope xmlns:soapenv=\"")
				.append(ENV).append("\"><soapenv:Body>");
		if (bodyOut instanceof SoapObject) {
			SoapObject o = (SoapObject) bodyOut;
			boolean qualified = o.getNamespace() != null && !o.getNamespace().isEmpty();
			String tag = qualified ? "n0:" + o.getName() : o.getName();
			sb.append('<').append(tag).append(qualified ? " xmlns:n0=\"" + escape(o.getNamespace()) + "\">" : ">");
			writeProperties(sb, o);
			sb.append("</").append(tag).append('>');
		}
		return sb.append("</soapenv:Body></soapenv:Envelope>").toString();
	}

	// One unqualified child element per property; a null value gives an empty element.
	private static void writeProperties(StringBuilder sb, SoapObject o) {
		for (Map.Entry<String, Object> p : o.getProperties()) {
			sb.append('<').append(p.getKey()).append('>');
			if (p.getValue() instanceof SoapObject) {
				writeProperties(sb, (SoapObject) p.getValue());
			} else if (p.getValue() != null) {
				sb.append(escape(String.valueOf(p.getValue())));
			}
			sb.append("</").append(p.getKey()).append('>');
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Object parseBody(byte[] body) throws XmlPullParserException, IOException {
		XmlPullParser p = Xml.newPullParser();
		p.setInput(new ByteArrayInputStream(body), null);
		int type;
		while ((type = p.next()) != XmlPullParser.END_DOCUMENT && !(type == XmlPullParser.START_TAG && "Body".equals(p.getName()))) {
		}
		if (type == XmlPullParser.END_DOCUMENT) {
			throw new XmlPullParserException("No SOAP Body in the response");
		}
		Object result = null;
		if (p.nextTag() == XmlPullParser.START_TAG) {
			String namespace = p.getNamespace();
			String name = p.getName();
			Object content = readElement(p);
			SoapObject o = content instanceof SoapObject ? (SoapObject) content : new SoapObject(namespace, name);
			if ("Fault".equals(name)) {
				SoapFault fault = new SoapFault();
				fault.faultcode = o.getPropertyAsString("faultcode");
				fault.faultstring = o.getPropertyAsString("faultstring");
				result = fault;
			} else {
				result = o;
			}
		}
		// Reads the rest so that a document broken after the Body is rejected too.
		while (p.next() != XmlPullParser.END_DOCUMENT) {
		}
		return result;
	}

	// From a START_TAG to its END_TAG: a SoapObject when it has child elements, else its text.
	private static Object readElement(XmlPullParser p) throws XmlPullParserException, IOException {
		SoapObject o = new SoapObject(p.getNamespace(), p.getName());
		StringBuilder text = new StringBuilder();
		for (int type = p.next(); type != XmlPullParser.END_TAG; type = p.next()) {
			if (type == XmlPullParser.START_TAG) {
				String name = p.getName();
				o.addProperty(name, readElement(p));
			} else if (type == XmlPullParser.TEXT) {
				text.append(p.getText());
			} else if (type == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("Unexpected end of document");
			}
		}
		// A leaf element comes back as a plain String in this stub, whereas kSOAP2's serialization
		// envelope gives a SoapPrimitive for element text.
		return o.getPropertyCount() > 0 ? o : text.toString();
	}
}
