/*
 * A line item with a name, quantity, price and id that Gson fills from the annotated JSON keys. It
 * moves between components as a Parcelable and appears in lists as ListItem type 12. The isAdded
 * and isEditMode flags carry no Gson annotations, but they are written to the Parcel, so they
 * survive a round trip.
 */
package com.apps.ondemand.app.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.apps.ondemand.common.model.ListItem;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LineItemModel implements Parcelable, ListItem
{

	@Expose
	@SerializedName("itemName")
	private String itemName;

	@Expose
	@SerializedName("itemQuantity")
	private int itemQuantity;

	@Expose
	@SerializedName("itemPrice")
	private float itemPrice;

	@Expose
	@SerializedName("_id")
	private String id;

	/**
	 * These start as added and not in edit mode. The no-arg constructor keeps these defaults, and
	 * the two-argument constructor overrides both.
	 */
	boolean isAdded = true;
	boolean isEditMode = false;

	public LineItemModel()
	{
	}

	public LineItemModel(boolean isAdded, boolean isEditMode)
	{
		this.isAdded = isAdded;
		this.isEditMode = isEditMode;
	}

	/**
	 * Fields are read in exactly the order writeToParcel writes them. Changing one method without
	 * the other shifts every later field and corrupts it.
	 */
	protected LineItemModel(Parcel in)
	{
		itemName = in.readString();
		itemQuantity = in.readInt();
		itemPrice = in.readFloat();
		id = in.readString();
		// Each boolean travels as one byte, and any non-zero byte reads back as true.
		isAdded = in.readByte() != 0;
		isEditMode = in.readByte() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(itemName);
		dest.writeInt(itemQuantity);
		dest.writeFloat(itemPrice);
		dest.writeString(id);
		dest.writeByte((byte) (isAdded ? 1 : 0));
		dest.writeByte((byte) (isEditMode ? 1 : 0));
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public String getItemName()
	{
		return itemName;
	}

	public void setItemName(String itemName)
	{
		this.itemName = itemName;
	}

	public int getItemQuantity()
	{
		return itemQuantity;
	}

	public void setItemQuantity(int itemQuantity)
	{
		this.itemQuantity = itemQuantity;
	}

	public float getItemPrice()
	{
		return itemPrice;
	}

	public void setItemPrice(float itemPrice)
	{
		this.itemPrice = itemPrice;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public boolean isAdded()
	{
		return isAdded;
	}

	public void setAdded(boolean added)
	{
		isAdded = added;
	}

	public boolean isEditMode()
	{
		return isEditMode;
	}

	public void setEditMode(boolean editMode)
	{
		isEditMode = editMode;
	}

	/**
	 * Parcelable needs this static CREATOR field to rebuild instances; it does so through the
	 * protected Parcel constructor.
	 */
	public static final Creator<LineItemModel> CREATOR = new Creator<LineItemModel>()
	{
		@Override
		public LineItemModel createFromParcel(Parcel in)
		{
			return new LineItemModel(in);
		}

		@Override
		public LineItemModel[] newArray(int size)
		{
			return new LineItemModel[size];
		}
	};

	@Override
	public int getItemType()
	{
		// This constant type code is the same for every instance. It differs from
		// SpokenLanguageModel's 11 and Progress's 70.
		return 12;
	}
}
