// Stand-in server's in-memory data: accounts, verification codes (SMS printed, not sent) and
// phone bindings. Part of the account server stand-in (see StandInServer).
package standin;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {
    static final long CODE_MILLIS = 180 * 1000;
    private final SecureRandom random = new SecureRandom();
    private int nextId = 10001;
    final List<Account> accounts = new ArrayList<Account>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, Long> codeExpiry = new HashMap<String, Long>();
    private final Map<String, String> sms = new HashMap<String, String>();

    public static class Account {
        public int userid;
        public String uid, user, pass, token = "", phone = "", realname = "", idcard = "";
        public String nick = "";
    }

    public synchronized Account create(String user, String pass) {
        Account account = new Account();
        account.userid = nextId++;
        account.uid = UUID.randomUUID().toString().replace("-", "");
        account.user = user;
        account.pass = pass;
        accounts.add(account);
        return account;
    }

    public synchronized Account byName(String user) {
        for (Account account : accounts) {
            if (account.user.equals(user)) return account;
        }
        return null;
    }

    public synchronized Account byId(String userid) {
        for (Account account : accounts) {
            if (String.valueOf(account.userid).equals(userid)) return account;
        }
        return null;
    }

    public synchronized Account byPhone(String phone) {
        for (Account account : accounts) {
            if (!phone.isEmpty() && account.phone.equals(phone)) return account;
        }
        return null;
    }

    /** Token made at login. */
    public synchronized String login(Account account) {
        account.token = UUID.randomUUID().toString().replace("-", "");
        return account.token;
    }

    /** Seconds the phone's code is still valid, 0 when it has none. */
    public synchronized int codeSecondsLeft(String phone) {
        Long expiry = codeExpiry.get(phone);
        long left = expiry == null ? 0 : expiry - System.currentTimeMillis();
        return left > 0 ? (int) ((left + 999) / 1000) : 0;
    }

    /** Issues a random 6-digit code; SMS can't be sent here, so it prints the SMS it would send. */
    public synchronized String sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        codeExpiry.put(phone, System.currentTimeMillis() + CODE_MILLIS);
        String text = "【飓风网络】您的验证码是" + code + "，3分钟内有效。";
        sms.put(phone, text);
        System.out.println("SMS to " + phone + ": " + text);
        return code;
    }

    /** A right, still valid code is used up. */
    public synchronized boolean useCode(String phone, String code) {
        if (codeSecondsLeft(phone) == 0 || code == null || !code.equals(codes.get(phone))) return false;
        codes.remove(phone);
        codeExpiry.remove(phone);
        return true;
    }

    public synchronized String lastCode(String phone) {
        String text = sms.get(phone);
        return text == null ? null : text.replaceAll("\\D*(\\d{6}).*", "$1");
    }

    public synchronized String lastSms(String phone) {
        return sms.get(phone);
    }

    static int age(String idcard) {
        if (idcard.length() != 18) return 0;
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - Integer.parseInt(idcard.substring(6, 10));
        int birthday = Integer.parseInt(idcard.substring(10, 14));
        return (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH) < birthday ? age - 1 : age;
    }
}
