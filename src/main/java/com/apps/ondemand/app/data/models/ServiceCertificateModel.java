package com.apps.ondemand.app.data.models;

import com.apps.ondemand.common.model.ListItem;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A service certificate: a title and the URL of its uploaded image. Rows added on the device
 * have no id until the server saves them. The same keys are sent back in "serviceImages".
 */
public class ServiceCertificateModel implements ListItem
{
	@Expose
	@SerializedName("_id")
	private String id;

	@Expose
	@SerializedName("professionalDocsTitle")
	private String professionalDocsTitle;

	@Expose
	@SerializedName("professionalDocsFront")
	private String professionalDocsFront;

	public String getId()
	{
		return id;
	}

	public String getProfessionalDocsTitle()
	{
		return professionalDocsTitle;
	}

	public void setProfessionalDocsTitle(String professionalDocsTitle)
	{
		this.professionalDocsTitle = professionalDocsTitle;
	}

	public String getProfessionalDocsFront()
	{
		return professionalDocsFront;
	}

	public void setProfessionalDocsFront(String professionalDocsFront)
	{
		this.professionalDocsFront = professionalDocsFront;
	}

	@Override
	public int getItemType()
	{
		return 10;
	}
}
