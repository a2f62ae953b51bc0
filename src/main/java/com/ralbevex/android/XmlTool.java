/*
 * Converts merchant objects to and from XML: objectToXml reflects over the declared fields of the
 * object's runtime class and writes them under a "pomp" root, while xmlToObject hands parsing to
 * MerchantXmlParseService. Both catch every exception, and then return an empty string or null.
 */
package com.ralbevex.android;

import android.util.Log;

import com.ralbevex.android.objects.MerchantObject;
import com.ralbevex.android.parse.MerchantXmlParseService;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.lang.reflect.Field;

import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class XmlTool {
	public static String objectToXml(MerchantObject object) {
		String xml = "";
		StringWriter writer = new StringWriter();
		try {
			XmlPullParserFactory fac = XmlPullParserFactory.newInstance();
			XmlSerializer ser = fac.newSerializer();
			ser.setOutput(writer);
			ser.startDocument("UTF-8", false);
			Class<? extends MerchantObject> cls = object.getClass();
			// getDeclaredFields covers only fields declared on the runtime class itself, not
			// inherited ones.
			Field[] objFields = cls.getDeclaredFields();
			ser.startTag("", "pomp");

			// set application,version
			Field appField = cls.getDeclaredField("application");
			// A missing application field throws NoSuchFieldException to the outer catch, which
			// makes the whole result empty, whereas a missing version field is only logged.
			appField.setAccessible(true);
			ser.attribute(null, "application", String.valueOf(appField.get(object)));
			try {
				Field verField = cls.getDeclaredField("version");
				verField.setAccessible(true);
				ser.attribute(null, "version", String.valueOf(verField.get(object)));
			} catch (NoSuchFieldException e) {
				Log.i("XmlTool","no such version field");
			}

			for (Field field : objFields) {
				field.setAccessible(true);
				String name = field.getName();
				if (name.equals("application") || name.equals("version")) {
					continue;
				}
				Object obj = field.get(object);
				// Null fields are left out; each other field is written as CDATA text inside an
				// element named after the field.
				if (obj != null) {
					String value = String.valueOf(obj);
					ser.startTag("", name);
					ser.cdsect(value);
					ser.endTag("", name);
				}
			}

			ser.endTag("", "pomp");
			ser.endDocument();
		} catch (Exception e) {
			e.printStackTrace();
			return xml;
		}
		xml = writer.toString();
		return xml;
	}

	public static Object xmlToObject(String xml, Class<?> cls, int type) {
		Object object = null;
		try {
			if (xml != null) {
				// getBytes uses the platform default charset.
				byte[] xmlByte = xml.getBytes();
				ByteArrayInputStream bais = new ByteArrayInputStream(xmlByte);
				MerchantXmlParseService service = new MerchantXmlParseService();
				object = service.getByParseXml(bais, cls, type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}
}
