/*
 * Gson fills the title and the week number and year from JSON. The object moves between components
 * as a Parcelable whose writeToParcel and Parcel constructor use the order title, week number,
 * week year, and it reports item type 13 for lists.
 */
package com.apps.ondemand.app.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.apps.ondemand.common.model.ListItem;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A past earnings week, named by its title and found by its week number and year.
 */
public class WeekModel implements Parcelable, ListItem
{
	@Expose
	@SerializedName("title")
	private String title;

	@Expose
	@SerializedName("weekNumber")
	private int weekNumber;

	@Expose
	@SerializedName("weekYear")
	private int weekYear;

	/**
	 * Reads the two ints in write order; swapping them would give back the year as the week
	 * number.
	 */
	protected WeekModel(Parcel in)
	{
		title = in.readString();
		weekNumber = in.readInt();
		weekYear = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(title);
		dest.writeInt(weekNumber);
		dest.writeInt(weekYear);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public String getTitle()
	{
		return title;
	}

	public int getWeekNumber()
	{
		return weekNumber;
	}

	public int getWeekYear()
	{
		return weekYear;
	}

	public static final Creator<WeekModel> CREATOR = new Creator<WeekModel>()
	{
		@Override
		public WeekModel createFromParcel(Parcel in)
		{
			return new WeekModel(in);
		}

		@Override
		public WeekModel[] newArray(int size)
		{
			return new WeekModel[size];
		}
	};

	@Override
	public int getItemType()
	{
		return 13;
	}
}
