/*
 * Forwards command strings to game servers and blocks until they reply. Proc takes the command,
 * and syncForwardToGameServer turns its parameters into a protobuf request tagged with a fresh
 * sequence id. It sends the request and parks the calling thread on a SyncMessager. SyncHandler is
 * registered for every response id; it reads the reply's callback field and wakes the matching
 * messager. initialize must run first, since it fills the forwards map and installs the reply
 * handlers. The messagers map is the state shared between sending and receiving threads.
 */
package com.jalrevex.corgi.server.manageserver.gmtools.forward;

import com.google.protobuf.Message;
import com.googlecode.protobuf.format.JsonFormat;
import com.jalrevex.common.Pair;
import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.core.Transmitter;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.manageserver.ServerDataMS;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ForwardMgr
{
	private static final Logger logger = LoggerFactory.getLogger(ForwardMgr.class);
	
	public ForwardMgr()
	{
	}

	// 每一个协议转发对象,放到这个map中
	private ConcurrentHashMap<String, Forward> forwards = new ConcurrentHashMap<String, Forward>();
	/**
	 * Keyed by sequence id; an entry lives only from just before sending until the wait ends, so a
	 * reply arriving after that finds no messager and is dropped.
	 */
	private ConcurrentMap<Integer, SyncMessager> messagers = new ConcurrentHashMap<Integer, SyncMessager>();
	/**
	 * incrementAndGet makes the first id 1.
	 */
	private AtomicInteger sequenceSeed = new AtomicInteger();

	private Controller controller;

	/**
	 * Procedure initialization.
	 * 
	 * @param args
	 * @param controller
	 * @param transmitter
	 */
	public void initialize(String[] args, Controller controller, Transmitter transmitter)
	{
		this.controller = controller;

		this.registerForward();

		// Only response ids are registered here, each with its prototype for decoding and a
		// SyncHandler that routes replies to waiters.
		for (Forward forward : forwards.values())
		{
			this.controller.registerMessageLite(forward.getRes(), forward.getResMessageLite());
			this.controller.addHandler(forward.getRes(), ServerUtil.getFacilityMessageHandlerFactory(new SyncHandler()));
		}
	}

	/**
	 * The map key is the command name that Proc matches against the text before the first '&'.
	 */
	private void registerForward()
	{
		forwards.put("Cmd_Guild_Query_Id",
				new Forward(553505, 553506,
						ServersProtocolsForServer.Sync_XG_GuildQueryIdByNameReq.getDefaultInstance(),
						ServersProtocolsForServer.Sync_GX_GuildQueryIdByNameRes.getDefaultInstance()));
		forwards.put("Cmd_Guild_Query", new Forward(551201, 551202,
				ServersProtocolsForServer.Sync_XG_GuildQueryReq.getDefaultInstance(),
				ServersProtocolsForServer.Sync_GX_GuildQueryRes.getDefaultInstance()));
		forwards.put("Cmd_Guild_Query_List",
				new Forward(552993, 552994,
						ServersProtocolsForServer.Sync_XG_GuildQueryListReq.getDefaultInstance(),
						ServersProtocolsForServer.Sync_GX_GuildQueryListRes.getDefaultInstance()));
		forwards.put("Cmd_Guild_Set", new Forward(553249, 553250,
				ServersProtocolsForServer.Sync_XG_GuildSetReq.getDefaultInstance(),
				ServersProtocolsForServer.Sync_GX_GuildSetRes.getDefaultInstance()));
	}
	
	public Pair<Integer, String> Proc(String uri)
	{
		// For example, "Cmd_Guild_Set&a=1" yields cmd "Cmd_Guild_Set"; a uri with no '&' is used
		// whole.
		int index = uri.indexOf("&");
		String cmd = "";
		if (index < 0)
		{
			cmd = uri;
		}
		else
		{
			cmd = uri.substring(0, index);
		}

		// The handler hands the URI on decoded.
		Forward forward = forwards.get(cmd);
		if (forward == null)
		{
			// Status 3 means unknown command, 0 failure and 1 success.
			return new Pair<Integer, String>(3, "");
		}

		ForwardContext ctx = new ForwardContext(uri, "&");
		JSONObject result = syncForwardToGameServer(cmd, ctx);
		if (result == null)
		{
			return new Pair<Integer, String>(0, "GameServer Time Out");
		}

		// getInt expects the reply to carry a "result" key.
		int retCode = result.getInt("result");

		// 610320 is the only result code answered with status 1 and the whole reply JSON; other
		// codes go through ErrorCode.getDesc.
		if (retCode == 610320)
		{
			return new Pair<Integer, String>(1, result.toString());
		}
		else
		{
			return new Pair<Integer, String>(0, ErrorCode.getDesc(retCode));
		}
	}

	public JSONObject syncForwardToGameServer(String cmd, ForwardContext context)
	{
		Forward forward = forwards.get(cmd);
		if (forward == null)
		{
			return null;
		}

		JSONObject json = JSONObject.fromObject(context.paramList);

		int sequenceId = sequenceSeed.incrementAndGet();
		// Stored as "callback" so that, if the request message has such a field, Json2Protobuf
		// copies the id into it and SyncHandler can match the reply.
		json.element("callback", sequenceId);

		Message.Builder builder = ((Message) forward.getReqMessageLite()).newBuilderForType();
		Json2Protobuf.setBuilderValue(json, builder);

		SyncMessager messager = new SyncMessager();
		// Registered before sending so that even an immediate reply finds its messager.
		messagers.put(sequenceId, messager);

		Protocol protocol = new Protocol(forward.getReq());
		protocol.setProtoBufMessage(builder.build());
		// A positive areaId sends to that area and -1 uses sendToServers; any other value sends
		// nothing, so the wait runs to its timeout and null is returned.
		if (context.areaId != -1 && context.areaId > 0)
		{
			ServerDataMS.transmitter.sendToServerForManager(196608, protocol, context.areaId);
		}
		else if (context.areaId == -1)
		{
			ServerDataMS.transmitter.sendToServers(196608, protocol);
		}

		// Blocks this thread for up to the messager's 30-second default.
		messager.waitForResponse();

		messagers.remove(sequenceId);
		return messager.getGameserverRes();
	}

	public class SyncHandler extends MessageHandler
	{
		@Override
		public HandlerAction handleServerMessage(ServerNode sender, Protocol message)
		{	 
			// The reply is printed to JSON text and parsed again so its fields can be read by
			// name, including "callback".
			String jsonStrRes = JsonFormat.printToString((Message) message.getProtoBufMessage());
			JSONObject jsonRes = JSONObject.fromObject(jsonStrRes);
			if (jsonRes.containsKey("callback"))
			{
				int sequenceId = jsonRes.getInt("callback");
				SyncMessager syncMessager = messagers.get(sequenceId);
				if (syncMessager != null)
				{
					syncMessager.receivedResponse(jsonRes);
				}
			}

			// TERMINAL is returned whether or not a waiter matched.
			return HandlerAction.TERMINAL;
		}
	}
}
