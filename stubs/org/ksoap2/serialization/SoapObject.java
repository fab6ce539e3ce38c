// Stand-in for kSOAP2's SoapObject (kSOAP2 is served by no registry): a named element with ordered properties.
package org.ksoap2.serialization;

import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SoapObject {
	private final String namespace;
	private final String name;
	private final List<Map.Entry<String, Object>> properties = new ArrayList<>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getNamespace() {
		return namespace;
	}

	public SoapObject addProperty(String name, Object value) {
		properties.add(new SimpleImmutableEntry<>(name, value));
		return this;
	}

	// First property of that name; null when absent.
	public Object getProperty(String name) {
		for (Map.Entry<String, Object> p : properties) {
			if (p.getKey().equals(name)) {
				return p.getValue();
			}
		}
		return null;
	}

	public String getPropertyAsString(String name) {
		Object value = getProperty(name);
		return value == null ? null : String.valueOf(value);
	}

	public int getPropertyCount() {
		return properties.size();
	}

	// Read-only view in insertion order; the transport writes the request from it.
	public List<Map.Entry<String, Object>> getProperties() {
		return Collections.unmodifiableList(properties);
	}
}
