package com.norvirel.auriga.booking.ws.operations;

import org.ksoap2.serialization.SoapObject;

/**
 * A webservice method that needs a session, and how to read its answer.
 */
public interface AuthenticatedOperation<T> {

	String getName();

	T parseResult(SoapObject response);
}
