/*
 * Covers Tool's encoded settings file, the ID-number checks, including the age test against
 * today's date, and reading values by walking a chain of field names.
 */
package com.pelvevo.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvevo.sdk.Sdk;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class ToolTest {
    private static Map<String, String> map(String... pairs) {
        Map<String, String> map = new TreeMap<String, String>();
        // Arguments alternate key, value. An odd count throws ArrayIndexOutOfBoundsException on
        // the missing value.
        for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
        return map;
    }

    @Test
    public void settingsRoundTripEncryptedAndCorruptReadsAsNone() throws Exception {
        Host.startSdk();
        assertTrue(Tool.SaveSetting(map("auto_login", "1")));
        File file = new File(Sdk.myApplication.getExternalFilesDir(null), "jvfeng/sdk/" + Tool.setting);
        // The saved file must not contain the key as plain text, so the settings are stored
        // encoded.
        assertFalse(new String(Files.readAllBytes(file.toPath())).contains("auto_login"));
        // Saved values replace the defaults passed in, and keys that were never saved keep their
        // defaults, so other stays x.
        assertEquals(map("auto_login", "1", "other", "x"), Tool.ReadSetting(map("auto_login", "0", "other", "x")));
        Files.write(file.toPath(), "corrupt".getBytes());
        // An unreadable file is treated as having no saved settings, so the defaults come back
        // unchanged.
        assertEquals(map("auto_login", "0"), Tool.ReadSetting(map("auto_login", "0")));
    }

    @Test
    public void idCardRules() {
        // The final check character is accepted as X or x.
        assertTrue(Tool.IdentityNumber("11010519491231002X") && Tool.isValidate18Idcard("11010519491231002x"));
        assertTrue(Tool.isValidate18Idcard("440304199001011233"));
        // wrong check digit, letter inside, short; then valid sums with province 00, Beijing 111..., 1103...
        for (String bad : "440304199001011234 44030419900101a233 4403041990010112".split(" ")) {
            assertFalse(bad, Tool.IdentityNumber(bad) || Tool.isValidate18Idcard(bad));
        }
        for (String bad : "000105194912310024 111105194912310020 110305194912310020".split(" ")) {
            assertFalse(bad, Tool.isValidate18Idcard(bad));
        }
        // Builds birth dates relative to today. A date 18 years and 10 days back passes IdCardNum;
        // moving it 20 days later, to 10 days short of 18, fails.
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -18);
        birth.add(Calendar.DATE, -10);
        assertTrue(Tool.IdCardNum("110105" + day.format(birth.getTime()) + "0010"));
        birth.add(Calendar.DATE, 20);
        assertFalse(Tool.IdCardNum("110105" + day.format(birth.getTime()) + "0010"));
    }

    /**
     * Fixture objects for the field-path walk: Root.leaf then Leaf.name or Leaf.size.
     */
    static class Leaf {
        String name = "leaf";
        float size = 1.5f;
    }

    static class Root {
        Leaf leaf = new Leaf();
    }

    @Test
    public void classValuesWalkTheFieldPath() throws Exception {
        // The path is followed field by field, root to leaf, and the final field's value is
        // returned.
        assertEquals("leaf", Tool.ClassString(new Root(), new String[] {"leaf", "name"}));
        assertEquals(1.5f, Tool.ClassFloat(new Root(), new String[] {"leaf", "size"}), 0);
    }
}
