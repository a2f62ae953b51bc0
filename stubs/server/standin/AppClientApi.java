// Stand-in for the game's app-client API (POST */appclient/entrance.php?c=User&a=getUserInfo, as
// demo.MainActivity.encryptionPost sends): it decrypts the request with demo.AESUtils, checks the
// token against the account server's user in the shared Store and answers the user's info
// encrypted the same way.
package standin;

import com.pelvevo.sdk.utils.Md5;

import demo.AESUtils;

import org.json.JSONObject;

class AppClientApi {
    static JSONObject handle(Store store, String c, String a, String body) throws Exception {
        if (!"User".equals(c) || !"getUserInfo".equals(a)) return fail("unknown call " + c + "." + a);
        JSONObject req = new JSONObject(body);
        String userid = StandInServer.parse(AESUtils.decryptParam(req.optString("data"))).get("user_id");
        Store.Account account = store.byId(userid);
        if (account == null || account.token.isEmpty() || !account.token.equals(req.optString("token"))) return fail("token invalid");
        String param = "nick=" + account.nick + "&idcard=" + account.idcard + "&account=" + account.user;
        return new JSONObject().put("code", 0).put("is_encryption", "1")
                .put("data", AESUtils.encryptParam(param + "&sign=" + Md5.exec(param + account.token)))
                .put("token", account.token);
    }

    private static JSONObject fail(String msg) throws Exception {
        return new JSONObject().put("code", 1).put("msg", msg);
    }
}
