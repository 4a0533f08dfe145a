/*
 * Builds a SOAP 1.1 request from a service description and label/contents pairs, then posts it
 * over HTTP and returns the reply as text. The constructors fill the shared request with string
 * properties in order. Call() wraps the request in an envelope, sends it with the stored timeout,
 * and returns either the response or the exception's text.
 */
package tw.com.beltetia.soap;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Caller {
	
	private MySoapService SERVICE;
	private int TIMEOUT;
	/**
	 * The request element that the constructors fill and Call() sends; set_PI can still append
	 * properties to it after construction.
	 */
	private SoapObject REQUEST;

	/**
	 * Uses a 10000 ms transport timeout; the timeout constructors take this value as a parameter
	 * instead.
	 */
	public Caller(MySoapService service, MySoapObject mySoapObject) {
		this.SERVICE = service;
		this.TIMEOUT = 10000;
		this.REQUEST = new SoapObject(SERVICE.get_WSDL_TARGET_NAMESPACE(), SERVICE.get_OPERATION_NAME());
		PropertyInfo pi = new PropertyInfo();
		this.set_PI(pi, mySoapObject.get_Object_Label(), mySoapObject.get_Object_Contents());
	}
	
	/**
	 * An empty list yields a request with no properties. Labels are added in list order, and
	 * duplicate labels are kept as separate properties.
	 */
	public Caller(MySoapService service, ArrayList<MySoapObject> mySoapObjects) {
		this.SERVICE = service;
		this.TIMEOUT = 10000;
		this.REQUEST = new SoapObject(SERVICE.get_WSDL_TARGET_NAMESPACE(), SERVICE.get_OPERATION_NAME());
		PropertyInfo pi = new PropertyInfo();
		for(int i = 0; i < mySoapObjects.size(); i++) {
			this.set_PI(pi, mySoapObjects.get(i).get_Object_Label(), mySoapObjects.get(i).get_Object_Contents());
		}
	}

	public Caller(MySoapService service, MySoapObject mySoapObject, int timeout) {
		this.SERVICE = service;
		this.TIMEOUT = timeout;
		this.REQUEST = new SoapObject(SERVICE.get_WSDL_TARGET_NAMESPACE(), SERVICE.get_OPERATION_NAME());
		PropertyInfo pi = new PropertyInfo();
		this.set_PI(pi, mySoapObject.get_Object_Label(), mySoapObject.get_Object_Contents());
	}
	
	public Caller(MySoapService service, ArrayList<MySoapObject> mySoapObjects, int timeout) {
		this.SERVICE = service;
		this.TIMEOUT = timeout;
		this.REQUEST = new SoapObject(SERVICE.get_WSDL_TARGET_NAMESPACE(), SERVICE.get_OPERATION_NAME());
		PropertyInfo pi = new PropertyInfo();
		for(int i = 0; i < mySoapObjects.size(); i++) {
			this.set_PI(pi, mySoapObjects.get(i).get_Object_Label(), mySoapObjects.get(i).get_Object_Contents());
		}	
	}
	
	/**
	 * Reassigns pi to a new PropertyInfo, so the argument is left untouched and each call appends
	 * its own String-typed property.
	 */
	public void set_PI(PropertyInfo pi, String key, String value) {
		pi = new PropertyInfo();
		pi.setName(key);
		pi.setValue(value);
		pi.setType(String.class);
		REQUEST.addProperty(pi);
	}
	
	public String Call() {
		String result = null;
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// Switches ksoap2 to its .NET-compatible serialization.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(REQUEST);
		Object respObj = null;
		HttpTransportSE androidHttpTransport = new HttpTransportSE(SERVICE.get_SOAP_ADDRESS(),this.TIMEOUT);
		try {
			androidHttpTransport.call(SERVICE.get_SOAP_ACTION(), envelope);
			respObj = envelope.getResponse();
		}  catch (Exception exception) {
			respObj = exception.toString();
		}
		result = respObj.toString();
		return result;
	}
}
