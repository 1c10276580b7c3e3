package com.apps.ondemand.common.utils;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.apps.ondemand.app.data.LanguagePrefs;
import com.apps.ondemand.app.data.prefs.AppPreferences;
import com.apps.ondemand.app.ui.callbacks.IntListener;
import com.apps.ondemand.app.ui.callbacks.SimpleCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public final class CommonUtils {

    private CommonUtils() {
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null)
            view = activity.getWindow().getDecorView();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * True when the text is neither null nor empty.
     */
    public static boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }

    /**
     * True for one or more digits only, e.g. "1234".
     */
    public static boolean isNumeric(String text) {
        return text != null && text.matches("\\d+");
    }

    /**
     * True for a plain decimal number, e.g. "12", "12.5", "12." or ".5", but not "." alone.
     */
    public static boolean isDecimal(String text) {
        return text != null && text.matches("\\d+\\.?\\d*|\\.\\d+");
    }

    public static boolean isValidEmail(String email) {
        return isNotEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Shows fullText in the TextView and makes the last occurrence of linkText a coloured link
     * that runs the callback.
     */
    public static void makeClickableLink(Activity activity, String fullText, String linkText, int colorRes,
                                         int textViewId, final SimpleCallback callback) {
        SpannableString text = new SpannableString(fullText);
        addLink(activity, text, linkText, colorRes, new Runnable() {
            @Override
            public void run() {
                callback.onComplete();
            }
        });
        showLinks(activity, textViewId, text);
    }

    /**
     * Like makeClickableLink for several parts: each string resource found in fullText becomes a
     * link that reports its resource id to the listener.
     */
    public static void setClickableTerms(Activity activity, int colorRes, int textViewId, final IntListener listener,
                                         String fullText, int... stringResIds) {
        SpannableString text = new SpannableString(fullText);
        for (final int resId : stringResIds) {
            addLink(activity, text, activity.getString(resId), colorRes, new Runnable() {
                @Override
                public void run() {
                    listener.onInt(resId);
                }
            });
        }
        showLinks(activity, textViewId, text);
    }

    private static void addLink(Context context, SpannableString text, String part, int colorRes, final Runnable action) {
        int start = text.toString().lastIndexOf(part);
        if (start < 0)
            return;
        final int color = ContextCompat.getColor(context, colorRes);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                action.run();
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setColor(color);
                paint.setUnderlineText(false);
            }
        }, start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static void showLinks(Activity activity, int textViewId, SpannableString text) {
        TextView textView = activity.findViewById(textViewId);
        textView.setText(text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Absolute URLs are kept; a relative path from the server is resolved against the base URL.
     */
    public static String buildImageUrl(String url) {
        return URLUtil.isNetworkUrl(url) ? url : ApiUrls.buildUrl(url);
    }

    // The JSON readers below return "", 0 or false for a missing key instead of throwing.
    public static boolean readBoolean(JSONObject json, String key) {
        return json.optBoolean(key);
    }

    public static String getString(JSONObject json, String key) {
        return json.optString(key);
    }

    public static double getDouble(JSONObject json, String key) {
        return json.optDouble(key, 0);
    }

    public static int getInt(JSONObject json, String key) {
        return json.optInt(key);
    }

    /**
     * Formats a rating with one decimal, e.g. "4.5".
     */
    public static String formatRating(float rating) {
        return String.format(Locale.ENGLISH, "%.1f", rating);
    }

    /**
     * Formats an amount as the currency sign and two decimals, e.g. "€10.00".
     */
    public static String formatPrice(double amount) {
        return String.format(Locale.ENGLISH, "%s%.2f", LanguagePrefs.getCurrency(), amount);
    }

    public static void expand(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void collapse(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * Closes the screen.
     */
    public static void goBack(Activity activity) {
        activity.finish();
    }

    /**
     * Reads a server timestamp in ISO-8601 UTC, e.g. "2024-05-06T09:30:00.000Z". Returns null
     * when the text is missing or in another form.
     */
    public static Date parseDate(String date) {
        if (date == null)
            return null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(date);
        } catch (ParseException e) {
            ErrorLogger.log(e);
            return null;
        }
    }

    /**
     * Returns the headers for calls that need no session.
     */
    public static Map<String, String> getJsonHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("appType", "android");
        return headers;
    }

    /**
     * Returns the headers for authenticated calls: the JSON headers plus the stored session
     * cookie, when there is one.
     */
    public static Map<String, String> getHeaders() {
        Map<String, String> headers = getJsonHeaders();
        String cookie = AppPreferences.getInstance().getString("cookie", "");
        if (isNotEmpty(cookie))
            headers.put("Cookie", cookie);
        return headers;
    }

    /**
     * Returns the stored session cookies by name, e.g. {sid=abc} for "sid=abc".
     */
    public static Map<String, String> getCookieMap() {
        Map<String, String> cookies = new LinkedHashMap<>();
        for (String pair : AppPreferences.getInstance().getString("cookie", "").split(";")) {
            String[] parts = pair.trim().split("=", 2);
            if (parts.length == 2)
                cookies.put(parts[0], parts[1]);
        }
        return cookies;
    }

    /**
     * Returns the session token, which is the value of the first stored cookie, or "" without
     * one.
     */
    public static String getAuthToken() {
        Map<String, String> cookies = getCookieMap();
        return cookies.isEmpty() ? "" : cookies.values().iterator().next();
    }
}
