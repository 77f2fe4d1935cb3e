/*
 * Stand-in for the ksoap2 client library (see org.ksoap2.SoapEnvelope): the element of a call, with
 * its parameters in order.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    private final String namespace;
    private final String name;
    private final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(PropertyInfo propertyInfo) {
        properties.add(propertyInfo);
        return this;
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public Object getProperty(int index) {
        return properties.get(index).getValue();
    }

    PropertyInfo getPropertyInfo(int index) {
        return properties.get(index);
    }

    /** An object built here carries no attributes. */
    public int getAttributeCount() {
        return 0;
    }

    /**
     * Always throws here, because the stub never holds attributes; ksoap2's SoapObject instead
     * returns the value of the attribute stored at that index.
     */
    public Object getAttribute(int index) {
        throw new IndexOutOfBoundsException("no attribute " + index);
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder(name + "{");
        for (PropertyInfo p : properties) s.append(p.getName()).append("=").append(p.getValue()).append("; ");
        return s.append("}").toString();
    }
}
