/*
 * Two helpers for XmlPullParser input: one reads an element's text, the other looks up an
 * attribute regardless of case.
 */
package com.mivorio.dev86290.app230693;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlUtils {

	public static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
		String result = parser.nextText();
		// After nextText, the parser is moved on with nextTag unless it already sits on an end
		// tag.
		if (parser.getEventType() != XmlPullParser.END_TAG) {
			parser.nextTag();
		}
		return result;
	}

    public static String getAttributeValueIgnoreCase(XmlPullParser parser, String attributeName) {
        String result = "";
        // A null or empty name, or no match, yields an empty string. The first match wins, so
        // asking for HREF finds an attribute named href.
        if (attributeName != null && !"".equals(attributeName)) {
            int count = parser.getAttributeCount();
            for (int x = 0; x < count; x++) {
                if (attributeName.equalsIgnoreCase(parser.getAttributeName(x))) {
                    result = parser.getAttributeValue(x);
                    break;
                }
            }
        }
        return result;
    }

}
