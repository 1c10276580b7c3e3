/*
 * Copies user profile fields from a JSON object into AppPreferences and reads them back through
 * static getters, along with login and online flags. saveFromJson writes every listed key, so a
 * key missing from the JSON overwrites any earlier value with an empty string, zero or false. Each
 * write commits on its own, and a JSONException on one field is logged and skipped without
 * stopping the rest. Every method needs AppPreferences.init to have run first.
 */
package com.apps.ondemand.app.data;

import com.apps.ondemand.app.data.prefs.AppPreferences;
import com.apps.ondemand.common.utils.ErrorLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPrefs
{

	public static void saveFromJson(JSONObject jsonObject)
	{
		putStringField(jsonObject, "_id");
		putStringField(jsonObject, "name");
		putStringField(jsonObject, "firstName");
		putStringField(jsonObject, "lastName");
		putStringField(jsonObject, "phonePreFix");
		putStringField(jsonObject, "referralCode");
		putStringField(jsonObject, "phoneNumber");
		putStringField(jsonObject, "email");
		putStringField(jsonObject, "about");
		putStringField(jsonObject, "profileImage");
		putBooleanField(jsonObject, "isBlocked");
		putBooleanField(jsonObject, "isSignUpCompleted");
		// The rating is stored as a string. When the JSON lacks it, "" is written, so getAvgRating
		// then returns "" rather than its "0.0" default, which applies only when the key was never
		// stored.
		putStringField(jsonObject, "avgRating");
		putBooleanField(jsonObject, "isVerifiedByAdmin");
		putIntField(jsonObject, "stepCompleted");
		putBooleanField(jsonObject, "isCompany");
		putStringField(jsonObject, "companyName");
		putBooleanField(jsonObject, "isCompanyApproved");
		putBooleanField(jsonObject, "isCompanyRejected");

	}

	public static String getId()
	{
		return AppPreferences.getInstance().getString("_id", "");
	}

	public static String getName()
	{
		return AppPreferences.getInstance().getString("name", "");
	}

	public static String getFirstName()
	{
		return AppPreferences.getInstance().getString("firstName", "");
	}

	public static String getLastName()
	{
		return AppPreferences.getInstance().getString("lastName", "");
	}

	public static String getReferralCode()
	{
		return AppPreferences.getInstance().getString("referralCode", "");
	}

	public static String getEmail()
	{
		return AppPreferences.getInstance().getString("email", "");
	}

	public static String getFullPhoneNumber()
	{
		// Both parts default to "", so the result is "" when nothing is stored. For example,
		// prefix "+372" and number "5551234" give "+3725551234", with no separator.
		return getPhonePrefix().concat(getPhoneNumber());
	}

	public static String getPhonePrefix()
	{
		return AppPreferences.getInstance().getString("phonePreFix", "");
	}

	public static String getPhoneNumber()
	{
		return AppPreferences.getInstance().getString("phoneNumber", "");
	}


	public static boolean isCompany()
	{
		return AppPreferences.getInstance().getBoolean("isCompany", false);
	}
	public static String getCompanyName()
	{
		return AppPreferences.getInstance().getString("companyName", "");
	}

	public static void setVerifiedByAdmin(boolean isVerified)
	{
		AppPreferences.getInstance().putBoolean("isVerifiedByAdmin", isVerified);
	}

	public static boolean isVerifiedByAdmin()
	{
		return AppPreferences.getInstance().getBoolean("isVerifiedByAdmin", false);
	}

	public static String getProfileImage()
	{
		return AppPreferences.getInstance().getString("profileImage", "");
	}

	public static String getAvgRating()
	{
		return AppPreferences.getInstance().getString("avgRating", "0.0");
	}

	public static String getAbout()
	{
		return AppPreferences.getInstance().getString("about", "");
	}

	private static void putStringField(JSONObject jsonObject, String key)
	{
		try
		{
			// has() is checked first, so an absent key writes "" instead of throwing. If getString
			// throws, the catch runs before putString, and the earlier stored value stays.
			AppPreferences.getInstance().putString(key, jsonObject.has(key) ? jsonObject.getString(key) : "");
		} catch (JSONException e)
		{
			ErrorLogger.log(e);
		}
	}

	private static void putIntField(JSONObject jsonObject, String key)
	{
		try
		{
			// An absent key stores 0. A value that getInt cannot turn into an int throws, so
			// nothing is written and the old int remains.
			AppPreferences.getInstance().putInt(key, jsonObject.has(key) ? jsonObject.getInt(key) : 0);
		} catch (JSONException e)
		{
			ErrorLogger.log(e);
		}
	}

	private static void putBooleanField(JSONObject jsonObject, String key)
	{
		try
		{
			// The && short-circuits, so getBoolean runs only when the key exists, and an absent
			// key stores false. A value that is not a boolean throws, and the stored flag is left
			// unchanged.
			AppPreferences.getInstance().putBoolean(key, jsonObject.has(key) && jsonObject.getBoolean(key));
		} catch (JSONException e)
		{
			ErrorLogger.log(e);
		}
	}

	public static boolean isLoggedIn()
	{
		// Both conditions must hold: a non-empty "cookie" string and a true "is_log_in" flag. For
		// example, the flag set to true with no cookie stored still gives false.
		return !AppPreferences.getInstance().getString("cookie", "").equalsIgnoreCase("") && AppPreferences.getInstance().getBoolean("is_log_in", false);
	}

	public static void setLoggedIn(boolean isLoggedIn)
	{
		// This sets only the flag. isLoggedIn stays false until a non-empty "cookie" value is also
		// stored.
		AppPreferences.getInstance().putBoolean("is_log_in", isLoggedIn);
	}

	public static void setOnline(boolean isOnline)
	{
		AppPreferences.getInstance().putBoolean("isOnline", isOnline);
	}

	public static boolean isOnline()
	{
		return AppPreferences.getInstance().getBoolean("isOnline", false);
	}

}
