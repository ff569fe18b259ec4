package com.games.gp.sdks.account;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * The texts of localize.xml, kept in memory for the whole process. The file has the form of an
 * Android string resource file:
 * <pre>
 * &lt;resources&gt;
 *     &lt;string name="lab_cancel"&gt;Cancel&lt;/string&gt;
 * &lt;/resources&gt;
 * </pre>
 * Res.getString loads it once through getInstance(Context, InputStream) and then reads it through
 * getInstance(Context).
 */
public class LocalizeUtil {

	private static final String TAG_STRING = "string";
	private static final String ATTR_NAME = "name";

	/**
	 * Swapped whole by the loading getInstance; code still holding an older instance keeps that
	 * instance's texts.
	 */
	private static LocalizeUtil instance = null;

	private final HashMap<String, String> values = new HashMap<String, String>();

	private LocalizeUtil() {
		super();
	}

	/**
	 * The loaded texts, or null while localize.xml has not been loaded yet. The context is not
	 * used: the texts do not depend on it.
	 */
	public static synchronized LocalizeUtil getInstance(Context _ctx) {
		return instance;
	}

	/**
	 * Parses the given localize.xml stream and keeps the result as the shared instance, replacing
	 * any earlier one. The stream is read to its end but not closed; the caller closes it.
	 */
	public static synchronized LocalizeUtil getInstance(Context _ctx, InputStream _is) throws XmlPullParserException, IOException {
		// The new instance is filled before it is published, so a parse error leaves the earlier
		// texts in place.
		LocalizeUtil lu = new LocalizeUtil();
		lu.parse(_is);
		instance = lu;
		return instance;
	}

	/**
	 * The text stored under the key, or null when the file has no such key.
	 */
	public String getValueByKey(String _key) {
		return values.get(_key);
	}

	/**
	 * Reads every string element: its name attribute is the key and its text the value. A later
	 * element with the same name replaces an earlier one. Elements without a name are skipped.
	 */
	private void parse(InputStream _is) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(_is, "UTF-8");
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			// Only string elements count; the root and any other tags are passed over.
			if (event == XmlPullParser.START_TAG && TAG_STRING.equals(parser.getName())) {
				String name = parser.getAttributeValue(null, ATTR_NAME);
				// nextText reads up to the matching end tag, so an empty element gives "".
				String text = parser.nextText();
				if (name != null) {
					values.put(name, text);
				}
			}
			// After nextText the parser stands on the end tag, so next() moves past it without
			// skipping a sibling.
			event = parser.next();
		}
	}
}
