// Stand-in for the booking SOAP server, for tests only: one account, cookie sessions, and every other
// method echoes its parameters back inside <MethodResponse>.
package com.norvirel.auriga.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BookingServer {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String COOKIE_NAME = "SESSIONID";

	private final int port;
	private final String userName;
	private final String userPassword;
	private final String userPartner;
	private final Set<String> sessions = ConcurrentHashMap.newKeySet();
	private final List<String> requestPaths = new CopyOnWriteArrayList<>();
	private HttpServer server;

	public BookingServer(int port, String userName, String userPassword, String userPartner) {
		this.port = port;
		this.userName = userName;
		this.userPassword = userPassword;
		this.userPartner = userPartner;
	}

	// Binds localhost:port; a bind failure comes out as UncheckedIOException.
	public void start() {
		try {
			server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public List<String> getRequestPaths() {
		return new ArrayList<>(requestPaths);
	}

	private void handle(HttpExchange exchange) throws IOException {
		requestPaths.add(exchange.getRequestURI().getPath());
		Element method;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Node body = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getElementsByTagNameNS(ENV, "Body").item(0);
			method = body == null ? null : firstElement(body.getFirstChild());
			if (method == null) {
				throw new IllegalArgumentException("no method element in a SOAP Body");
			}
		} catch (Exception e) {
			reply(exchange, 500, fault("soapenv:Client", "Request could not be parsed: " + e.getMessage()));
			return;
		}
		String name = method.getLocalName();
		String session = sessionOf(exchange);
		StringBuilder result = new StringBuilder();
		if ("Login".equals(name)) {
			boolean ok = Objects.equals(userName, param(method, "userName")) && Objects.equals(userPassword, param(method, "userPassword"))
					&& Objects.equals(userPartner, param(method, "userPartner"));
			if (ok) {
				String id = UUID.randomUUID().toString();
				sessions.add(id);
				exchange.getResponseHeaders().add("Set-cookie", COOKIE_NAME + "=" + id);
			}
			result.append("<LoginResult>").append(ok).append("</LoginResult>");
		} else if ("Logout".equals(name)) {
			if (session != null) {
				sessions.remove(session);
			}
		} else if (session == null || !sessions.contains(session)) {
			reply(exchange, 500, fault("soapenv:Server.userException", "SESSION INVALID"));
			return;
		} else {
			for (Element p = firstElement(method.getFirstChild()); p != null; p = firstElement(p.getNextSibling())) {
				result.append('<').append(p.getLocalName()).append('>').append(escape(p.getTextContent()))
						.append("</").append(p.getLocalName()).append('>');
			}
		}
		String ns = method.getNamespaceURI();
		String tag = (ns == null ? "" : "m:") + name + "Response";
		reply(exchange, 200, "<" + tag + (ns == null ? "" : " xmlns:m=\"" + escape(ns) + "\"") + ">" + result + "</" + tag + ">");
	}

	// The id from a "SESSIONID=<id>" pair of the Cookie header, or null.
	private static String sessionOf(HttpExchange exchange) {
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookie != null) {
			for (String pair : cookie.split(";")) {
				if (pair.trim().startsWith(COOKIE_NAME + "=")) {
					return pair.trim().substring(COOKIE_NAME.length() + 1);
				}
			}
		}
		return null;
	}

	private static Element firstElement(Node node) {
		while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
			node = node.getNextSibling();
		}
		return (Element) node;
	}

	private static String param(Element method, String name) {
		for (Element p = firstElement(method.getFirstChild()); p != null; p = firstElement(p.getNextSibling())) {
			if (name.equals(p.getLocalName())) {
				return p.getTextContent();
			}
		}
		return null;
	}

	private static String fault(String code, String text) {
		return "<soapenv:Fault><faultcode>" + code + "</faultcode><faultstring>" + escape(text) + "</faultstring></soapenv:Fault>";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void reply(HttpExchange exchange, int status, String bodyContent) throws IOException {
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope xmlns:soapenv=\"" + ENV + "\"><soapenv:Body>"
				+ bodyContent + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
