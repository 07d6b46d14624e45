/*
 * Holds one partner placement: the position, the partner slot, a resource config id and the
 * avatar's Guid. It converts to and from the CommonProtocols.Partner message. avatarGuid is the
 * only field that starts as null.
 */
package com.jalrevex.corgi.server.gameserver.partner.data;

import com.jalrevex.common.Guid;
import com.jalrevex.corgi.protocol.CommonProtocols;

/**
 * 伙伴上阵信息类
 */
public class Partner
{
	// 据点Id
	private int			positionId	= 0;

	// 侠客/伙伴Id
	private int			partnerId	= 0;

	// 资源配置Id
	private int			resourceId	= 0;

	// 角色Guid
	private Guid		avatarGuid	= null;

	public Partner()
	{

	}

	public Partner(int _positionId, int _partnerId, int _resourceId, Guid _avatarGuid)
	{
		positionId = _positionId;
		partnerId = _partnerId;
		resourceId = _resourceId;
		avatarGuid = _avatarGuid;
	}

	public int getPartnerId()
	{
		return partnerId;
	}

	public void setPartnerId(int _partnerId)
	{
		partnerId = _partnerId;
	}

	public Guid getAvatarGuid()
	{
		return avatarGuid;
	}

	public void setAvatarGuid(Guid _avatarGuid)
	{
		avatarGuid = _avatarGuid;
	}

	public int getPositionId()
	{
		return positionId;
	}

	public void setPositionId(int _positionId)
	{
		positionId = _positionId;
	}

	public int getResourceId()
	{
		return resourceId;
	}

	public void setResourceId(int _resourceId)
	{
		resourceId = _resourceId;
	}

	public CommonProtocols.Partner toProtoBuffer()
	{
		CommonProtocols.Partner.Builder builder = CommonProtocols.Partner.newBuilder();
		builder.setPositionId(positionId);
		builder.setPartnerId(partnerId);
		builder.setResourceId(resourceId);
		
		// Skipping the setter keeps a null Guid out of the message; the field is then left at its
		// protobuf default.
		if(avatarGuid != null)
			builder.setAvatarGuid(avatarGuid.toString());

		return builder.build();
	}

	/**
	 * Builds and returns a new Partner from the message; the receiver's own fields are neither
	 * read nor changed, so it can be called on any instance.
	 */
	public Partner fromProtoBuf(CommonProtocols.Partner _partner)
	{
		Partner partner = new Partner();
		partner.setPositionId(_partner.getPositionId());
		partner.setPartnerId(_partner.getPartnerId());
		partner.setResourceId(_partner.getResourceId());
		// There is no presence check, so the Guid is always created from whatever string the
		// message holds.
		partner.setAvatarGuid(Guid.genNewGuid(_partner.getAvatarGuid()));

		return partner;
	}
}
