package com.apps.ondemand.app.data;

import com.apps.ondemand.AppTest;
import com.apps.ondemand.app.data.prefs.AppPreferences;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The stored session, profile and language that J1, J2, J5, J12 and J26 decide on. */
public class PrefsTest extends AppTest {

    @Test
    public void loggedInNeedsCookieAndFlagAndLogoutKeepsTheLanguage() {
        LanguagePrefs.setPreferredLanguage("et");
        LanguagePrefs.markLanguageAdded();
        UserPrefs.setLoggedIn(true);
        assertFalse(UserPrefs.isLoggedIn());
        AppPreferences.getInstance().putString("cookie", "sid=abc");
        assertTrue(UserPrefs.isLoggedIn());
        UserPrefs.setLoggedIn(false);
        assertFalse(UserPrefs.isLoggedIn());

        UserPrefs.setLoggedIn(true);
        AppPreferences.getInstance().clear();
        assertFalse(UserPrefs.isLoggedIn());
        assertEquals("et", LanguagePrefs.getPreferredLanguage());
        assertTrue(LanguagePrefs.isLanguageAdded());
    }

    @Test
    public void savedProfileReadsTheServersTypes() throws Exception {
        UserPrefs.saveFromJson(new JSONObject("{\"_id\":\"w1\",\"name\":\"Mari Tamm\",\"phonePreFix\":\"+372\",\"phoneNumber\":\"5551234\","
                + "\"avgRating\":4.5,\"isVerifiedByAdmin\":true,\"stepCompleted\":5,\"referralCode\":\"MARI10\"}"));
        assertEquals("w1", UserPrefs.getId());
        assertEquals("+3725551234", UserPrefs.getFullPhoneNumber());
        assertEquals("4.5", UserPrefs.getAvgRating());
        assertTrue(UserPrefs.isVerifiedByAdmin());
        assertEquals("MARI10", UserPrefs.getReferralCode());
    }
}
