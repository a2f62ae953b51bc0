// Stand-in for the community ("DT") API at */index.php: file uploads (Http.postBytes' multipart
// body with action=upload, user_id, token and the part "bytes", or a raw body with those fields
// in the query, as Http.postFile sends), checked against the Store's login tokens; and the
// signed requests of JavaScript.DT_Post (dynamic_public stores a post). Files and posts are kept
// in memory, and a stored file is served again at its key URL.
package standin;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class DtApi {
    /** The platform secret JavaScript.DT_Post signs with. */
    static final String SECRET = "YOUR_PLAT_SECRET";
    private final Store store;
    public final Map<String, byte[]> files = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
    public final List<JSONObject> posts = Collections.synchronizedList(new ArrayList<JSONObject>());

    DtApi(Store store) {
        this.store = store;
    }

    JSONObject handle(Map<String, String> query, String type, byte[] body) throws Exception {
        if (type != null && type.startsWith("multipart")) {
            Map<String, byte[]> parts = multipart(type, body);
            Map<String, String> fields = new LinkedHashMap<String, String>();
            for (Map.Entry<String, byte[]> part : parts.entrySet()) {
                fields.put(part.getKey(), new String(part.getValue(), StandardCharsets.UTF_8));
            }
            if ("upload".equals(fields.get("action"))) return upload(fields, parts.get("bytes"));
        } else if ("upload".equals(query.get("action"))) {
            return upload(query, body);
        }
        String action = query.get("action");
        String key = md5(SECRET);
        if (!key.equals(query.get("plat_key")) || !md5(SECRET + action + query.get("time") + key).equals(query.get("sign"))) {
            return error(2, "签名错误");
        }
        if ("dynamic_public".equals(action)) return publish(form(new String(body, StandardCharsets.UTF_8)));
        return error(5, "unknown action " + action);
    }

    private synchronized JSONObject upload(Map<String, String> fields, byte[] bytes) throws Exception {
        Store.Account account = store.byId(fields.get("user_id"));
        if (account == null || account.token.isEmpty() || !account.token.equals(fields.get("token"))) {
            return error(1, "token 无效");
        }
        if (bytes == null) return error(4, "没有文件");
        String key = "https://dtapi.gamesdk.example/files/" + (files.size() + 1);
        files.put(key, bytes);
        return new JSONObject().put("errno", 0).put("key", key);
    }

    /** A stored file, by the path of its key URL. */
    synchronized byte[] file(String path) {
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            if (file.getKey().endsWith(path)) return file.getValue();
        }
        return null;
    }

    private JSONObject publish(Map<String, String> form) throws Exception {
        if (store.byId(form.get("user_id")) == null) return error(1, "用户不存在");
        String text = form.get("dynamic");
        if (text == null || text.trim().isEmpty()) return error(3, "发布内容不能为空");
        JSONArray attachment;
        try {
            attachment = new JSONArray(form.get("attachment"));
        } catch (Exception e) {
            return error(4, "附件错误");
        }
        posts.add(new JSONObject().put("user_id", form.get("user_id")).put("account", form.get("account"))
                .put("text", text).put("attachment", attachment));
        return new JSONObject().put("errno", 0).put("message", "发布成功");
    }

    /** Multipart parts by name; parts end at a line break before the boundary ("\n" or "\r\n"). */
    static Map<String, byte[]> multipart(String type, byte[] body) {
        String delimiter = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
        int at = text.indexOf(delimiter);
        while (at >= 0 && !text.startsWith("--", at + delimiter.length())) {
            int start = text.indexOf('\n', at) + 1;
            int end = text.indexOf("\n" + delimiter, start);
            if (start == 0 || end < 0) break;
            String part = text.substring(start, end);
            Matcher blank = Pattern.compile("\r?\n\r?\n").matcher(part);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (blank.find() && name.find() && name.start() < blank.start()) {
                String value = part.substring(blank.end());
                if (value.endsWith("\r")) value = value.substring(0, value.length() - 1);
                parts.put(name.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
            }
            at = end + 1;
        }
        return parts;
    }

    /** Form fields as a PHP server reads them: split at & and the first =, then decoded where the text decodes. */
    static Map<String, String> form(String body) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
        }
        return map;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    private static JSONObject error(int errno, String message) throws Exception {
        return new JSONObject().put("errno", errno).put("message", message);
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
