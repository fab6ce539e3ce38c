package com.norvirel.auriga.booking.ws.exceptions;

/**
 * A webservice call that failed.
 */
public class AurigaWebserviceException extends Exception {

	public AurigaWebserviceException() {
	}

	public AurigaWebserviceException(String message) {
		super(message);
	}
}
