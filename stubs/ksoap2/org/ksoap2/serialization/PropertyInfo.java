/*
 * Stand-in for the ksoap2 client library (see org.ksoap2.SoapEnvelope): a named request parameter.
 */
package org.ksoap2.serialization;

public class PropertyInfo {
    private String name;
    private Object value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /** Every value is written as text (xsd:string), the only type the app sends. */
    public void setType(Object type) {
    }
}
