/*
 * Wraps one shared Jackson ObjectMapper in an eagerly created singleton that converts objects to
 * JSON text and back. writeObjectJson and readJsonObject log any exception and return null, while
 * readJson lets exceptions propagate to the caller.
 */
package com.jalrevex.commondata;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.JavaType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JacksonCommon
{
	private Logger logger = LoggerFactory.getLogger(JacksonCommon.class);
	
	private JacksonCommon(){
		init();
	}
	
	/**
	 * Created at class initialization; the constructor runs init, so the mapper exists before
	 * getInstance returns.
	 */
	private static final JacksonCommon jacksonCommon = new JacksonCommon();
	public static JacksonCommon getInstance()
	{
		return jacksonCommon;
	}
	
	private ObjectMapper	objectMapper	= null;

	public void init()
	{
		this.objectMapper = new ObjectMapper();
	}
	
	/**
	 * Afterwards every conversion hits a null mapper; the two catching methods log this and return
	 * null until init runs again.
	 */
	public void destory()
	{
		try
		{
			this.objectMapper = null;
		}
		catch (Exception e)
		{
			logger.error(ExceptionUtils.getStackTrace(e));
		}
	}
	
	public String writeObjectJson(Object obj)
	{
		String data = null;
		try
		{
	        data = objectMapper.writeValueAsString(obj);
		}
		catch (Exception e)
		{
			logger.error(ExceptionUtils.getStackTrace(e));
		}
		
		return data;
	}
	
	public <T> T readJsonObject(String json, Class<T> clazz)
	{	
		T obj = null;
		
		try
		{
			obj = objectMapper.readValue(json, clazz);
		}
		catch (Exception e)
		{
			logger.error(ExceptionUtils.getStackTrace(e));
		}
		return obj;
	}
    
	public <T> T readJson(String jsonStr, Class<?> collectionClass, Class<?>... elementClasses) throws Exception
	{
        // For example, readJson(s, List.class, Item.class) reads s as a List of Item objects.
        JavaType javaType = objectMapper.getTypeFactory().constructParametricType(collectionClass, elementClasses);
        return objectMapper.readValue(jsonStr, javaType);
    }
}
