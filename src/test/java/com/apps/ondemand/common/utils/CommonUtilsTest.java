package com.apps.ondemand.common.utils;

import com.apps.ondemand.AppTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The shared rules the screens of J5, J6, J12, J14, J15 and J18 show their data with: times, money, ratings, checks, JSON. */
public class CommonUtilsTest extends AppTest {

    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreDevice() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    @Test
    public void serverTimesShowInTheDeviceZoneAndWeeksStartOnMonday() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Tallinn"));
        Locale.setDefault(Locale.ENGLISH);
        assertEquals("12:30, 06-05-2024", DateFormatter.format(CommonUtils.parseDate("2024-05-06T09:30:00.000Z"), "HH:mm, dd-MM-yyyy"));
        assertNull(CommonUtils.parseDate("06-05-2024"));
        assertEquals("", DateFormatter.format(CommonUtils.parseDate(null), "HH:mm, dd-MM-yyyy"));

        Calendar sunday = Calendar.getInstance();
        sunday.set(2024, Calendar.MAY, 12);
        assertArrayEquals(new String[]{"Mon\n06", "Tue\n07", "Wed\n08", "Thu\n09", "Fri\n10", "Sat\n11", "Sun\n12"},
                DateFormatter.getWeekDayLabels(sunday));
    }

    @Test
    public void moneyAndRatingsKeepTheirFormOnAnyDeviceLocale() {
        Locale.setDefault(Locale.GERMANY);
        assertEquals("\u20ac1234.50", CommonUtils.formatPrice(1234.5));
        assertEquals("3.7", CommonUtils.formatRating(3.66f));
    }

    @Test
    public void signUpAndCodeChecksRejectMalformedInput() {
        assertTrue(CommonUtils.isValidEmail("mari.tamm@example.ee"));
        assertFalse(CommonUtils.isValidEmail("mari.tamm@"));
        assertFalse(CommonUtils.isValidEmail(null));
        assertTrue(CommonUtils.isNumeric("0427"));
        assertFalse(CommonUtils.isNumeric("04a7"));
        assertFalse(CommonUtils.isNumeric(null));
    }

    @Test
    public void jsonReadersGiveDefaultsForMissingKeys() throws Exception {
        JSONObject json = new JSONObject("{\"totalSpEarning\":12.5}");
        assertEquals(12.5, CommonUtils.getDouble(json, "totalSpEarning"), 0);
        assertEquals(0, CommonUtils.getDouble(json, "referralBonus"), 0);
        assertEquals(0, CommonUtils.getInt(json, "missing"));
        assertFalse(CommonUtils.readBoolean(json, "missing"));
        assertEquals("", CommonUtils.getString(json, "missing"));
    }
}
