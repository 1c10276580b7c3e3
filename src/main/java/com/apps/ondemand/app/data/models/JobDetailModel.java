/*
 * Gathers the full record of one job as Gson parses it from the job detail JSON, with the address,
 * price breakdown and route list parsed into their own model types. The object is Parcelable so
 * that a screen can hand it on whole. writeToParcel and the Parcel constructor walk the same
 * twenty-eight fields in one fixed order, and the nested types go through their own Parcelable
 * code. Only the message count, the started flag and the pickup coordinates have setters, so those
 * are the only values this class lets callers change after parsing.
 */
package com.apps.ondemand.app.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Everything the job screen shows about one job: the customer, the address, the service, the
 * status with its timer, the price and the stored route. Times are in seconds.
 */
public class JobDetailModel implements Parcelable
{
	@Expose
	@SerializedName("jobId")
	private String jobId;

	@Expose
	@SerializedName("jobIdIdentifier")
	private String jobIdIdentifier;

	@Expose
	@SerializedName("name")
	private String name;

	@Expose
	@SerializedName("profileImage")
	private String profileImage;

	@Expose
	@SerializedName("avgRating")
	private float avgRating;

	@Expose
	@SerializedName("phoneNumber")
	private String phoneNumber;

	@Expose
	@SerializedName("userProfileId")
	private String userProfileId;

	@Expose
	@SerializedName("jobAddress")
	private JobAddressModel jobAddress;

	@Expose
	@SerializedName("serviceImage")
	private String serviceImage;

	@Expose
	@SerializedName("serviceName")
	private String serviceName;

	@Expose
	@SerializedName("serviceDescription")
	private String serviceDescription;

	/**
	 * Status code exactly as the server sends it; this class attaches no meaning to the values.
	 */
	@Expose
	@SerializedName("spJobStatus")
	private int spJobStatus;

	@Expose
	@SerializedName("jobScheduleTime")
	private String jobScheduleTime;

	@Expose
	@SerializedName("jobStartTime")
	private String jobStartTime;

	@Expose
	@SerializedName("totalJobDuration")
	private int totalJobDuration;

	@Expose
	@SerializedName("workDescription")
	private String workDescription;

	@Expose
	@SerializedName("specialInstruction")
	private String specialInstruction;

	/**
	 * setMessageCount overwrites the parsed count in place, so a later parcel carries the new
	 * value and not the server's.
	 */
	@Expose
	@SerializedName("messageCount")
	private int messageCount;

	@Expose
	@SerializedName("isJobStart")
	private boolean isJobStart;

	@Expose
	@SerializedName("jobElapsedTime")
	private long jobElapsedTime;

	@Expose
	@SerializedName("jobPauseStartTiming")
	private long jobPauseStartTiming;

	@Expose
	@SerializedName("priceBreakDown")
	private PriceBreakDownModel priceBreakDownModel;

	@Expose
	@SerializedName("isSpRated")
	private boolean isSpRated;

	@Expose
	@SerializedName("isSpRatingScreenShown")
	private boolean isSpRatingScreenShown;

	@Expose
	@SerializedName("totalAmount")
	private double totalAmount;

	/**
	 * Pickup point. Unlike the job address coordinates, it has setters, so it can be replaced
	 * after parsing.
	 */
	@Expose
	@SerializedName("pickupLatitude")
	private double pickupLatitude;

	@Expose
	@SerializedName("pickupLongitude")
	private double pickupLongitude;

	/**
	 * Route points in the order the JSON lists them. This is null when the JSON has no route key,
	 * and that null survives parcelling.
	 */
	@Expose
	@SerializedName("route")
	private List<RouteModel> routeModel;

	/**
	 * Reads in the order writeToParcel writes; the address, price and route go through their own
	 * Parcelable code and may be null.
	 */
	protected JobDetailModel(Parcel in)
	{
		jobId = in.readString();
		jobIdIdentifier = in.readString();
		name = in.readString();
		profileImage = in.readString();
		avgRating = in.readFloat();
		phoneNumber = in.readString();
		userProfileId = in.readString();
		// Passing JobAddressModel's class loader lets readParcelable find that class's CREATOR. A
		// null address was written as a null marker and reads back as null.
		jobAddress = in.readParcelable(JobAddressModel.class.getClassLoader());
		serviceImage = in.readString();
		serviceName = in.readString();
		serviceDescription = in.readString();
		spJobStatus = in.readInt();
		jobScheduleTime = in.readString();
		jobStartTime = in.readString();
		totalJobDuration = in.readInt();
		workDescription = in.readString();
		specialInstruction = in.readString();
		messageCount = in.readInt();
		// Each boolean travels as one byte, 1 or 0, and any non-zero byte reads back as true.
		isJobStart = in.readByte() != 0;
		jobElapsedTime = in.readLong();
		jobPauseStartTiming = in.readLong();
		// Uses the same null-tolerant nested read as the address, with the price breakdown's own
		// class loader.
		priceBreakDownModel = in.readParcelable(PriceBreakDownModel.class.getClassLoader());
		isSpRated = in.readByte() != 0;
		isSpRatingScreenShown = in.readByte() != 0;
		totalAmount = in.readDouble();
		pickupLatitude = in.readDouble();
		pickupLongitude = in.readDouble();
		// Reads what writeTypedList wrote: a count, then each RouteModel through its CREATOR. A
		// count of -1 gives back null, not an empty list.
		routeModel = in.createTypedArrayList(RouteModel.CREATOR);
	}

	/**
	 * This write order is the contract with the constructor above. Any field that is added,
	 * removed or moved must change both methods in the same way, or every later field reads from
	 * the wrong slot.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(jobId);
		dest.writeString(jobIdIdentifier);
		dest.writeString(name);
		dest.writeString(profileImage);
		dest.writeFloat(avgRating);
		dest.writeString(phoneNumber);
		dest.writeString(userProfileId);
		// writeParcelable also records the class name, which the matching readParcelable uses with
		// the class loader to pick the CREATOR.
		dest.writeParcelable(jobAddress, flags);
		dest.writeString(serviceImage);
		dest.writeString(serviceName);
		dest.writeString(serviceDescription);
		dest.writeInt(spJobStatus);
		dest.writeString(jobScheduleTime);
		dest.writeString(jobStartTime);
		dest.writeInt(totalJobDuration);
		dest.writeString(workDescription);
		dest.writeString(specialInstruction);
		dest.writeInt(messageCount);
		dest.writeByte((byte) (isJobStart ? 1 : 0));
		dest.writeLong(jobElapsedTime);
		dest.writeLong(jobPauseStartTiming);
		dest.writeParcelable(priceBreakDownModel, flags);
		dest.writeByte((byte) (isSpRated ? 1 : 0));
		dest.writeByte((byte) (isSpRatingScreenShown ? 1 : 0));
		dest.writeDouble(totalAmount);
		dest.writeDouble(pickupLatitude);
		dest.writeDouble(pickupLongitude);
		dest.writeTypedList(routeModel);
	}

	/**
	 * 0 because no field holds a file descriptor.
	 */
	@Override
	public int describeContents()
	{
		return 0;
	}

	public String getJobId()
	{
		return jobId;
	}

	public String getJobIdIdentifier()
	{
		return jobIdIdentifier;
	}

	public String getName()
	{
		return name;
	}

	public String getProfileImage()
	{
		return profileImage;
	}

	public float getAvgRating()
	{
		return avgRating;
	}

	public String getPhoneNumber()
	{
		return phoneNumber;
	}

	public String getUserProfileId()
	{
		return userProfileId;
	}

	public JobAddressModel getJobAddress()
	{
		return jobAddress;
	}

	public String getServiceImage()
	{
		return serviceImage;
	}

	public String getServiceName()
	{
		return serviceName;
	}

	public String getServiceDescription()
	{
		return serviceDescription;
	}

	public int getSpJobStatus()
	{
		return spJobStatus;
	}

	public String getJobScheduleTime()
	{
		return jobScheduleTime;
	}

	public String getJobStartTime()
	{
		return jobStartTime;
	}

	public int getTotalJobDuration()
	{
		return totalJobDuration;
	}

	public String getWorkDescription()
	{
		return workDescription;
	}

	public String getSpecialInstruction()
	{
		return specialInstruction;
	}

	public int getMessageCount()
	{
		return messageCount;
	}

	public void setMessageCount(int messageCount)
	{
		this.messageCount = messageCount;
	}

	public boolean isJobStart()
	{
		return isJobStart;
	}

	public void setJobStart(boolean jobStart)
	{
		isJobStart = jobStart;
	}

	public long getJobElapsedTime()
	{
		return jobElapsedTime;
	}

	public long getJobPauseStartTiming()
	{
		return jobPauseStartTiming;
	}

	public PriceBreakDownModel getPriceBreakDownModel()
	{
		return priceBreakDownModel;
	}

	public boolean isSpRated()
	{
		return isSpRated;
	}

	public boolean isSpRatingScreenShown()
	{
		return isSpRatingScreenShown;
	}

	public double getTotalAmount()
	{
		return totalAmount;
	}

	public double getPickupLatitude()
	{
		return pickupLatitude;
	}

	public void setPickupLatitude(double pickupLatitude)
	{
		this.pickupLatitude = pickupLatitude;
	}

	public double getPickupLongitude()
	{
		return pickupLongitude;
	}

	public void setPickupLongitude(double pickupLongitude)
	{
		this.pickupLongitude = pickupLongitude;
	}

	public List<RouteModel> getRouteModel()
	{
		return routeModel;
	}

	/**
	 * Android uses CREATOR to rebuild a JobDetailModel from a Parcel, for example when it comes
	 * out of an Intent extra or a Bundle.
	 */
	public static final Creator<JobDetailModel> CREATOR = new Creator<JobDetailModel>()
	{
		@Override
		public JobDetailModel createFromParcel(Parcel in)
		{
			return new JobDetailModel(in);
		}

		@Override
		public JobDetailModel[] newArray(int size)
		{
			return new JobDetailModel[size];
		}
	};
}
