/*
 * Stand-in for ksoap2's HttpTransportSE (the library is not served here): posts a SOAP 1.1
 * envelope over HttpURLConnection and reads the answer into the envelope.
 */
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.SoapEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {
    protected String url;
    public boolean debug;
    public String requestDump;
    public String responseDump;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        KXmlSerializer writer = new KXmlSerializer();
        writer.setOutput(request, "UTF-8");
        envelope.write(writer);
        if (debug) {
            requestDump = request.toString("UTF-8");
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Both timeouts are fixed at 20 seconds in this stub, while ksoap2 also offers a
        // constructor that takes the timeout.
        connection.setConnectTimeout(20000);
        connection.setReadTimeout(20000);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        connection.setRequestProperty("SOAPAction", soapAction);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request.toByteArray());
        }
        int status = connection.getResponseCode();
        byte[] response;
        try (InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
            response = in == null ? new byte[0] : in.readAllBytes();
        } finally {
            connection.disconnect();
        }
        if (debug) {
            responseDump = new String(response, StandardCharsets.UTF_8);
        }
        if (status != 200 && status != 500) {
            throw new IOException("HTTP request failed, HTTP status: " + status);
        }

        KXmlParser parser = new KXmlParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new ByteArrayInputStream(response), "UTF-8");
        envelope.parse(parser);
    }
}
