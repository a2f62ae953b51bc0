/*
 * Fills an object from XML by pull parsing. The pomp element's application and version attributes
 * go into same-named fields. Each other element's text goes into the String field named like the
 * element. Fields are matched by reflection, and unmatched names are skipped.
 */
package com.ralbevex.android.parse;

import java.io.InputStream;
import java.lang.reflect.Field;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

// The reverse of XmlTool.objectToXml: fills the String fields of a new cls instance (type is not used).
public class MerchantXmlParseService {
    public Object getByParseXml(InputStream in, Class<?> cls, int type) throws Exception {
        // cls needs an accessible no-argument constructor, or newInstance throws.
        Object object = cls.newInstance();
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(in, "UTF-8");
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            if ("pomp".equals(parser.getName())) {
                set(object, "application", parser.getAttributeValue(null, "application"));
                set(object, "version", parser.getAttributeValue(null, "version"));
            } else {
                set(object, parser.getName(), parser.nextText());
            }
        }
        return object;
    }

    private void set(Object object, String name, String value) throws IllegalAccessException {
        for (Field field : object.getClass().getDeclaredFields()) {
            // Only fields declared by the object's own class are seen, not inherited ones. A
            // same-named field that is not a String is skipped.
            if (field.getName().equals(name) && field.getType() == String.class) {
                field.setAccessible(true);
                field.set(object, value);
            }
        }
    }
}
