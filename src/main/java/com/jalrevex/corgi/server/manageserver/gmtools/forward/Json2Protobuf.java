/*
 * Fills a protobuf builder from a JSONObject by looking fields up in the message descriptor.
 * setBuilderValue walks every key, and handleField resolves each key to a field. handleValue then
 * reads the value either as a nested object, through handleObject, which recurses into
 * setBuilderValue, or as a scalar through handlePrimitive. Keys that name no field are skipped
 * without error.
 */
package com.jalrevex.corgi.server.manageserver.gmtools.forward;

import com.google.protobuf.ByteString;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Message;

import java.util.Iterator;
import java.util.Locale;

import net.sf.json.JSONObject;

public class Json2Protobuf
{
	/**
	 * 把json值赋值给protobuf-message的builder
	 * 
	 * @param json
	 * @param builder
	 */
	public static void setBuilderValue(JSONObject json, Message.Builder builder)
	{
		@SuppressWarnings("rawtypes")
		Iterator iterator = json.keys();
		while (iterator.hasNext())
		{
			Object o = iterator.next();
			handleField(json, builder, o.toString());
		}
	}

	/**
	 * 处理protobuf-message中的某个字段
	 * 
	 * @param json
	 * @param builder
	 * @param fieldName
	 */
	public static void handleField(JSONObject json, Message.Builder builder, String fieldName)
	{
		Descriptor type = builder.getDescriptorForType();
		// An exact name match comes first. A lowercase retry is kept only for group fields, which
		// must also have a message type name equal to the key; key "Item" thus matches group field
		// "item" of type Item.
		FieldDescriptor field = type.findFieldByName(fieldName);

		if (field == null)
		{
			String lowerName = fieldName.toLowerCase(Locale.US);
			field = type.findFieldByName(lowerName);
			// Group field names are only lowercase, not so for Message field names.
			if (field != null && field.getType() != FieldDescriptor.Type.GROUP)
			{
				field = null;
			}
		}

		// Again, special-case group names as the message/field isn't
		// already linked properly.
		if (field != null && field.getType() == FieldDescriptor.Type.GROUP)
		{
			if (!field.getMessageType().getName().equals(fieldName))
			{
				field = null;
			}
		}

		if (field != null)
		{
			handleValue(json, builder, field, fieldName);
		}
	}

	/**
	 * protobuf占位
	 * 
	 * @param json
	 * @param builder
	 * @param field
	 * @param fieldName
	 */
	@SuppressWarnings("unused")
	private static void handleValue(JSONObject json, Message.Builder builder, FieldDescriptor field, String fieldName)
	{
		Object value = null;

		// Groups also have Java type MESSAGE, so they take the object path too.
		if (field.getJavaType() == FieldDescriptor.JavaType.MESSAGE)
		{
			value = handleObject(json, builder, field, fieldName);
		}
		else
		{
			value = handlePrimitive(json, field, fieldName);
		}

		if (value != null)
		{
			// One call adds one element to a repeated field.
			if (field.isRepeated())
			{
				builder.addRepeatedField(field, value);
			}
			else
			{
				builder.setField(field, value);
			}
		}
	}

	/**
	 * protobuf各种类型的简单类型处理
	 * 
	 * @param json
	 * @param field
	 * @param fieldName
	 * @return
	 */
	private static Object handlePrimitive(JSONObject json, FieldDescriptor field, String fieldName)
	{
		Object value = null;
		switch (field.getType())
		{
		case INT32:
		case SINT32:
		case SFIXED32:
			value = json.getInt(fieldName);
			break;
		case INT64:
		case SINT64:
		case SFIXED64:
			value = json.getLong(fieldName);
			break;
		case UINT32:
		case FIXED32:
			// Unsigned 32-bit fields are read through getInt like signed ones; 64-bit ones through
			// getLong.
			value = json.getInt(fieldName);
			break;
		case UINT64:
		case FIXED64:
			value = json.getLong(fieldName);
			break;
		case FLOAT:
			// The double read is narrowed to float.
			value = (float) json.getDouble(fieldName);
			break;
		case DOUBLE:
			value = json.getDouble(fieldName);
			break;
		case BOOL:
			value = json.getBoolean(fieldName);
			break;
		case STRING:
			value = json.getString(fieldName);
			break;
		case BYTES:
			// The bytes stored are the UTF-8 encoding of the string value.
			value = ByteString.copyFromUtf8(json.getString(fieldName));
			break;
		case ENUM:
			value = "not support enum";
			break;
		case MESSAGE: // Fall through
		case GROUP:
			// Unreachable, because handleValue sends every MESSAGE-typed field, groups included,
			// to handleObject.
			throw new RuntimeException("Can't get here.");
		}

		return value;
	}

	/**
	 * protobuf对对象的处理
	 * 
	 * @param json
	 * @param builder
	 * @param field
	 * @param fieldName
	 * @return
	 */
	private static Object handleObject(JSONObject json, Message.Builder builder, FieldDescriptor field, String fieldName)
	{
		Object value;
		// The sub-builder has the field's message type, so the nested keys resolve against that
		// type's descriptor.
		Message.Builder subBuilder = builder.newBuilderForField(field);
		json = json.getJSONObject(fieldName);
		if (json != null)
		{
			setBuilderValue(json, subBuilder);
		}
		// Built even when no nested object is found, giving a message with no fields set.
		value = subBuilder.build();
		return value;
	}
}
