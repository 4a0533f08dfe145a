/*
 * Holds the four strings Caller needs to reach one SOAP operation: the action sent with each call,
 * the operation name and namespace of the request element, and the endpoint address it posts to.
 */
package tw.com.beltetia.soap;

public class MySoapService {

	private String SOAP_ACTION;
	private String OPERATION_NAME;
	private String WSDL_TARGET_NAMESPACE;
	private String SOAP_ADDRESS;
	
	public MySoapService(String sOAP_ACTION, String oPERATION_NAME,
			String wSDL_TARGET_NAMESPACE, String sOAP_ADDRESS) {
		super();
		SOAP_ACTION = sOAP_ACTION;
		OPERATION_NAME = oPERATION_NAME;
		WSDL_TARGET_NAMESPACE = wSDL_TARGET_NAMESPACE;
		SOAP_ADDRESS = sOAP_ADDRESS;
	}
	
	public String get_SOAP_ACTION() {
		return this.SOAP_ACTION;
	}
	
	public String get_OPERATION_NAME() {
		return this.OPERATION_NAME;
	}
	
	public String get_WSDL_TARGET_NAMESPACE() {
		return this.WSDL_TARGET_NAMESPACE;
	}
	
	public String get_SOAP_ADDRESS() {
		return this.SOAP_ADDRESS;
	}
}
