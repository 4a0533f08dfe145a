package com.syvitia.util;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.StringReader;

/**
 * Reads one value from a JSON or an XML document.
 */
public class DataInterchangeFormatUtils {

    /**
     * The value of the top-level key of a JSON object, as text. Throws when the text is not a
     * JSON object or has no such key.
     */
    public static String getValueByKeyFromJson(String json, String key) throws JSONException {
        return new JSONObject(json).getString(key);
    }

    /**
     * The text of the first element named key, anywhere in the XML document; "" when there is
     * none.
     */
    public static String getValueByKeyFromXml(String xml, String key) throws IOException, XmlPullParserException {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new StringReader(xml));
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG && key.equals(parser.getName())) {
                return parser.nextText();
            }
            event = parser.next();
        }
        return "";
    }
}
