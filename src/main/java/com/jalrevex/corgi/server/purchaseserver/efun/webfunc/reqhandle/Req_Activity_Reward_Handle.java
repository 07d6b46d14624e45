/*
 * Handles an activity reward request by checking the serial number in the award info and rejecting
 * empty or already used ones. It then lets the award info process itself and, on success, builds a
 * reward command string from its fields. Errors go into the passed JSON object as code and message
 * entries.
 */
package com.jalrevex.corgi.server.purchaseserver.efun.webfunc.reqhandle;

import com.jalrevex.corgi.server.purchaseserver.purchase.PurchaserFormPlatformDBManager;

import net.sf.json.JSONObject;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Req_Activity_Reward_Handle extends ReqHandle
{
	private static Logger logger = LoggerFactory.getLogger(Req_Activity_Reward_Handle.class);

	@Override
	public String proc(String uri, JSONObject jsonObject, ActivityAwardInfo awardInfo) {
		String msg = "";
		boolean ret = false;
		
		// On false the method returns an empty string, and the empty and duplicate serial cases
		// have already written their code into jsonObject.
		ret = activityAwardHandle(uri, jsonObject, awardInfo);
		
		if(ret)
		{

		   ActivityAwardInfo temp = (ActivityAwardInfo) awardInfo;

		    //送道具的指令格式
		   msg = "Cmd_Efun_Get_Reward" + "&EFUNID=" +  temp.getUserId() + "&AREA=" + temp.getServerCode()
		        + "&PLAYERID=" + temp.getRoleId() + "&RESOURCEID=" + temp.getPackageId() + "&AMOUNT=" + temp.getPackageNum();
		}
		
		return msg;
	}
	
	private boolean activityAwardHandle(String uri, JSONObject jsonObject, Object awardObject)
	{
		ActivityAwardInfo activityAwardInfo = (ActivityAwardInfo) awardObject;
		activityAwardInfo.getDetailInfo(uri);

		String serialNo = activityAwardInfo.getSerialNo();
		
		if(serialNo == null || serialNo.equals(""))
		{
			// JSON-lib accumulate turns an existing key into an array, so jsonObject should arrive
			// without code or message entries.
			jsonObject.accumulate("message", "傳入參數為空");
			jsonObject.accumulate("code", "1000");
			return false;
		}
			 
		boolean isUsed = PurchaserFormPlatformDBManager.isSerialNoUsed(serialNo);
		 
		if(isUsed)
		{
			//表示此序列号已使用
			jsonObject.accumulate("code", "1006");
			jsonObject.accumulate("message", "serialNo重複");
			return false;
		}
		else
		{
		 
			try
			{
				if(!activityAwardInfo.proc(jsonObject))
				{
					 return false;
				}
				 
			 	return true;
			}
			catch (Exception e)
			{
			    logger.error(ExceptionUtils.getStackTrace(e));
			}
		 }
		
		return false;
	}

}
