/*
 * Stand-in for ksoap2's org.ksoap2.serialization.PropertyInfo (the SOAP library is not served as a
 * jar): one named, typed parameter of a SOAP request. Only what the code here uses.
 */
package org.ksoap2.serialization;

public class PropertyInfo {

    public String name;
    public Object value;
    public Object type;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setType(Object type) {
        this.type = type;
    }
}
