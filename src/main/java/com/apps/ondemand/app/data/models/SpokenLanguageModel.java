/*
 * A language entry that Gson maps from label, subLabel and _id. It also holds a proficiency id and
 * name and an added flag, which have no Gson annotations but are written to the Parcel. It moves
 * between components as a Parcelable and appears in lists as ListItem type 11.
 */
package com.apps.ondemand.app.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.apps.ondemand.common.model.ListItem;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SpokenLanguageModel implements Parcelable, ListItem
{
	@Expose
	@SerializedName("label")
	private String label;

	@Expose
	@SerializedName("subLabel")
	private String subLabel;

	@Expose
	@SerializedName("_id")
	private String id;

	/**
	 * These start as "" rather than null, so their getters return "" until a setter runs.
	 */
	String proficiencyId = "";
	String proficiencyName = "";

	/**
	 * It starts false, unlike LineItemModel, where isAdded starts true.
	 */
	boolean isAdded = false;

	public SpokenLanguageModel()
	{
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The write order must match the read order in the protected Parcel constructor. All five
		// strings are written before the flag byte.
		dest.writeString(label);
		dest.writeString(subLabel);
		dest.writeString(id);
		dest.writeString(proficiencyId);
		dest.writeString(proficiencyName);
		dest.writeByte((byte) (isAdded ? 1 : 0));
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getSubLabel()
	{
		return subLabel;
	}

	public void setSubLabel(String subLabel)
	{
		this.subLabel = subLabel;
	}

	public String getProficiencyId()
	{
		return proficiencyId;
	}

	public void setProficiencyId(String proficiencyId)
	{
		this.proficiencyId = proficiencyId;
	}

	public String getProficiencyName()
	{
		return proficiencyName;
	}

	public void setProficiencyName(String proficiencyName)
	{
		this.proficiencyName = proficiencyName;
	}

	public boolean isAdded()
	{
		return isAdded;
	}

	public void setAdded(boolean added)
	{
		isAdded = added;
	}

	public static final Creator<SpokenLanguageModel> CREATOR = new Creator<SpokenLanguageModel>()
	{
		@Override
		public SpokenLanguageModel createFromParcel(Parcel in)
		{
			return new SpokenLanguageModel(in);
		}

		@Override
		public SpokenLanguageModel[] newArray(int size)
		{
			return new SpokenLanguageModel[size];
		}
	};

	/**
	 * Fields are read in the same order writeToParcel writes them. A mismatch would put the
	 * proficiency strings into the wrong fields without raising any error.
	 */
	protected SpokenLanguageModel(Parcel in)
	{
		label = in.readString();
		subLabel = in.readString();
		id = in.readString();
		proficiencyId = in.readString();
		proficiencyName = in.readString();
		isAdded = in.readByte() != 0;
	}

	@Override
	public int getItemType()
	{
		return 11;
	}
}
