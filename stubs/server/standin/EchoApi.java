// Stand-in for the endpoints that web pages reach through the JS bridge (DT_Post, HttpPost,
// HttpGet) and for uploads (Http.postBytes), where no other stand-in answers: a request that
// carries an "echo" field (query, form or multipart part) is answered with what reached the
// server: its path, query, form fields and uploaded files (multipart split on the boundary,
// with "\n" or "\r\n" line ends). Part of the server stand-in (see StandInServer).
package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

class EchoApi {
    static boolean asked(Map<String, String> query, Map<String, String> form, String type, byte[] body) throws Exception {
        return query.containsKey("echo") || form.containsKey("echo") || multipart(type, body, new JSONObject()).containsKey("echo");
    }

    static JSONObject handle(String path, Map<String, String> query, Map<String, String> form, String type, byte[] body) throws Exception {
        JSONObject files = new JSONObject();
        Map<String, String> fields = new LinkedHashMap<String, String>(form);
        fields.putAll(multipart(type, body, files));
        return new JSONObject().put("path", path).put("query", new JSONObject(query))
                .put("fields", new JSONObject(fields)).put("files", files);
    }

    /** The multipart body's fields by name; parts with a filename go to files as name: {filename, size, text}. */
    static Map<String, String> multipart(String type, byte[] body, JSONObject files) throws Exception {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        if (type == null || !type.startsWith("multipart")) return fields;
        String boundary = "--" + type.replaceAll(".*boundary=", "");
        for (String part : new String(body, "ISO-8859-1").split(Pattern.quote(boundary))) {
            Matcher head = Pattern.compile("\\r?\\n\\r?\\n").matcher(part);
            if (part.startsWith("--") || !head.find()) continue;
            String headers = part.substring(0, head.start());
            byte[] value = part.substring(head.end()).replaceFirst("\\r?\\n$", "").getBytes("ISO-8859-1");
            String name = param(headers, "name"), file = param(headers, "filename");
            if (file == null) {
                fields.put(name, new String(value, "UTF-8"));
            } else {
                files.put(name, new JSONObject().put("filename", file).put("size", value.length).put("text", new String(value, "UTF-8")));
            }
        }
        return fields;
    }

    private static String param(String headers, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }
}
