/*
 * Stand-in for ksoap2's org.ksoap2.transport.HttpTransportSE (the SOAP library is not served as a
 * jar): POSTs the envelope as SOAP 1.1 XML to the service address and reads the answer into the
 * envelope. The address goes through the SDK's HTTPClientImpl.serverURL, so with sdk.server set the
 * call reaches the stand-in server. Only what the code here uses.
 */
package org.ksoap2.transport;

import android.util.Xml;

import com.syvitia.sdk.service.network.http.HTTPClientImpl;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {

    private final String url;
    private final int timeout;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        XmlSerializer writer = Xml.newSerializer();
        writer.setOutput(request, "UTF-8");
        writer.startDocument("UTF-8", null);
        envelope.write(writer);
        writer.endDocument();
        writer.flush();
        byte[] body = request.toByteArray();

        URL target = new URL(url);
        URL address = HTTPClientImpl.serverURL(target);
        HttpURLConnection connection = (HttpURLConnection) address.openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("SOAPAction", soapAction);
            if (address != target) {
                connection.setRequestProperty("X-Forwarded-Host", target.getAuthority());
            }
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            // A fault comes with status 500 and is read like any answer; other errors carry no envelope.
            if (in == null || (status >= 300 && status != 500)) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                parser.setInput(in, null);
                envelope.parse(parser);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
