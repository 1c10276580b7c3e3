/*
 * A process-wide wrapper over the private SharedPreferences file "on_demand". init must run once
 * before getInstance returns anything other than null. Each put goes through one shared editor and
 * commits at once, and clear wipes every key in the file.
 */
package com.apps.ondemand.app.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public final class AppPreferences
{

	private static AppPreferences instance;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	public static void init(Context context)
	{
		synchronized(AppPreferences.class)
		{
			// A second init throws instead of replacing the instance, so the store stays tied to
			// the first context passed in.
			if (instance != null)
			{
				throw new IllegalStateException("SharedPreferenceManager instance already exists.");
			} else
			{
				instance = new AppPreferences(context);
			}
		}
	}

	private AppPreferences(Context context)
	{
		preferences = context.getSharedPreferences("on_demand", Context.MODE_PRIVATE);
		editor = preferences.edit();
		// Nothing has been put yet, so this apply has no changes to write.
		editor.apply();
	}

	public static AppPreferences getInstance()
	{
		// Returns null until init has run.
		return instance;
	}

	public void clear()
	{
		editor.clear();
		editor.commit();
	}

	public String getString(String key, String defValue)
	{
		return preferences.getString(key, defValue);
	}

	public void putString(String key, String value)
	{
		editor.putString(key, value);
		// commit writes to disk on the calling thread before it returns, so a following getString
		// sees the value.
		editor.commit();
	}

	public void putInt(String key, int value)
	{
		editor.putInt(key, value);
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
