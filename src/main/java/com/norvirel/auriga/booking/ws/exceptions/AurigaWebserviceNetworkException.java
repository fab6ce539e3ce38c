package com.norvirel.auriga.booking.ws.exceptions;

/**
 * The server could not be reached; the message tells why.
 */
public class AurigaWebserviceNetworkException extends AurigaWebserviceException {

	public AurigaWebserviceNetworkException(String additionalErrorInfo) {
		super(additionalErrorInfo);
	}
}
