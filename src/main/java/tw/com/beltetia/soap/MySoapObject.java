/*
 * Holds one label and its text; Caller adds it to a request as a string property named by the
 * label.
 */
package tw.com.beltetia.soap;

public class MySoapObject {
	
	private String Object_Label;
	private String Object_Contents;
		
	public MySoapObject(String object_Label, String object_Contents) {
		super();
		Object_Label = object_Label;
		Object_Contents = object_Contents;
	}
	
	public String get_Object_Label() {
		return this.Object_Label;
	}
	
	public String get_Object_Contents() {
		return this.Object_Contents;
	}

}
