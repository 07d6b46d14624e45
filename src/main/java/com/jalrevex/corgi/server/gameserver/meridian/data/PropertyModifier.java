/*
 * Plain holder for the four fields of a property modifier: type, modify type, attribute type and a
 * float attribute value. It converts among the protocol message, the shared config type and
 * itself. Two constructors copy the fields in from the protocol message or the config type, and
 * toProtoBuf and toClientServerCommonPropertyModifier copy them back out. MeridianMgr uses it to
 * turn protocol modifiers into config modifiers.
 */
package com.jalrevex.corgi.server.gameserver.meridian.data;

import com.jalrevex.corgi.protocol.CommonProtocols;

public class PropertyModifier
{

	/**
	 * The type is always set to 1 and the modify type to 3; only the attribute type and value come
	 * from the arguments.
	 */
	public PropertyModifier(int attributeType, float attributeValue)
	{
		this.type = 1;
		this.modifyType = 3;
		this.attributeType = attributeType;
		this.attributeValue = attributeValue;
	}

	public PropertyModifier(com.jalrevex.corgi.protocol.CommonProtocols.PropertyModifier proto)
	{
		this.type = proto.getType();
		this.modifyType = proto.getModifyType();
		this.attributeType = proto.getAttributeType();
		this.attributeValue = proto.getAttributeValue();
	}

	public PropertyModifier(ClientServerCommon.PropertyModifier modifierCfg)
	{
		this.type = modifierCfg.get_type();
		this.modifyType = modifierCfg.get_modifyType();
		this.attributeType = modifierCfg.get_attributeType();
		this.attributeValue = modifierCfg.get_attributeValue();
	}

	/**
	 * Sets the same four fields as the constructors read, so converting a protocol message in and
	 * back out reproduces its field values.
	 */
	public CommonProtocols.PropertyModifier toProtoBuf()
	{
		CommonProtocols.PropertyModifier.Builder builder = CommonProtocols.PropertyModifier.newBuilder();
		builder.setAttributeType(attributeType);
		builder.setAttributeValue(attributeValue);
		builder.setModifyType(modifyType);
		builder.setType(type);
		return builder.build();
		
	}

	/**
	 * Builds a new config object on each call, so changing the result does not change this object.
	 */
	public ClientServerCommon.PropertyModifier toClientServerCommonPropertyModifier()
	{
		ClientServerCommon.PropertyModifier mf = new ClientServerCommon.PropertyModifier();
		mf.set_attributeType(getAttributeType());
		mf.set_attributeValue(getAttributeValue());
		mf.set_modifyType(getModifyType());
		mf.set_type(getType());
		return mf;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public int getModifyType()
	{
		return modifyType;
	}

	public void setModifyType(int modifyType)
	{
		this.modifyType = modifyType;
	}

	public int getAttributeType()
	{
		return attributeType;
	}

	public void setAttributeType(int attributeType)
	{
		this.attributeType = attributeType;
	}

	public float getAttributeValue()
	{
		return attributeValue;
	}

	public void setAttributeValue(float attributeValue)
	{
		this.attributeValue = attributeValue;
	}

	private int type;
	private int modifyType;
	private int attributeType;
	/**
	 * The value is passed through every conversion unchanged, with no rounding or scaling.
	 */
	private float attributeValue;
}
