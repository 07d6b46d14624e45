package com.jalrevex.corgi.server.manageserver.gmtools.cmd.data;

/**
 * An item of the configs as the GM tools list it: resource id and its name.
 */
public class SimpleItem
{
	private int resourceId;
	private String resourceName;

	public SimpleItem(int resourceId, String resourceName)
	{
		this.resourceId = resourceId;
		this.resourceName = resourceName;
	}

	public int getResourceId()
	{
		return resourceId;
	}

	public String getResourceName()
	{
		return resourceName;
	}
}
