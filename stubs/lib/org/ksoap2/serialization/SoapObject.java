/*
 * Stand-in for ksoap2's SoapObject (the library is not served here): an element with child
 * objects and inner text.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class SoapObject {
    protected String namespace;
    protected String name;
    private String innerText;
    private final List<SoapObject> children = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addSoapObject(SoapObject soapObject) {
        children.add(soapObject);
        return this;
    }

    public void setInnerText(String innerText) {
        this.innerText = innerText;
    }

    public void write(XmlSerializer writer) throws IOException {
        writer.startTag(namespace, name);
        for (SoapObject child : children) {
            child.write(writer);
        }
        if (innerText != null) {
            writer.text(innerText);
        }
        writer.endTag(namespace, name);
    }
}
