/*
 * Returns a list of id/text pairs chosen by the dataType parameter: fixed server states, fixed
 * platforms, or the names of the auth servers configured in GatewayConfig. The list is sent as
 * dataDic under retCode 0.
 */
package com.jalrevex.corgi.server.gatewayserver.cmd;

import com.jalrevex.corgi.server.common.CmdProc;
import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.gatewayserver.config.AuthServer;
import com.jalrevex.corgi.server.gatewayserver.config.GatewayConfig;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

public class Cmd_DataDic extends CmdProc
{
	@Override
	public String proc(Context ctx) throws Exception
	{
		List<DataDic> datas = new ArrayList<>();
		String dataType = ctx.paramList.get("dataType");
		// A dataType that matches no case gives an empty dataDic with retCode 0. A missing
		// dataType is a null String, and a switch on null throws NullPointerException.
		switch (dataType)
		{
		case "serverState":
			datas.add(new DataDic("Maintain", "Maintain"));
			datas.add(new DataDic("Test", "Test"));
			datas.add(new DataDic("Open", "Open"));
			break;
		case "platform":
			datas.add(new DataDic("iOS", "IOS"));
			datas.add(new DataDic("Android", "Android"));
			break;
		case "authServer":
			for (AuthServer authServer : GatewayConfig.getInstance().getAuthServerMap().values())
			{
				// Each auth server's name serves as both id and text.
				datas.add(new DataDic(authServer.getName(), authServer.getName()));
			}
			break;
		}

		JSONObject result = new JSONObject();
		result.element("retCode", 0);
		result.element("dataDic", datas);

		return result.toString();
	}

	/**
	 * The JSON library serializes this bean through its getters, so id and text become the keys of
	 * each entry.
	 */
	public static class DataDic
	{
		private String id;
		private String text;

		public DataDic(String parId, String parText)
		{
			this.id = parId;
			this.text = parText;
		}

		public String getId()
		{
			return id;
		}

		public void setId(String id)
		{
			this.id = id;
		}

		public String getText()
		{
			return text;
		}

		public void setText(String text)
		{
			this.text = text;
		}
	}
}
