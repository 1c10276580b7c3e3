/*
 * Holds one country that Gson fills from the JSON keys named in @SerializedName, and passes it
 * between Android components as a Parcelable. The Parcel constructor and writeToParcel move the
 * same two strings in the same order, and CREATOR rebuilds instances from a Parcel.
 */
package com.apps.ondemand.app.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.apps.ondemand.common.model.ListItem;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A country and its dialling prefix, such as "+372", which is sent on as "countryCode".
 */
public class CountryModel implements Parcelable, ListItem
{
	@Expose
	@SerializedName("name")
	private String name;

	@Expose
	@SerializedName("countryCode")
	private String countryCode;

	/**
	 * Reads name and then countryCode, the order writeToParcel writes them; swapping either side
	 * would swap the two values.
	 */
	protected CountryModel(Parcel in)
	{
		name = in.readString();
		countryCode = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(name);
		dest.writeString(countryCode);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public String getName()
	{
		return name;
	}

	public String getCountryCode()
	{
		return countryCode;
	}

	public static final Creator<CountryModel> CREATOR = new Creator<CountryModel>()
	{
		@Override
		public CountryModel createFromParcel(Parcel in)
		{
			return new CountryModel(in);
		}

		@Override
		public CountryModel[] newArray(int size)
		{
			return new CountryModel[size];
		}
	};

	@Override
	public int getItemType()
	{
		return 2;
	}
}
