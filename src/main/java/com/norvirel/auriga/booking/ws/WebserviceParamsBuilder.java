package com.norvirel.auriga.booking.ws;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The named parameters of a webservice method, in the order they are added.
 */
public class WebserviceParamsBuilder {

	private final Map<String, Object> params = new LinkedHashMap<String, Object>();

	public static WebserviceParamsBuilder newWith(String name, Object value) {
		return new WebserviceParamsBuilder().add(name, value);
	}

	public WebserviceParamsBuilder add(String name, Object value) {
		params.put(name, value);
		return this;
	}

	public Map<String, Object> build() {
		return params;
	}
}
