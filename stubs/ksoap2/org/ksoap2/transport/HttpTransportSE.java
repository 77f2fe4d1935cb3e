/*
 * Stand-in for the ksoap2 client library (see org.ksoap2.SoapEnvelope): posts the envelope with
 * HttpURLConnection, which honours the JVM's http.proxyHost and http.proxyPort.
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpTransportSE {
    private final String url;
    /**
     * The debug flag is never read in this stub, whereas in ksoap2, setting it makes the transport
     * keep the request and response text in requestDump and responseDump, which this stub lacks.
     */
    public boolean debug;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        SoapSerializationEnvelope e = (SoapSerializationEnvelope) envelope;
        byte[] body = e.write().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            con.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            try (OutputStream out = con.getOutputStream()) {
                out.write(body);
            }
            int code = con.getResponseCode();
            InputStream in = code >= 400 ? con.getErrorStream() : con.getInputStream();
            if (in == null) throw new IOException("HTTP " + code);
            try {
                e.parse(in);
            } finally {
                in.close();
            }
            if (code >= 400) throw new IOException("HTTP " + code);
        } finally {
            con.disconnect();
        }
    }
}
