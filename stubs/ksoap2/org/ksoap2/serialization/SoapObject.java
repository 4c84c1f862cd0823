// Stand-in for ksoap2-android's SoapObject: a named element with ordered properties,
// each a text value or a nested SoapObject.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
	final String namespace;
	final String name;
	final List<String> names = new ArrayList<String>();
	final List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	public SoapObject addSoapObject(SoapObject soapObject) {
		return addProperty(soapObject.name, soapObject);
	}

	public String getPropertyAsString(String name) {
		int index = names.indexOf(name);
		if (index < 0)
			throw new RuntimeException("illegal property: " + name);
		return values.get(index) == null ? null : values.get(index).toString();
	}

	@Override
	public String toString() {
		// Prints the name and bare values, unlike ksoap2, which writes each property as name=value
		// inside braces.
		return name + values;
	}
}
