/*
 * Holds the user, password and partner a login sends, fixed at construction; the partner is read
 * through getAuthParter.
 */
package com.norvirel.auriga.booking.ws;

public class Credentials {

	private final String authUser;
	private final String authPass;
	private final String authPartner;

	public Credentials(String authUser, String authPass, String authPartner) {
		this.authUser = authUser;
		this.authPass = authPass;
		this.authPartner = authPartner;
	}

	public String getAuthUser() {
		return authUser;
	}

	public String getAuthPass() {
		return authPass;
	}

	public String getAuthParter() {
		return authPartner;
	}
}
