/*
 * Static helpers over the LanguagePreferences store: they read and write the chosen language code
 * and a one-time flag, and read a stored currency symbol. wrap turns that code into a Context
 * whose resources use the matching locale. getLanguages builds the fixed list of languages a user
 * can pick from.
 */
package com.apps.ondemand.app.data;

import android.content.Context;
import android.content.res.Configuration;

import com.apps.ondemand.app.data.models.LanguageModel;
import com.apps.ondemand.app.data.prefs.LanguagePreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguagePrefs
{

	public static String getPreferredLanguage()
	{
		// Returns "en" when nothing has been stored. It needs LanguagePreferences.init to have run
		// first, because getInstance returns null before then.
		return LanguagePreferences.getInstance().getString("preferred_language", "en");
	}

	public static void setPreferredLanguage(String langType)
	{
		LanguagePreferences.getInstance().putString("preferred_language", langType);
	}

	/**
	 * Returns the given context with the preferred language as its locale, so that the strings it
	 * reads are those of the chosen language.
	 */
	public static Context wrap(Context context)
	{
		// The current configuration is copied, so setLocale changes only the copy and not the
		// configuration the context already holds.
		Configuration configuration = new Configuration(context.getResources().getConfiguration());
		configuration.setLocale(new Locale(getPreferredLanguage()));
		// This returns a new context and leaves the one passed in unchanged, so callers must use
		// the returned value.
		return context.createConfigurationContext(configuration);
	}

	public static boolean isLanguageAdded()
	{
		return LanguagePreferences.getInstance().getBoolean("is_language_added", false);
	}

	public static void markLanguageAdded()
	{
		LanguagePreferences.getInstance().putBoolean("is_language_added", true);
	}

	public static String getCurrency()
	{
		return LanguagePreferences.getInstance().getString("currency", "\u20ac");
	}

	public static List<com.apps.ondemand.common.model.ListItem> getLanguages()
	{
		// A new list is built on each call, so callers may change it without affecting later
		// calls. Its codes have the same form as the "en" default of getPreferredLanguage.
		List<com.apps.ondemand.common.model.ListItem> languageList = new ArrayList<>();
		languageList.add(new LanguageModel("English", "en", true));
		languageList.add(new LanguageModel("Estonian", "et", false));
		languageList.add(new LanguageModel("Russian", "ru", false));

		return languageList;
	}
}
