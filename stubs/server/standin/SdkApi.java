// Account server stand-in: the SDK API (POST */sdkapi.php with op and data, as Sdk.req_Now
// sends, or the same in a GET query), answering {"value":{"data":{...}}} from the in-memory
// Store. Billing: pay records the order and answers unpaid until a test marks it paid.
package standin;

import org.json.JSONObject;

class SdkApi {
    static JSONObject handle(Store store, String op, String data) throws Exception {
        JSONObject req = new JSONObject(data == null ? "{}" : data);
        return new JSONObject().put("value", new JSONObject().put("data", answer(store, op, req)));
    }

    private static JSONObject answer(Store store, String op, JSONObject req) throws Exception {
        String phone = req.optString("telnum");
        switch (op) {
            case "user_login": {
                Store.Account account = store.byName(req.optString("user"));
                if (account != null && account.pass.equals(req.optString("pass"))) return login(store, account);
                return rst(false);
            }
            case "user_regist": {
                if (store.byName(req.optString("user")) != null) return rst(false).put("code", "4");
                return login(store, store.create(req.optString("user"), req.optString("pass")));
            }
            case "get_verify_code": {
                if (!phone.matches("\\d{11}")) return new JSONObject().put("code", 1);
                int bang = store.byPhone(phone) == null ? 0 : 1;
                int left = store.codeSecondsLeft(phone);
                if (left > 0) return new JSONObject().put("code", 2).put("time", left).put("bang", bang);
                store.sendCode(phone);
                return new JSONObject().put("code", 3).put("bang", bang);
            }
            case "quick_login": {
                Store.Account account = store.byPhone(phone);
                if (account != null && store.useCode(phone, req.optString("code"))) return login(store, account);
                return rst(false);
            }
            case "quick_regist": {
                if (store.byPhone(phone) != null) return rst(false).put("msg", "手机号已绑定");
                if (!store.useCode(phone, req.optString("code"))) return rst(false).put("msg", "验证码错误");
                return login(store, phoneAccount(store, phone));
            }
            case "quick_unbund": {
                Store.Account old = store.byPhone(phone);
                if (!store.useCode(phone, req.optString("code"))) return rst(false).put("msg", "验证码错误");
                if (old != null) old.phone = "";
                return login(store, phoneAccount(store, phone));
            }
            case "user_fcminfo": {
                Store.Account account = store.byId(req.optString("userid"));
                String idcard = account == null ? "" : account.idcard;
                return new JSONObject().put("realname", account == null ? "" : account.realname)
                        .put("idcard", idcard).put("age", Store.age(idcard));
            }
            case "set_user_fcminfo": {
                Store.Account account = store.byId(req.optString("userid"));
                if (account == null || req.optString("realname").isEmpty() || req.optString("idcard").isEmpty()) {
                    return new JSONObject().put("code", 1);
                }
                account.realname = req.optString("realname");
                account.idcard = req.optString("idcard");
                return new JSONObject().put("code", 0);
            }
            case "modify_user_password": {
                Store.Account account = store.byId(req.optString("userid"));
                if (account == null || !account.pass.equals(req.optString("oldpass"))) {
                    return new JSONObject().put("code", 1).put("msg", "原密码错误");
                }
                account.pass = req.optString("newpass");
                return new JSONObject().put("code", 0).put("msg", "修改成功");
            }
            case "pay": {
                Store.Order order = store.order(req.optString("order"), req.optInt("price"), req.optString("name"),
                        req.optString("desc"), req.optString("userid"));
                return rst(order.paid).put("order", order.order);
            }
            default:
                return rst(false).put("msg", "unknown op " + op);
        }
    }

    private static Store.Account phoneAccount(Store store, String phone) {
        Store.Account account = store.create(phone + "_" + (store.accounts.size() + 1), "");
        account.phone = phone;
        return account;
    }

    private static JSONObject rst(boolean rst) throws Exception {
        return new JSONObject().put("rst", rst);
    }

    private static JSONObject login(Store store, Store.Account account) throws Exception {
        store.login(account);
        return rst(true).put("userid", account.userid).put("user", account.user)
                .put("token", account.token).put("uid", account.uid).put("nick", account.nick);
    }
}
