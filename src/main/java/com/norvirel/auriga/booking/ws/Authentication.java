package com.norvirel.auriga.booking.ws;

/**
 * The session token of a logged-in client, null when logged out.
 */
public class Authentication {

	private String token;

	public boolean isAuthenticated() {
		return token != null;
	}

	public void authenticated(String token) {
		this.token = token;
	}

	public void lostAuthentication() {
		token = null;
	}

	public String getToken() {
		return token;
	}
}
