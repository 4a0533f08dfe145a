/*
 * Stand-in for ksoap2's org.ksoap2.serialization.SoapObject (the SOAP library is not served as a
 * jar): a SOAP element with its namespace, name and parameters, in the order added. Only what the
 * code here uses.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    protected final String namespace;
    protected final String name;
    protected final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(PropertyInfo propertyInfo) {
        properties.add(propertyInfo);
        return this;
    }
}
