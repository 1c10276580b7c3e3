package com.apps.ondemand.app.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A level of skill in a spoken language; its id is sent as "proficiencyId".
 */
public class ProficiencyModel implements Parcelable
{
	@Expose
	@SerializedName("_id")
	private String id;

	@Expose
	@SerializedName("label")
	private String label;

	/**
	 * Not mapped by Gson; only the proficiency dialog marks one entry as selected.
	 */
	boolean isSelected = false;

	protected ProficiencyModel(Parcel in)
	{
		id = in.readString();
		label = in.readString();
		isSelected = in.readByte() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(id);
		dest.writeString(label);
		dest.writeByte((byte) (isSelected ? 1 : 0));
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public String getId()
	{
		return id;
	}

	public String getLabel()
	{
		return label;
	}

	public boolean isSelected()
	{
		return isSelected;
	}

	public void setSelected(boolean selected)
	{
		isSelected = selected;
	}

	public static final Creator<ProficiencyModel> CREATOR = new Creator<ProficiencyModel>()
	{
		@Override
		public ProficiencyModel createFromParcel(Parcel in)
		{
			return new ProficiencyModel(in);
		}

		@Override
		public ProficiencyModel[] newArray(int size)
		{
			return new ProficiencyModel[size];
		}
	};
}
