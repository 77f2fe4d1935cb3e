/*
 * Stand-in for the ksoap2 client library (see org.ksoap2.SoapEnvelope): writes the request body and
 * reads the <xResult> element of the answer.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /**
     * Ignored here, where the body is always written in the .NET style with parameters in the
     * call's default namespace; ksoap2 changes how it writes the body by this flag.
     */
    public boolean dotNet;
    public Object bodyOut;
    public Object bodyIn;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * Returns bodyIn as is, a SoapPrimitive of the result text or null; ksoap2 returns the body's
     * first property and reports faults as SoapFault, while parse here throws a plain IOException.
     */
    public Object getResponse() {
        return bodyIn;
    }

    public String write() {
        SoapObject o = (SoapObject) bodyOut;
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        s.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
        s.append("<").append(o.getName()).append(" xmlns=\"").append(o.getNamespace()).append("\">");
        for (int i = 0; i < o.getPropertyCount(); i++) {
            PropertyInfo p = o.getPropertyInfo(i);
            s.append("<").append(p.getName()).append(">");
            s.append(escape(String.valueOf(p.getValue())));
            s.append("</").append(p.getName()).append(">");
        }
        s.append("</").append(o.getName()).append("></soap:Body></soap:Envelope>");
        return s.toString();
    }

    /**
     * Takes the text of the call's result element; a SOAP fault is thrown as an IOException.
     */
    public void parse(InputStream in) throws IOException {
        Document doc;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            doc = f.newDocumentBuilder().parse(in);
        } catch (Exception e) {
            throw new IOException("Resposta SOAP inválida: " + e.getMessage(), e);
        }
        Node fault = first(doc, "faultstring");
        if (fault != null) throw new IOException(fault.getTextContent());
        String name = ((SoapObject) bodyOut).getName() + "Result";
        Node result = first(doc, name);
        bodyIn = result == null ? null : new SoapPrimitive(result.getTextContent());
    }

    private static Node first(Document doc, String localName) {
        NodeList l = doc.getElementsByTagNameNS("*", localName);
        return l.getLength() > 0 ? l.item(0) : null;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
