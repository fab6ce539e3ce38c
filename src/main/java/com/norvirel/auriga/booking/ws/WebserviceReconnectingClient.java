/*
 * Sends one webservice method through WebserviceSimpleClient with the current session token, and
 * sends it again while the response status asks for a reconnect, up to MAX_ATTEMPTS times.
 */
package com.norvirel.auriga.booking.ws;

import com.norvirel.auriga.booking.ksoap.AurigaSoapEnvelope;

import java.util.Map;

/**
 * Sends a method call with the session token, trying again while the connection fails.
 */
public class WebserviceReconnectingClient {

	static final int MAX_ATTEMPTS = 3;

	private final WebserviceSimpleClient client;
	private final Authentication authentication;

	public WebserviceReconnectingClient(WebserviceSimpleClient client, Authentication authentication) {
		this.client = client;
		this.authentication = authentication;
	}

	public WebserviceResponse executeWSMethod(String methodName, Map<String, Object> params) {
		WebserviceResponse response;
		int attempts = 0;
		do {
			// A new envelope is built for each attempt, and the token is read again each time.
			AurigaSoapEnvelope envelope = new AurigaSoapEnvelope(methodName, params);
			response = client.singleAttempt(authentication.getToken(), envelope);
			attempts++;
		} while (response.getStatus().isReconnectNeeded() && attempts < MAX_ATTEMPTS);
		return response;
	}
}
