/*
 * Stand-in for the ksoap2 client library, which no registry here serves: only the members the app
 * calls. SOAP 1.1 envelopes in the .NET style, posted over HttpURLConnection.
 */
package org.ksoap2;

public abstract class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
