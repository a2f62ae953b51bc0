// Account server stand-in: the `action=` API that JavaScript.JsonPar signs (POST */sdkapi.php with
// action, stime, user_id, token, package, sign), answering from the in-memory Store; and the photo
// host that get_user_info names, serving a small PNG generated per user.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONObject;

class ActionApi {
    static final String PHOTO_HOST = "https://img.portal.example";

    static JSONObject handle(Store store, Map<String, String> form) throws Exception {
        String action = form.get("action"), userId = form.get("user_id"), token = form.get("token");
        String sign = DtApi.md5(action + form.get("stime") + form.get("package") + userId + token);
        Store.Account account = store.byId(userId);
        if (!sign.equals(form.get("sign"))) return reply(-1, "签名错误");
        if (account == null || account.token.isEmpty() || !account.token.equals(token)) return reply(-1, "登录已失效");
        String mod = form.get("mod");
        switch (action) {
            case "check_phone_bind":
                return new JSONObject().put("code", account.phone.isEmpty() ? 0 : 1);
            case "get_user_info":
                return new JSONObject().put("account", account.user).put("vipLevel", String.valueOf(account.vipLevel))
                        .put("nick", account.nick.isEmpty() ? account.user : account.nick)
                        .put("photo", PHOTO_HOST + "/avatar/" + account.userid + ".png").put("userid", String.valueOf(account.userid));
            case "send_phone_code": {
                String phone = "rel".equals(mod) ? account.phone : form.get("tel");
                if ("bin".equals(mod)) {
                    if (phone == null || !phone.matches("\\d{11}")) return reply(1, "手机号格式错误");
                    if (store.byPhone(phone) != null) return reply(2, "该手机号已绑定其他账号");
                    account.newPhone = phone;
                } else if (!"rel".equals(mod)) {
                    return reply(-1, "unknown mod " + mod);
                } else if (phone.isEmpty()) {
                    return reply(3, "未绑定手机");
                }
                int left = store.codeSecondsLeft(phone);
                if (left > 0) return reply(4, "请" + left + "秒后再试");
                store.sendCode(phone);
                return reply(0, "验证码已发送");
            }
            case "verify_phone_code": {
                String code = form.get("code");
                if ("bin".equals(mod) && !account.newPhone.isEmpty() && store.byPhone(account.newPhone) == null
                        && store.useCode(account.newPhone, code)) {
                    account.phone = account.newPhone;
                    account.newPhone = "";
                    return reply(0, "绑定成功");
                }
                if ("rel".equals(mod) && !account.phone.isEmpty() && store.useCode(account.phone, code)) {
                    account.phone = "";
                    return reply(0, "解绑成功");
                }
                return reply(1, "验证码错误");
            }
            default:
                return reply(-1, "unknown action " + action);
        }
    }

    private static JSONObject reply(int code, String info) throws Exception {
        return new JSONObject().put("code", code).put("info", info);
    }

    /** A 16x16 PNG of one colour taken from the user id. */
    static byte[] photo(int userid) throws Exception {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 16; y++) {
            raw.write(0);
            for (int x = 0; x < 16; x++) {
                raw.write(new byte[] {(byte) (userid * 37), (byte) (userid * 91), (byte) (userid * 53)});
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        DeflaterOutputStream deflate = new DeflaterOutputStream(idat);
        deflate.write(raw.toByteArray());
        deflate.close();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[] {0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws Exception {
        DataOutputStream out = new DataOutputStream(png);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        out.writeInt(data.length);
        out.writeBytes(type);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
