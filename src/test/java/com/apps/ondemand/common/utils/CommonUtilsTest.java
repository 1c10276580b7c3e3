/*
 * Sets the default time zone and locale, then checks that CommonUtils.parseDate reads an ISO-8601
 * UTC timestamp and that DateFormatter shows the result in device time. The @After method puts
 * both defaults back so that later tests see the values captured when the class was created.
 */
package com.apps.ondemand.common.utils;

import com.apps.ondemand.AppTest;

import org.junit.After;
import org.junit.Test;

import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The time rule that the home, job offer, job details and earnings screens show the server's dates with. */
public class CommonUtilsTest extends AppTest {

    /**
     * These are captured when the test instance is created, before the test changes the defaults.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreDevice() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    @Test
    public void serverTimesShowInTheDeviceZone() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Tallinn"));
        Locale.setDefault(Locale.ENGLISH);
        // May falls in Tallinn's summer time, three hours ahead of UTC, so 09:30Z is shown as
        // 12:30.
        assertEquals("12:30, 06-05-2024", DateFormatter.format(CommonUtils.parseDate("2024-05-06T09:30:00.000Z"), "HH:mm, dd-MM-yyyy"));
        // A string without the ISO pattern parses to null, and formatting a null date gives an
        // empty string.
        assertNull(CommonUtils.parseDate("06-05-2024"));
        assertEquals("", DateFormatter.format(CommonUtils.parseDate(null), "HH:mm, dd-MM-yyyy"));
    }
}
