/*
 * Describes one display language as a name, a code and a selection flag. Instances are built
 * through the constructor and listed as item type 1. After construction, only the selection flag
 * changes, through setSelected.
 */
package com.apps.ondemand.app.data.models;

import com.apps.ondemand.common.model.ListItem;

/**
 * An app display language offered on the language screen; built locally, not parsed.
 */
public class LanguageModel implements ListItem
{
	private String languageName;
	private String languageCode;
	boolean isSelected;

	public LanguageModel(String languageName, String languageCode, boolean isSelected)
	{
		this.languageName = languageName;
		this.languageCode = languageCode;
		this.isSelected = isSelected;
	}

	public String getLanguageName()
	{
		return languageName;
	}

	public String getLanguageCode()
	{
		return languageCode;
	}

	public boolean isSelected()
	{
		return isSelected;
	}

	public void setSelected(boolean selected)
	{
		isSelected = selected;
	}

	@Override
	public int getItemType()
	{
		return 1;
	}
}
