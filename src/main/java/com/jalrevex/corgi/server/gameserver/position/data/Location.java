/*
 * Holds one item placed on a formation: the item's guid, its resource id, the display slot it
 * occupies and an index. toProtoBuffer turns it into the client message. It takes the formation id
 * and the battle position from the caller, because the item itself stores only its display slot.
 */
package com.jalrevex.corgi.server.gameserver.position.data;

import com.jalrevex.common.Guid;
import com.jalrevex.corgi.protocol.CommonProtocols;

public class Location 
{
	private Guid guid;
	private int resourceId;
	private int locationId;
	private int index;

	/**
	 * Leaves index at 0; the four-argument form is used when a saved index is restored.
	 */
	public Location(Guid _guid, int _locationId, int _resourceId)
	{
		guid = _guid;
		locationId = _locationId;
		resourceId = _resourceId;
	}
	//带位置的恢复
	public Location(Guid _guid, int _locationId, int _resourceId,int index)
	{
		guid = _guid;
		locationId = _locationId;
		resourceId = _resourceId;
		this.index=index;
	}
	
	public int getResourceId() 
	{
		return resourceId;
	}

	public Guid getGuid() 
	{
		return guid;
	}

	public void setGuid(Guid guid) 
	{
		this.guid = guid;
	}

	public void setResourceId(int resourceId) 
	{
		this.resourceId = resourceId;
	}

	public int getLocationId() 
	{
		return locationId;
	}

	public void setLocationId(int locationId) 
	{
		this.locationId = locationId;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public CommonProtocols.Location toProtoBuffer(int positionId, int battlePosition)
	{
		CommonProtocols.Location.Builder builder = CommonProtocols.Location.newBuilder();
		builder.setGuid(guid.toString());
		// The wire field named location id receives the battle position, while the stored display
		// slot goes out as the show location id.
		builder.setLocationId(battlePosition);
		builder.setRecourseId(resourceId);
		builder.setPositionId(positionId);
		builder.setShowLocationId(locationId);
		builder.setIndex(index);

		return builder.build();
	}
	
	
}
