package com.norvirel.auriga.booking.ws.exceptions;

/**
 * The call needs a session: none was open, or the server dropped it.
 */
public class AurigaWebserviceNotAuthenticatedException extends AurigaWebserviceException {
}
