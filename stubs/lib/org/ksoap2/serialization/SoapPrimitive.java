/*
 * Stand-in for ksoap2's SoapPrimitive (the library is not served here): a simple result value.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {
    protected String namespace;
    protected String name;
    protected Object value;

    public SoapPrimitive(String namespace, String name, Object value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return value == null ? null : value.toString();
    }
}
