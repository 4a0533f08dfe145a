/*
 * Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope (the SOAP library is not
 * served as a jar): writes the request SoapObject as the body (with dotNet, the parameters take the
 * operation's namespace and no xsi:type, as .NET services expect) and reads the answer: the first
 * child of the response element, or a SOAP fault. Only what the code here uses.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public boolean dotNet;

    private Object bodyOut;
    private Object response;
    private String fault;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        this.bodyOut = soapObject;
    }

    /**
     * The text of the first child of the answer's response element; throws the SOAP fault the
     * server answered with.
     */
    public Object getResponse() throws IOException {
        if (fault != null) {
            throw new IOException("SOAP fault: " + fault);
        }
        return response;
    }

    @Override
    protected void writeBody(XmlSerializer writer) throws IOException {
        SoapObject request = (SoapObject) bodyOut;
        if (dotNet) {
            writer.setPrefix("", request.namespace);
        } else {
            writer.setPrefix("n0", request.namespace);
        }
        writer.startTag(request.namespace, request.name);
        String propertyNamespace = dotNet ? request.namespace : "";
        for (PropertyInfo property : request.properties) {
            writer.startTag(propertyNamespace, property.name);
            if (property.value == null) {
                writer.attribute(XSI, "nil", "true");
            } else {
                if (!dotNet && property.type != null) {
                    writer.attribute(XSI, "type", "d:" + xsdType(property.type));
                }
                writer.text(String.valueOf(property.value));
            }
            writer.endTag(propertyNamespace, property.name);
        }
        writer.endTag(request.namespace, request.name);
    }

    private static String xsdType(Object type) {
        if (type == Integer.class) {
            return "int";
        } else if (type == Long.class) {
            return "long";
        } else if (type == Boolean.class) {
            return "boolean";
        }
        return "string";
    }

    @Override
    protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        response = null;
        fault = null;
        if (parser.nextTag() != XmlPullParser.START_TAG) {
            return;
        }
        if ("Fault".equals(parser.getName()) && ENV.equals(parser.getNamespace())) {
            fault = "";
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                if ("faultstring".equals(parser.getName())) {
                    fault = parser.nextText();
                } else {
                    skip(parser);
                }
            }
            return;
        }
        // The response element; its first child holds the result.
        if (parser.nextTag() == XmlPullParser.START_TAG) {
            response = parser.nextText();
        }
    }
}
