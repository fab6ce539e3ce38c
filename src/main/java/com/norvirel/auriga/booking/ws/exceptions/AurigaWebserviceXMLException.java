package com.norvirel.auriga.booking.ws.exceptions;

/**
 * The server's answer was a fault or could not be read.
 */
public class AurigaWebserviceXMLException extends AurigaWebserviceException {
}
