/*
 * Holds two "updated" flags and two description texts for terms and conditions and the privacy
 * policy. Gson fills them from the matching JSON keys, and the object moves between components as
 * a Parcelable. The only constructor is the protected Parcel one, which CREATOR calls when it
 * unmarshals.
 */
package com.apps.ondemand.app.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TermsPrivacyModel implements Parcelable
{
	@Expose
	@SerializedName("isPrivacyPolicyUpdated")
	private boolean isPrivacyPolicyUpdated;

	@Expose
	@SerializedName("isTermAndConditionUpdated")
	private boolean isTermAndConditionUpdated;

	@Expose
	@SerializedName("termConditionDescription")
	private String termConditionDescription;


	@Expose
	@SerializedName("privacyPolicyDescription")
	private String privacyPolicyDescription;


	protected TermsPrivacyModel(Parcel in)
	{
		// The two flags are read as single bytes, privacy first and terms second, as writeToParcel
		// writes them. Swapping either order would quietly exchange the two flags, because both
		// have the same format.
		isPrivacyPolicyUpdated = in.readByte() != 0;
		isTermAndConditionUpdated = in.readByte() != 0;
		// Parcel's writeString and readString keep null, so a description missing from the JSON
		// comes back as null.
		termConditionDescription = in.readString();
		privacyPolicyDescription = in.readString();
	}

	public static final Creator<TermsPrivacyModel> CREATOR = new Creator<TermsPrivacyModel>()
	{
		@Override
		public TermsPrivacyModel createFromParcel(Parcel in)
		{
			return new TermsPrivacyModel(in);
		}

		@Override
		public TermsPrivacyModel[] newArray(int size)
		{
			return new TermsPrivacyModel[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeByte((byte) (isPrivacyPolicyUpdated ? 1 : 0));
		dest.writeByte((byte) (isTermAndConditionUpdated ? 1 : 0));
		dest.writeString(termConditionDescription);
		dest.writeString(privacyPolicyDescription);
	}


	public boolean getIsPrivacyPolicyUpdated()
	{
		return isPrivacyPolicyUpdated;
	}

	public void setIsPrivacyPolicyUpdated(boolean isPrivacyPolicyUpdated)
	{
		this.isPrivacyPolicyUpdated = isPrivacyPolicyUpdated;
	}

	public boolean getIsTermAndConditionUpdated()
	{
		return isTermAndConditionUpdated;
	}

	public void setIsTermAndConditionUpdated(boolean isTermAndConditionUpdated)
	{
		this.isTermAndConditionUpdated = isTermAndConditionUpdated;
	}

	public String getTermConditionDescription()
	{
		return termConditionDescription;
	}

	public void setTermConditionDescription(String  termConditionDescription)
	{
		this.termConditionDescription = termConditionDescription;
	}

	public String getPrivacyPolicyDescription()
	{
		return privacyPolicyDescription;
	}

	public void setPrivacyPolicyDescription(String privacyPolicyDescription)
	{
		this.privacyPolicyDescription = privacyPolicyDescription;
	}
}
