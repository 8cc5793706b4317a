/*
 * Opens an XML file from the app's assets and returns the text of the element whose name equals
 * param. It returns null if the file can't be opened or no such element exists. Parse and read
 * errors are printed, not thrown.
 */
package com.nordevik.tools;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HYGameXmlTools {

	public static String readXmlMsg(Context context, String xmlname, String param) {
		InputStream inputStream = null;
		String reStr = null;
		try {
			inputStream = context.getAssets().open(xmlname);
			XmlPullParser xmlPullParser = Xml.newPullParser();
			xmlPullParser.setInput(inputStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// Scanning goes on after a match, so when the tag repeats, the last one's text
					// wins. If nextText throws, the value found before the error is returned.
					if (xmlPullParser.getName().equals(param)) {
						reStr = xmlPullParser.nextText();
					}
					break;
				default:
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return reStr;
	}

}
