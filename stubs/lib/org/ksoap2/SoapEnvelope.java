/*
 * Stand-in for the ksoap2 library (not served here): a SOAP 1.1 envelope, written with its header
 * elements and body, and read back to the body's result. Only the members this app calls.
 */
package org.ksoap2;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Element[] headerOut;
    public Object bodyOut;
    public Object bodyIn;
    public int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void write(XmlSerializer writer) throws IOException {
        writer.setPrefix("soap", ENV);
        writer.startTag(ENV, "Envelope");
        writer.startTag(ENV, "Header");
        for (int i = 0; headerOut != null && i < headerOut.length; i++) {
            headerOut[i].write(writer);
        }
        writer.endTag(ENV, "Header");
        writer.startTag(ENV, "Body");
        ((SoapObject) bodyOut).write(writer);
        writer.endTag(ENV, "Body");
        writer.endTag(ENV, "Envelope");
        writer.flush();
    }

    /**
     * Reads the answer ASP.NET writes, {@code <XResponse><XResult>text</XResult></XResponse>},
     * into bodyIn; a SOAP fault throws.
     */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        while (!(parser.next() == XmlPullParser.START_TAG && ENV.equals(parser.getNamespace()) && "Body".equals(parser.getName()))) {
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new IOException("No SOAP body in the answer");
            }
        }
        parser.nextTag();
        if ("Fault".equals(parser.getName())) {
            while (!(parser.next() == XmlPullParser.START_TAG && "faultstring".equals(parser.getName()))) {
                if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                    break;
                }
            }
            // This stub raises a fault from parse as a plain IOException, while ksoap2 represents
            // a fault with its own SoapFault class.
            throw new IOException("SOAP fault: " + (parser.getEventType() == XmlPullParser.START_TAG ? parser.nextText() : ""));
        }
        bodyIn = null;
        // Only a text result is read here: nextText throws on a result that has child elements,
        // where ksoap2 builds nested objects from it.
        if (parser.nextTag() == XmlPullParser.START_TAG) {
            String namespace = parser.getNamespace();
            String name = parser.getName();
            bodyIn = new SoapPrimitive(namespace, name, parser.nextText());
        }
    }
}
