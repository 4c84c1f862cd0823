// Stand-in for ksoap2-android's SoapSerializationEnvelope: writes the request as a SOAP 1.1
// envelope and reads the reply's result (first element under <XResponse>).
package org.ksoap2.serialization;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/** The service is .NET: properties are written in the request's own namespace. */
	public boolean dotNet;
	private SoapObject bodyOut;
	private Object bodyIn;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = (SoapObject) soapObject;
	}

	public Object getResponse() {
		return bodyIn;
	}

	/**
	 * Returns the envelope as a string, where the library's write takes the XmlSerializer to write
	 * into.
	 */
	public String write() throws IOException {
		XmlSerializer out = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		out.setOutput(writer);
		out.startDocument("utf-8", null);
		out.setPrefix("soap", ENV);
		out.startTag(ENV, "Envelope");
		out.startTag(ENV, "Body");
		writeObject(out, bodyOut, dotNet ? bodyOut.namespace : "");
		out.endTag(ENV, "Body");
		out.endTag(ENV, "Envelope");
		out.endDocument();
		return writer.toString();
	}

	private void writeObject(XmlSerializer out, SoapObject object, String childNamespace) throws IOException {
		out.startTag(object.namespace, object.name);
		for (int i = 0; i < object.names.size(); i++) {
			Object value = object.values.get(i);
			if (value instanceof SoapObject) {
				writeObject(out, (SoapObject) value, childNamespace);
			} else {
				out.startTag(childNamespace, object.names.get(i));
				if (value != null)
					out.text(value.toString());
				out.endTag(childNamespace, object.names.get(i));
			}
		}
		out.endTag(object.namespace, object.name);
	}

	/** Reads the reply; a SOAP fault ends in IOException with its faultstring. */
	public void parse(InputStream in) throws IOException, XmlPullParserException {
		// Reads from the stream given, where the library's parse takes an XmlPullParser.
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(in, null);
		while (!(parser.getEventType() == XmlPullParser.START_TAG && "Body".equals(parser.getName()))) {
			if (parser.next() == XmlPullParser.END_DOCUMENT)
				throw new XmlPullParserException("no SOAP Body in the reply");
		}
		parser.nextTag();
		if ("Fault".equals(parser.getName())) {
			Object fault = readElement(parser);
			String text = fault instanceof SoapObject ? ((SoapObject) fault).getPropertyAsString("faultstring") : "" + fault;
			// A plain IOException here; the library reports a fault as SoapFault, an IOException
			// subclass with faultcode and faultstring fields.
			throw new IOException("SOAP fault: " + text);
		}
		// <XResponse><XResult>...</XResult></XResponse>
		bodyIn = null;
		if (parser.nextTag() == XmlPullParser.START_TAG)
			bodyIn = readElement(parser);
	}

	/** An element with children becomes a SoapObject, one with text a SoapPrimitive. */
	private Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
		SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
		StringBuilder text = new StringBuilder();
		int event;
		while ((event = parser.next()) != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				object.addProperty(name, readElement(parser));
			} else if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
			}
		}
		return object.names.isEmpty() ? new SoapPrimitive(text.toString()) : object;
	}
}
