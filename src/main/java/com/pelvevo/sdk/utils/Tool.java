/*
 * Static helpers for reading nested fields by reflection, an encrypted JSON settings file,
 * 18-digit resident ID numbers, video previews and whole-file reads. Settings are read by
 * decrypting the file with RSAUtils and parsing the JSON. SaveSetting reads the file, merges the
 * given keys and writes it back encrypted. ReadFileSetting and WriteFileSetting share one lock
 * object, so a read and a file write never overlap. The file name comes from the static setting
 * field, which must be set before any settings call.
 */
package com.pelvevo.sdk.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.pelvevo.sdk.Sdk;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Tool {
    /**
     * Names the settings file under the jvfeng/sdk folder; for example, the value 3 reads and
     * writes .../jvfeng/sdk/3.
     */
    public static int setting;

    // 通过反射逐级获取成员属性，返回最后一个字段的字符串值
    public static String ClassString(Object object,String[] list) throws NoSuchFieldException, IllegalAccessException {
        int index = 0;
        for (; index < (list.length - 1); index++)
            object = getDeclaredField(object,list[index]);
        Field field = object.getClass().getDeclaredField(list[index]);
        field.setAccessible(true);
        return (String)field.get(object);
    }

    /**
     * A null value reached partway along the path makes getClass throw NullPointerException here.
     */
    private static Object getDeclaredField(Object object, String name) throws NoSuchFieldException, IllegalAccessException {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /**
     * 通过反射逐级获取成员属性，返回最后一个字段的float值。
     *
     * @param object 起始对象
     * @param list 字段名路径
     * @return 最后一个字段的值
     * @throws NoSuchFieldException 没有需要的属性时抛出
     * @throws IllegalAccessException
     */
    public static float ClassFloat(Object object,String[] list) throws NoSuchFieldException, IllegalAccessException {
        // Uses the same traversal as ClassString, but getFloat also accepts byte, short, char, int
        // and long fields by widening them to float.
        int index = 0;
        for (; index < (list.length - 1); index++)
            object = getDeclaredField(object,list[index]);
        Field field = object.getClass().getDeclaredField(list[index]);
        field.setAccessible(true);
        return field.getFloat(object);
    }


    /**
     * Lock shared by ReadFileSetting and WriteFileSetting.
     */
    private static Object readFileSynKey = new Object();
    public static boolean SaveSetting(Map<String, String> setting) {
        // An empty string comes back when the file is missing or cannot be decrypted. That makes
        // the JSONObject constructor throw, which sends control to the fresh-object branch below.
        String read = ReadFileSetting();

        try {
            JSONObject obj = new JSONObject(read);
            // Values from the map overwrite keys of the same name, and other stored keys are kept.
            for (String key : setting.keySet()) {
                obj.put(key, setting.get(key));
            }
            return WriteFileSetting(obj.toString());
        } catch (JSONException e) {
            Log.i(e + "");
            // Rebuilds the file from only the given map, so unreadable earlier contents are
            // dropped.
            try {
                JSONObject obj = new JSONObject();
                for (String key : setting.keySet()) {
                    obj.put(key, setting.get(key));
                }
                return WriteFileSetting(obj.toString());
            } catch (JSONException e1) {
                ;
            }
        }

        // Reached only when building the fresh JSON object also fails.
        return false;
    }

    /**
     * Fills the caller's map in place and returns that same map, so the map's values act as
     * defaults. A key is replaced only when the stored JSON has it with a non-empty value, and a
     * missing file leaves every default unchanged. If a JSONException occurs, keys updated before
     * it keep their new values.
     */
    public static Map<String, String> ReadSetting(Map<String, String> setting) {
        String read = ReadFileSetting();
        try {
            JSONObject obj = new JSONObject(read);
            for (String key : setting.keySet()) {
                if (!obj.has(key)) {
                    continue;
                }

                String value = obj.getString(key);
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                setting.put(key, value);
            }
        } catch (JSONException e) {
            Log.e(e);
            return setting;
        }
        return setting;
    }

    /**
     * Reads the raw bytes in 1 KB chunks and decodes each chunk with the platform charset. It
     * returns the decrypted text, or an empty string when the file can't be read or decrypted.
     */
    private static String ReadFileSetting() {
        synchronized (readFileSynKey) {
            StringBuffer buf = new StringBuffer();
            FileInputStream fin;
            try {
                String filePath = Sdk.myApplication.getExternalFilesDir(null) + "/jvfeng/sdk/" + setting;
                fin = new FileInputStream(filePath);
                byte[] buffer = new byte[1024];
                int len;
                while (true) {
                    len = fin.read(buffer);
                    if (len == -1) {
                        break;
                    }
                    buf.append(new String(buffer, 0, len));
                }
                fin.close();
            } catch (IOException e) {
                e.printStackTrace();
                return "";
            }

            try {
                String content = buf.toString();
                return RSAUtils.decryptByPrivateKey(content);
            } catch (Exception e) {
                return "";
            }
        }
    }

    /**
     * Encryption happens before the lock is taken, so only the file write is serialized, and an
     * encryption failure returns false without touching the file. The jvfeng/sdk folder is not
     * created here, so the write returns false when it is absent.
     */
    private static boolean WriteFileSetting(String content) {
        FileOutputStream fout;
        String filePath;
        String contentEncry;
        try {
            filePath = Sdk.myApplication.getExternalFilesDir(null) + "/jvfeng/sdk/" + setting;
            contentEncry = RSAUtils.encryptByPublicKey(content);
        } catch (Exception e) {
            return false;
        }

        synchronized (readFileSynKey) {
            try {
                fout = new FileOutputStream(filePath);
                fout.write(contentEncry.getBytes());
                fout.close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Requires length 18 and digits in the first 17 positions. It then checks a birth year from
     * 1920 to 2050, a month of at most 12 and a day of at most 31, and finally the check
     * character. Month and day have only upper bounds.
     */
    public static boolean IdentityNumber(String IDNumber) {
        if (IDNumber.length() != 18) {
            return false;
        }
        int[] value = new int[18];
        for (int i = 0; i < 17; i++) {
            String s = IDNumber.substring(i, i + 1);
            try {
                value[i] = Integer.valueOf(s);// 使用这种方式抛出异常
            } catch (NumberFormatException e) {
                return false;
            }
        }

        String year = IDNumber.substring(6, 10);
        String month = IDNumber.substring(10, 12);
        String day = IDNumber.substring(12, 14);
        try {
            if (Integer.valueOf(year) < 1920 || Integer.valueOf(year) > 2050) {
                return false;
            } else if (Integer.valueOf(month) > 12) {
                return false;
            } else if (Integer.valueOf(day) > 31) {
                return false; //以上以极为简单的条件筛选掉部分非法身份证。
            }
        } catch (NumberFormatException e) {
            return false;
        }

        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // The weight for position i is 2^(16-i), running from 65536 down to 1. The largest
            // possible sum, 9 * 131071, still fits in an int after the multiplication by 9 below.
            sum += value[i] * (1 << (16 - i));
        }
        // (9*sum + 1) mod 11 equals (12 - 2*sum) mod 11, the check value obtained with weights
        // 2^(17-i). For example, a sum divisible by 11 gives the check digit 1.
        sum = (sum * 9 + 1) % 11;
        String v = IDNumber.substring(17, 18);
        // A value of 10 must appear as X or x; any other value must equal the final digit.
        if (sum == 10) {
            if ("X".equals(v) || "x".equals(v))
                return true;
        } else {
            int m;
            try {
                m = Integer.valueOf(v);// 使用这种方式抛出异常
            } catch (NumberFormatException e) {
                return false;
            }
            if (sum == m)
                return true;
        }
        return false;
    }

    /**
     * Returns a preview frame and stores the duration metadata string (in milliseconds) in
     * time[0], so time needs at least one slot. On failure it returns null and leaves time
     * unchanged.
     */
    public static Bitmap getVideo(String Url, String[] time) {
        Bitmap bitmap = null;
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(Url); //根据路径设置数据源
            bitmap = media.getFrameAtTime(); //提取一帧作为预览图
            time[0] = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            media.release(); //释放资源
        } catch (IllegalArgumentException | IOException e) {
            try {
                media.release();
            } catch (IOException e1) {
            }
            return null;
        }
        return bitmap;
    }

    /**
     * Loads the whole file into memory in 8 KB chunks.
     */
    public static byte[] ReadFile(String filename) throws IOException {
        FileInputStream input = new FileInputStream(filename);
        byte[] buf = new byte[8192];
        ByteArrayOutputStream output;
        output = new ByteArrayOutputStream();
        int bytesRead;
        while ((bytesRead = input.read(buf)) != -1) {
            output.write(buf, 0, bytesRead);
        }
        input.close();
        return output.toByteArray();
    }

    /**
     * Takes the birth date from characters 7 to 14 and returns true when the 18th birthday is
     * today or earlier. Input shorter than 14 characters throws StringIndexOutOfBoundsException,
     * which is not caught. SimpleDateFormat is lenient by default, so an out-of-range month such
     * as 13 rolls into the next year instead of failing.
     */
    public static boolean IdCardNum(String IdNum) {
        try {
            String bir = IdNum.substring(6, 10) + "-" + IdNum.substring(10, 12) + "-" + IdNum.substring(12, 14);

            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date bod = sdf.parse(bir);
            Calendar adult = Calendar.getInstance();
            adult.setTime(bod);
            adult.add(Calendar.YEAR, 18);
            // The test is "not after now", so someone who turns 18 today counts as an adult.
            if (!adult.getTime().after(date)) {
                return true;
            }
            return false;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Holds one weight for each of the first 17 digits, and getPowerSum requires its input to have
     * the same length.
     */
    private static int[] power = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Lists the two-digit prefixes that isValidProvinceId accepts.
     */
    private static String[] provinceCode = {"11", "12", "13", "14", "15", "21", "22", "23", "31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44",
            "45", "46", "50", "51", "52", "53", "54", "61", "62", "63", "64",
            "65", "71", "81", "82", "91"};

    //18位身份证合法性校验
    public static boolean isValidate18Idcard(String idcard) {
        // Every failed step returns false. For prefixes 11 and 12, the third digit must also be 0
        // and the fourth must be 0, 1 or 2.
        boolean bTrue = false;
        if (idcard.length() != 18)
            return bTrue;

        // 前2位的idcard代表所在地区
        String idcard2 = idcard.substring(0, 2);

        // 判断是否为合法地区
        if (!isValidProvinceId(idcard2))
            return bTrue;

        // 北京市或天津市的idcard
        if (idcard2.equals("11") || idcard2.equals("12")) {
            String idcard3 = idcard.substring(2, 3);
            if (!idcard3.equals("0"))
                return bTrue;
            idcard3 = idcard.substring(3, 4);
            if (!idcard3.equals("0") && !idcard3.equals("1") && !idcard3.equals("2"))
                return bTrue;
        }

        String idcardBase = idcard.substring(0, 17);
        String idcard18Code = idcard.substring(17, 18);
        // A non-digit anywhere in the first 17 characters returns false. The 18th character is
        // compared ignoring case, so both x and X match.
        if (isDigital(idcardBase)) {
            char[] c = idcardBase.toCharArray();
            if (null != c) {
                int bit[] = converCharToInt(c);

                String checkCode = getCheckCodeBySum(getPowerSum(bit));

                // 将得到的值与交验码比较
                return null != checkCode && idcard18Code.equalsIgnoreCase(checkCode);
            }
        }
        return bTrue;
    }


    /**
     * 功能：判断字符串是否为数字
     *
     * @param str 待判断的字符串
     * @return 非空且只含数字时为true
     */
    public static boolean isDigital(String str) {
        // Null and empty input give false, and the regex accepts only ASCII 0 to 9.
        return str != null && !"".equals(str) && str.matches("^[0-9]*$");
    }

    /**
     * 功能：验证地区码
     *
     * @param provinceId:身份证号码对应的地区码
     * @return 地区码合法时为true
     */
    public static boolean isValidProvinceId(String provinceId) {
        // Scans provinceCode in order; a null argument returns false because equals(null) is
        // false.
        boolean bTrue = false;
        for (String id : provinceCode) {
            if (id.equals(provinceId)) {
                bTrue = true;
                break;
            }
        }
        return bTrue;
    }

    /**
     * 将身份证的每位和对应位的加权因子相乘之后，再得到和值
     *
     * @param bit 身份证前17位数字
     * @return 加权和，长度不符时为0
     */
    public static int getPowerSum(int[] bit) {

        // Returns 0 on a length mismatch, and getCheckCodeBySum then maps that 0 to the check code
        // "1".
        int sum = 0;

        if (power.length != bit.length)
            return sum;

        for (int i = 0; i < bit.length; i++) {
            // The inner loop only adds when j equals i, so the result is the sum of
            // bit[i]*power[i]. For example, seventeen 1s give 100.
            for (int j = 0; j < power.length; j++) {
                if (i == j) {
                    sum = sum + bit[i] * power[j];
                }
            }
        }
        return sum;
    }

    /**
     * 将和值与11取模得到余数进行校验码判断
     *
     * @param sum 加权和
     * @return 校验位
     */
    public static String getCheckCodeBySum(int sum) {
        // 将得到的值与11求模
        int i = sum % 11;
        // A remainder r maps to (12 - r) mod 11, and 10 is written as lowercase x. For example, a
        // sum of 100 gives remainder 1 and check code "0". A negative sum gives a negative
        // remainder, which leaves checkCode null.
        String checkCode = null;
        switch (i) {
            case 0:
                checkCode = "1";
                break;
            case 1:
                checkCode = "0";
                break;
            case 2:
                checkCode = "x";
                break;
            case 3:
                checkCode = "9";
                break;
            case 4:
                checkCode = "8";
                break;
            case 5:
                checkCode = "7";
                break;
            case 6:
                checkCode = "6";
                break;
            case 7:
                checkCode = "5";
                break;
            case 8:
                checkCode = "4";
                break;
            case 9:
                checkCode = "3";
                break;
            case 10:
                checkCode = "2";
                break;
        }

        return checkCode;
    }

    /**
     * 将字符数组转换成数字数组
     *
     * @param c 字符数组
     * @return int bit
     * @throws NumberFormatException
     */
    public static int[] converCharToInt(char[] c) throws NumberFormatException {
        // Each character is parsed on its own, so any non-digit throws NumberFormatException;
        // isValidate18Idcard calls this only after isDigital has passed.
        int[] a = new int[c.length];
        int k = 0;
        for (char temp : c) {
            a[k++] = Integer.parseInt(String.valueOf(temp));
        }
        return a;
    }
}
