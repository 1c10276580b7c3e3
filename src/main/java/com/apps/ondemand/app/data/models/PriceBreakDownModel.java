/*
 * Carries the price figures of one job as Gson parses them, with the line items in a nested list,
 * and moves them between components as a Parcelable. writeToParcel and the Parcel constructor walk
 * the same nine fields in the same order, and the list goes through LineItemModel's CREATOR. No
 * arithmetic happens here: every total is stored exactly as received, not computed from the other
 * fields.
 */
package com.apps.ondemand.app.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The cost of a job: labour at the hourly rate for the time spent, the line items, the discount
 * and the worker's share.
 */
public class PriceBreakDownModel implements Parcelable
{
	@Expose
	@SerializedName("spAmount")
	private double spAmount;

	@Expose
	@SerializedName("totalJobAmount")
	private double totalJobAmount;

	@Expose
	@SerializedName("discountAmount")
	private double discountAmount;

	@Expose
	@SerializedName("serviceName")
	private String serviceName;

	@Expose
	@SerializedName("serviceHourlyRate")
	private double serviceHourlyRate;

	/**
	 * Hours and minutes spent arrive as two separate ints, and this class does not combine them.
	 */
	@Expose
	@SerializedName("totalHoursSpent")
	private int totalHoursSpent;

	@Expose
	@SerializedName("totalMinutesSpent")
	private int totalMinutesSpent;

	@Expose
	@SerializedName("totalLineItemAmount")
	private double totalLineItemAmount;

	@Expose
	@SerializedName("lineItems")
	private List<LineItemModel> lineItems;

	/**
	 * Reads in the order writeToParcel writes. A null line item list stays null.
	 */
	protected PriceBreakDownModel(Parcel in)
	{
		// The doubles, the string and the ints are read in writeToParcel's order. Reading
		// totalHoursSpent before serviceHourlyRate, for instance, would misread the bytes of both.
		spAmount = in.readDouble();
		totalJobAmount = in.readDouble();
		discountAmount = in.readDouble();
		serviceName = in.readString();
		serviceHourlyRate = in.readDouble();
		totalHoursSpent = in.readInt();
		totalMinutesSpent = in.readInt();
		totalLineItemAmount = in.readDouble();
		lineItems = in.createTypedArrayList(LineItemModel.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeDouble(spAmount);
		dest.writeDouble(totalJobAmount);
		dest.writeDouble(discountAmount);
		dest.writeString(serviceName);
		dest.writeDouble(serviceHourlyRate);
		dest.writeInt(totalHoursSpent);
		dest.writeInt(totalMinutesSpent);
		dest.writeDouble(totalLineItemAmount);
		// Writes a count and then each item through its own writeToParcel, or writes -1 for a null
		// list.
		dest.writeTypedList(lineItems);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public double getSpAmount()
	{
		return spAmount;
	}

	public double getTotalJobAmount()
	{
		return totalJobAmount;
	}

	public double getDiscountAmount()
	{
		return discountAmount;
	}

	public String getServiceName()
	{
		return serviceName;
	}

	public double getServiceHourlyRate()
	{
		return serviceHourlyRate;
	}

	public int getTotalHoursSpent()
	{
		return totalHoursSpent;
	}

	public int getTotalMinutesSpent()
	{
		return totalMinutesSpent;
	}

	public double getTotalLineItemAmount()
	{
		return totalLineItemAmount;
	}

	public List<LineItemModel> getLineItems()
	{
		return lineItems;
	}

	/**
	 * JobDetailModel's readParcelable also reaches this CREATOR, through the class loader it
	 * passes.
	 */
	public static final Creator<PriceBreakDownModel> CREATOR = new Creator<PriceBreakDownModel>()
	{
		@Override
		public PriceBreakDownModel createFromParcel(Parcel in)
		{
			return new PriceBreakDownModel(in);
		}

		@Override
		public PriceBreakDownModel[] newArray(int size)
		{
			return new PriceBreakDownModel[size];
		}
	};
}
