/*
 * Carries a job's street address, city, country and coordinates, filled by Gson from the JSON
 * keys. The Parcel constructor and writeToParcel move them in one fixed order: the three strings
 * first, then latitude and longitude as doubles.
 */
package com.apps.ondemand.app.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Where a job takes place. It is Parcelable because it travels inside JobDetailModel.
 */
public class JobAddressModel implements Parcelable
{
	@Expose
	@SerializedName("primaryAddress")
	private String primaryAddress;

	@Expose
	@SerializedName("city")
	private String city;

	@Expose
	@SerializedName("country")
	private String country;

	/**
	 * Degrees as a double. It stays 0 when the JSON key is absent, because Gson leaves a primitive
	 * field at its default.
	 */
	@Expose
	@SerializedName("latitude")
	private double latitude;

	@Expose
	@SerializedName("longitude")
	private double longitude;

	/**
	 * Must read exactly as writeToParcel writes. A skipped or extra read would shift every later
	 * value, so that latitude could come back from the longitude slot.
	 */
	protected JobAddressModel(Parcel in)
	{
		primaryAddress = in.readString();
		city = in.readString();
		country = in.readString();
		latitude = in.readDouble();
		longitude = in.readDouble();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(primaryAddress);
		dest.writeString(city);
		dest.writeString(country);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public String getPrimaryAddress()
	{
		return primaryAddress;
	}

	public String getCity()
	{
		return city;
	}

	public String getCountry()
	{
		return country;
	}

	public double getLatitude()
	{
		return latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}

	public static final Creator<JobAddressModel> CREATOR = new Creator<JobAddressModel>()
	{
		@Override
		public JobAddressModel createFromParcel(Parcel in)
		{
			return new JobAddressModel(in);
		}

		@Override
		public JobAddressModel[] newArray(int size)
		{
			return new JobAddressModel[size];
		}
	};
}
