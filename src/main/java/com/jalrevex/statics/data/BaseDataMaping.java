/*
 * Builds, once at construction, a two-level lookup from a message type name to a table that maps
 * readable field names to the short letter keys used in incoming message maps. getValueByKey picks
 * the table for the type and then the key for the field, and the four typed getters only supply
 * the type name from BaseData.DataType. init has to create dataMap before the four builder methods
 * run, because each of them puts its finished table into it. Calling a builder again replaces that
 * type's table with a new one.
 */
package com.jalrevex.statics.data;

import com.jalrevex.commondata.BaseData;

import java.util.HashMap;

public class BaseDataMaping
{
    /**
     * Outer key is a BaseData.DataType name; the inner table maps a field name such as "areaId" to
     * its short key.
     */
    private HashMap<String, HashMap<String, String>> dataMap;
    
    public BaseDataMaping()
    {
        init();
    }

    private void init()
    {
        // Must happen before the builders below, which write into this map.
        dataMap = new HashMap<String, HashMap<String, String>>();
        getAccountMaping();
        getConsumMaping();
        getRechargeMapping();
        getVirtualCurrency();
    }
    
    public String getValueByKey(String key, String msgType)
    {
        HashMap<String, String> object = dataMap.get(msgType);
        // An unknown message type gives an empty string. A known type with an unknown field falls
        // through to HashMap.get, which returns null.
        if(object == null)
        {
            return "";
        }

        return object.get(key);
    }
    
    public String getAccValue(String key)
    {
        return getValueByKey(key, BaseData.DataType.ACCOUNT.getName());
    }
    
    public String getCousumValue(String key)
    {
        return getValueByKey(key, BaseData.DataType.CONSUM.getName());
    }
    
    public String getRechargeValue(String key)
    {
        return getValueByKey(key, BaseData.DataType.RECHARGE.getName());
    }
    
    public String getVirCurrencyValue(String key)
    {
        return getValueByKey(key, BaseData.DataType.VIRTUALCURRENCY.getName());
    }

    /**
     * Short keys are unique only inside one type: "accountId" is "b" here but "e" in the
     * consumption table. Account messages carry thirteen fields, keyed "a" to "k", then "m" and
     * "n".
     */
    public void getAccountMaping()
    {
        HashMap<String, String> object = new HashMap<String, String>();
        object.put("event", "a");
        object.put("accountId", "b");
        object.put("deviceGuid", "c");
        object.put("channelId", "d");
        object.put("areaId", "e");
        object.put("accountName", "f");
        object.put("level", "g");
        object.put("money", "h");
        object.put("virtualMoney1", "i");
        object.put("virtualMoney2", "j");
        object.put("virtualMoney3", "k");
        object.put("persons", "m");
        object.put("msgTime", "n");
        
        dataMap.put(BaseData.DataType.ACCOUNT.getName(), object);
    }
    
    public void getConsumMaping()
    {
        HashMap<String, String> object = new HashMap<String, String>();
        
        object.put("event", "a");
        object.put("item", "b");
        object.put("itemNumber", "c");
        object.put("price", "d");
        object.put("accountId", "e");
        object.put("areaId", "f");
        object.put("level", "g");
        object.put("money", "h");
        object.put("channelId", "i");
        object.put("msgTime", "j");
        
        dataMap.put(BaseData.DataType.CONSUM.getName(), object);
    }
    
    /**
     * Recharge messages use fourteen fields, keyed "a" to "n" in order.
     */
    public void getRechargeMapping()
    {
        HashMap<String, String> object = new HashMap<String, String>();
        
        object.put("event", "a");
        object.put("orderId", "b");
        object.put("iapId", "c");
        object.put("currencyAmount", "d");
        object.put("currencyType", "e");
        object.put("virtualCurrencyAmount", "f");
        object.put("paymentType", "g");
        object.put("accountId", "h");
        object.put("result", "i");
        object.put("areaId", "j");
        object.put("level", "k");
        object.put("money", "l");
        object.put("channelId", "m");
        object.put("msgTime", "n");
        
        dataMap.put(BaseData.DataType.RECHARGE.getName(), object);
    }

    /**
     * The field names are used exactly as incoming senders spell them, so "virtualCurrentAmount"
     * must stay as written.
     */
    public void getVirtualCurrency()
    {
        HashMap<String, String> object = new HashMap<String, String>();
        object.put("event", "a");
        object.put("virtualCurrentAmount", "b");
        object.put("reason", "c");
        object.put("accountId", "d");
        object.put("virtualCurrencyType", "e");
        object.put("areaId", "f");
        object.put("level", "g");
        object.put("money", "h");
        object.put("channelId", "i");
        object.put("msgTime", "j");

        dataMap.put(BaseData.DataType.VIRTUALCURRENCY.getName(), object);
    }

}
