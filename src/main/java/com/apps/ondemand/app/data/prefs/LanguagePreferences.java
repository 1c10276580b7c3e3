/*
 * Uses the same single-instance pattern as AppPreferences, but over a separate file,
 * "on_demand_language". Because of this, AppPreferences.clear leaves the language settings in
 * place. It has no clear or putInt.
 */
package com.apps.ondemand.app.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public final class LanguagePreferences
{

	private static LanguagePreferences instance;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	public static void init(Context context)
	{
		synchronized(LanguagePreferences.class)
		{
			if (instance != null)
			{
				// The message text is the same as the one AppPreferences throws, so only the stack
				// trace shows which class was initialised twice.
				throw new IllegalStateException("SharedPreferenceManager instance already exists.");
			} else
			{
				instance = new LanguagePreferences(context);
			}
		}
	}

	private LanguagePreferences(Context context)
	{
		preferences = context.getSharedPreferences("on_demand_language", Context.MODE_PRIVATE);
		editor = preferences.edit();
		editor.apply();
	}

	public static LanguagePreferences getInstance()
	{
		// Returns null until init has run.
		return instance;
	}

	public String getString(String key, String defValue)
	{
		return preferences.getString(key, defValue);
	}


	public void putString(String key, String value)
	{
		editor.putString(key, value);
		// commit writes to disk synchronously before it returns, so the next read sees the new
		// value.
		editor.commit();
	}

	public boolean getBoolean(String key, boolean defValue)
	{
		return preferences.getBoolean(key, defValue);
	}


	public void putBoolean(String key, boolean value)
	{
		editor.putBoolean(key, value);
		editor.commit();
	}

}
