/*
 * Builds a SOAP 1.1 request whose body is one call to the named method in the urn:booking
 * namespace, with the params as its properties; the method name is kept for the sender.
 */
package com.norvirel.auriga.booking.ksoap;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.util.Map;

/**
 * The SOAP envelope of one method call and its params.
 */
public class AurigaSoapEnvelope extends SoapSerializationEnvelope {

	public static final String NAMESPACE = "urn:booking";

	private final String methodName;

	public AurigaSoapEnvelope(String methodName, Map<String, Object> params) {
		super(VER11);
		this.methodName = methodName;
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		// Properties follow the map's iteration order, so a LinkedHashMap keeps the order of the
		// caller's add calls.
		for (Map.Entry<String, Object> param : params.entrySet()) {
			request.addProperty(param.getKey(), param.getValue());
		}
		setOutputSoapObject(request);
	}

	public String getMethodName() {
		return methodName;
	}
}
