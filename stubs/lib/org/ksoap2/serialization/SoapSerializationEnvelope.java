/*
 * Stand-in for ksoap2's SoapSerializationEnvelope (the library is not served here).
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The result element of the last answer, or null when it had none. */
    public Object getResponse() {
        return bodyIn;
    }
}
