/*
 * Issues blocking request-response calls from this server to other servers, and matches each reply
 * to its caller through a numeric callback id. initialize stores the Controller, then registers a
 * protobuf type and a handler for each response message id; every handler is built with this
 * client. A typical request method takes a fresh id from sequenceSeed and parks a new SyncMessager
 * in messagers under that id. It then sends the request through ServerDataMS.transmitter with the
 * id as its callback, waits on the messager, removes it, and turns whatever message the messager
 * holds into a typed result or a fallback value. gag and freeze are the exceptions: they send
 * without registering a messager or waiting.
 */
package com.jalrevex.corgi.server.syncclient;

import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.core.Transmitter;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;
import com.jalrevex.corgi.server.common.SafeCheck;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.manageserver.ServerDataMS;
import com.jalrevex.corgi.server.manageserver.proxy.ChannelPurchaseResHandler;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.sf.json.JSONObject;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no lock of its own. Concurrent callers are kept apart only by their distinct sequence ids
 * and by the concurrent map that holds their messagers.
 */
public class SyncClient
{
	private static final Logger logger = LoggerFactory.getLogger(SyncClient.class);

	/**
	 * Pending calls, keyed by callback id. An entry exists only from just before its request is
	 * sent until its wait returns, so after that getMessager finds nothing for that id.
	 */
	private ConcurrentMap<Integer, SyncMessager> messagers = new ConcurrentHashMap<Integer, SyncMessager>();

	/**
	 * Each handler receives this client when it is constructed, and each handler field below is
	 * wired to exactly one response id in registerMessageHandler.
	 */
	private QueryPlayerInfoResHandler queryPlayerNameResHandler = new QueryPlayerInfoResHandler(this);
	private SetCostAndRewardResHandler setCostAndRewardResHandler = new SetCostAndRewardResHandler(this);
	private ChangeLevelHandler changeLevelHandler = new ChangeLevelHandler(this);
	private ResetOpenDungeonHandler resetOpenDungeonHandler = new ResetOpenDungeonHandler(this);
	private QueryPlayerNumHandler queryPlayerNumHandler = new QueryPlayerNumHandler(this);
	private FX_QueryPlayerIdResHandler fx_QueryPlayerIdResHandler = new FX_QueryPlayerIdResHandler(this);
	private FX_CheckPlayerIdResHandler fx_CheckPlayerIdResHandler = new FX_CheckPlayerIdResHandler(this);
	private GX_CheckGuidResHandler gx_CheckGuidResHandler = new GX_CheckGuidResHandler(this);
	private GX_FuzzyQueryPlayerNameResHandler gx_FuzzyQueryPlayerNameResHandler = new GX_FuzzyQueryPlayerNameResHandler(this);
	private GX_QueryOrderInfoResHandler gx_QueryOrderInfoResHandler = new GX_QueryOrderInfoResHandler(this);
	private GX_QueryArenaRankResHandler gx_QueryArenaRankResHandler = new GX_QueryArenaRankResHandler(this);
	private GX_QueryMfRankResHandler gx_QueryMfRankResHandler = new GX_QueryMfRankResHandler(this);
	private GX_QueryCombatTestResHandler gx_QueryCombatTestResHandler = new GX_QueryCombatTestResHandler(this);
	private GX_AddMonthCardHandler gx_AddMonthCardHandler = new GX_AddMonthCardHandler(this);
	private GX_QueryPrivateEmailInfoResHandler gx_queryPrivateEmailInfoResHandler = new GX_QueryPrivateEmailInfoResHandler(this);
	private GX_QueryEmailGroupInfoResHandler gx_queryEmailGroupInfoResHandler = new GX_QueryEmailGroupInfoResHandler(this);
	private GX_DeleteEmailResHandler gx_deleteEmailResHandler = new GX_DeleteEmailResHandler(this);
	private GX_QueryGagResHandler gx_QueryGagResHandler = new GX_QueryGagResHandler(this);
	private GX_QueryFreezeResHandler gx_QueryFreezeResHandler = new GX_QueryFreezeResHandler(this);
	private ChannelPurchaseResHandler channelPurchaseResHandler = new ChannelPurchaseResHandler(this);
	private QueryEfunPlayerInfoResHandler queryEfunPlayerInfoResHandler = new QueryEfunPlayerInfoResHandler(this);

	/**
	 * Source of callback ids. incrementAndGet makes the first id 1, and after Integer.MAX_VALUE
	 * calls the value wraps to Integer.MIN_VALUE and keeps counting, so ids stay unique only until
	 * that wrap. gag and freeze draw from it too, so the ids seen by waiting calls are not always
	 * consecutive.
	 */
	private AtomicInteger sequenceSeed = new AtomicInteger();
	/**
	 * Set only by initialize. Both registration methods dereference it, so calling either before
	 * initialize throws NullPointerException.
	 */
	private Controller controller;

	/**
	 * Stores the controller before anything else, because both registration calls below read it.
	 * Protobuf types are registered before handlers.
	 */
	public void initialize(String[] args, Controller controller, Transmitter transmitter)
	{
		this.controller = controller;

		registerProtoBufType();
		registerMessageHandler();
	}

	/**
	 * Pairs each response message id with the default instance of the protobuf type expected under
	 * it. The ids have mixed signs (for example -544770 and 545826) and must match the handler ids
	 * exactly. Every id registered here also appears in registerMessageHandler, so adding a
	 * response means editing both methods with the same number.
	 */
	public void registerProtoBufType()
	{
		controller.registerMessageLite(-544770, ServersProtocolsForServer.Sync_GX_QueryPlayerInfoRes.getDefaultInstance());
		controller.registerMessageLite(-544772, ServersProtocolsForServer.Sync_GX_SetCostAndRewardRes.getDefaultInstance());
		controller.registerMessageLite(-544791, ServersProtocolsForServer.Sync_GX_ChangeLevelRes.getDefaultInstance());
		controller.registerMessageLite(-544887, ServersProtocolsForServer.Sync_FX_QueryPlayerIdRes.getDefaultInstance());
		controller.registerMessageLite(-544871, ServersProtocolsForServer.Sync_GX_ResetOpenDungeonRes.getDefaultInstance());
		controller.registerMessageLite(-544825, ServersProtocolsForServer.Sync_FX_OnlinePlayerNumRes.getDefaultInstance());
		controller.registerMessageLite(-544901, ServersProtocolsForServer.Sync_FX_CheckPlayerIdRes.getDefaultInstance());
		controller.registerMessageLite(-544912, ServersProtocolsForServer.Sync_GX_CheckGuidRes.getDefaultInstance());
		controller.registerMessageLite(545826,
			ServersProtocolsForServer.Sync_GX_FuzzyQueryPlayerNameRes.getDefaultInstance());
		controller.registerMessageLite(-544881, ServersProtocolsForServer.ChannelPurchaseRes.getDefaultInstance());
		controller.registerMessageLite(546338, ServersProtocolsForServer.Sync_GX_QueryOrderInfoRes.getDefaultInstance());
		controller.registerMessageLite(546594, ServersProtocolsForServer.Sync_GX_QueryArenaRankRes.getDefaultInstance());
		controller.registerMessageLite(549666, ServersProtocolsForServer.Sync_GX_QueryMfRankRes.getDefaultInstance());
		controller.registerMessageLite(546850, ServersProtocolsForServer.Sync_GX_QueryCombatTestRes.getDefaultInstance());
		controller.registerMessageLite(547106, ServersProtocolsForServer.Sync_GX_AddMonthCardRes.getDefaultInstance());
		controller.registerMessageLite(549410, ServersProtocolsForServer.Sync_GX_QueryGagRes.getDefaultInstance());
		controller.registerMessageLite(-544915, ServersProtocolsForServer.Sync_GX_EfunPlayerInfoRes.getDefaultInstance());
		
		// These email responses use the same pattern as the rest; only their ids differ.
		controller.registerMessageLite(-549922, ServersProtocolsForServer.Sync_GX_QueryEmailGroupInfoRes.getDefaultInstance());
		controller.registerMessageLite(-550178, ServersProtocolsForServer.Sync_GX_QueryPrivateEmailInfoRes.getDefaultInstance());
		controller.registerMessageLite(550434, ServersProtocolsForServer.Sync_GX_DeleteEmailGroupRes.getDefaultInstance());
		controller.registerMessageLite(550946, ServersProtocolsForServer.Sync_GX_QueryFreezeRes.getDefaultInstance());

	}

	/**
	 * Attaches a handler factory for each response id by wrapping the shared handler field with
	 * ServerUtil.getFacilityMessageHandlerFactory. One handler object therefore serves every
	 * response that arrives under its id.
	 */
	public void registerMessageHandler()
	{
		controller.addHandler(-544770, ServerUtil.getFacilityMessageHandlerFactory(queryPlayerNameResHandler));
		controller.addHandler(-544887, ServerUtil.getFacilityMessageHandlerFactory(fx_QueryPlayerIdResHandler));
		controller.addHandler(-544772, ServerUtil.getFacilityMessageHandlerFactory(setCostAndRewardResHandler));
		controller.addHandler(-544791, ServerUtil.getFacilityMessageHandlerFactory(changeLevelHandler));
		controller.addHandler(-544871, ServerUtil.getFacilityMessageHandlerFactory(resetOpenDungeonHandler));
		controller.addHandler(-544825, ServerUtil.getFacilityMessageHandlerFactory(queryPlayerNumHandler));
		controller.addHandler(-544901, ServerUtil.getFacilityMessageHandlerFactory(fx_CheckPlayerIdResHandler));
		controller.addHandler(-544912, ServerUtil.getFacilityMessageHandlerFactory(gx_CheckGuidResHandler));
		controller.addHandler(545826, ServerUtil.getFacilityMessageHandlerFactory(gx_FuzzyQueryPlayerNameResHandler));
		controller.addHandler(-544881, ServerUtil.getFacilityMessageHandlerFactory(channelPurchaseResHandler));
		controller.addHandler(546338, ServerUtil.getFacilityMessageHandlerFactory(gx_QueryOrderInfoResHandler));
		controller.addHandler(546594, ServerUtil.getFacilityMessageHandlerFactory(gx_QueryArenaRankResHandler));
		controller.addHandler(549666, ServerUtil.getFacilityMessageHandlerFactory(gx_QueryMfRankResHandler));
		controller.addHandler(546850, ServerUtil.getFacilityMessageHandlerFactory(gx_QueryCombatTestResHandler));
		controller.addHandler(547106, ServerUtil.getFacilityMessageHandlerFactory(gx_AddMonthCardHandler));
		controller.addHandler(549410, ServerUtil.getFacilityMessageHandlerFactory(gx_QueryGagResHandler));
		controller.addHandler(-549922, ServerUtil.getFacilityMessageHandlerFactory(gx_queryEmailGroupInfoResHandler));
		controller.addHandler(-550178, ServerUtil.getFacilityMessageHandlerFactory(gx_queryPrivateEmailInfoResHandler));
		controller.addHandler(550434, ServerUtil.getFacilityMessageHandlerFactory(gx_deleteEmailResHandler));
		controller.addHandler(550946, ServerUtil.getFacilityMessageHandlerFactory(gx_QueryFreezeResHandler));
		controller.addHandler(-544915, ServerUtil.getFacilityMessageHandlerFactory(queryEfunPlayerInfoResHandler));
	}

	/**
	 * Finds the messager waiting on a callback id. A null result means no call is pending under
	 * that id, either because it was never registered or because it was already removed after its
	 * wait returned. Callers must check for null.
	 */
	public SyncMessager getMessager(int seqId)
	{
		SyncMessager messager = messagers.get(seqId);

		// The two {} placeholders receive seqId and the stack trace of a new Throwable, so the log
		// shows which code path asked for the missing id.
		if(null == messager)
			logger.error("null == SyncMessager : seqId={}" + "\n" + "{}", seqId, ExceptionUtils.getStackTrace(new Throwable()));

		return messager;
	}

	/**
	 * Requests one player's info by playerID from the server for areaId. Returns the raw protobuf
	 * response, or null when the messager holds no message after the wait.
	 */
	public ServersProtocolsForServer.Sync_GX_QueryPlayerInfoRes getPlayerInfo(int playerID, int areaId)
	{
		// Called before any request is built. Every request method here does this except purchase.
		SafeCheck.getInstance().showDidLock();

		// The messager is registered before the request is sent, so it is already in the map under
		// this id when the reply comes back.
		SyncMessager messager = new SyncMessager();
		int sequenceID = sequenceSeed.incrementAndGet();
		messagers.put(sequenceID, messager);

		ServersProtocolsForServer.Sync_XG_QueryPlayerInfoReq.Builder builder = ServersProtocolsForServer.Sync_XG_QueryPlayerInfoReq.newBuilder();
		// The callback carries sequenceID, which is the key that links the reply back to this
		// messager.
		builder.setCallback(sequenceID);
		builder.setPlayerID(playerID);

		// The request message id differs from the response id registered for this call (-544770),
		// so the two numbers are maintained in separate places.
		Protocol protocol = new Protocol(544769);
		protocol.setProtoBufMessage(builder.build());
		// 196608 is passed unchanged to every send in this class. areaId selects the destination
		// area.
		ServerDataMS.transmitter.sendToServerForManager(196608, protocol, areaId);

		// The calling thread continues only once waitForResponse returns, and the message is read
		// only after that.
		messager.waitForResponse();
		// Removed whether or not a message arrived, so any later lookup for this id gets null and
		// an error log from getMessager.
		messagers.remove(sequenceID);

		// A null message is this method's only failure signal, and it becomes a null return.
		if(messager.getMessage() == null)
			return null;

		return (ServersProtocolsForServer.Sync_GX_QueryPlayerInfoRes) messager.getMessage();
	}

	/**
	 * Applies a cost-and-reward change to a player on the area's server. Returns true only when
	 * the reply's result equals 544771; a missing reply and any other result code both give false.
	 */
	public boolean setCostAndRewardAndSync(int playerID, CostAndRewardAndSync costAndRewardAndSync, int kodLogEventId, int areaId)
	{
		SafeCheck.getInstance().showDidLock();

		SyncMessager messager = new SyncMessager();
		int sequenceID = sequenceSeed.incrementAndGet();
		messagers.put(sequenceID, messager);

		ServersProtocolsForServer.Sync_XG_SetCostAndRewardReq.Builder builder = ServersProtocolsForServer.Sync_XG_SetCostAndRewardReq.newBuilder();
		builder.setCallback(sequenceID);
		builder.setPlayerID(playerID);
		builder.setKodLogEventId(kodLogEventId);
		// The change is converted with toProtobuf and embedded in the request alongside
		// kodLogEventId.
		builder.setCostAndRewardAndSync(costAndRewardAndSync.toProtobuf());

		Protocol protocol = new Protocol(544771);
		protocol.setProtoBufMessage(builder.build());
		ServerDataMS.transmitter.sendToServerForManager(196608, protocol, areaId);

		messager.waitForResponse();
		messagers.remove(sequenceID);

		if(messager.getMessage() == null)
			return false;

		// This reply is stored as the full protobuf response, unlike changeLevel, which reads a
		// Boolean.
		ServersProtocolsForServer.Sync_GX_SetCostAndRewardRes res = (ServersProtocolsForServer.Sync_GX_SetCostAndRewardRes) messager.getMessage();
		// 544771 is compared exactly as written, and it is the same number as this method's
		// request id.
		if(res.getResult() == 544771)
			return true;

		return false;
	}

	/**
	 * Sends a level change for a player, with guid and type alongside. The result is the Boolean
	 * the messager holds, or false when it holds none.
	 */
	public boolean changeLevel(int playerID, String guid, int level, int type, int areaId)
	{
		SafeCheck.getInstance().showDidLock();

		SyncMessager messager = new SyncMessager();
		int sequenceID = sequenceSeed.incrementAndGet();
		messagers.put(sequenceID, messager);

		ServersProtocolsForServer.Sync_XG_ChangeLevelReq.Builder builder = ServersProtocolsForServer.Sync_XG_ChangeLevelReq.newBuilder();
		builder.setCallback(sequenceID);
		builder.setPlayerId(playerID);
		builder.setGuid(guid);
		builder.setType(type);
		builder.setLevel(level);

		Protocol protocol = new Protocol(544790);
		protocol.setProtoBufMessage(builder.build());
		ServerDataMS.transmitter.sendToServerForManager(196608, protocol, areaId);

		messager.waitForResponse();
		messagers.remove(sequenceID);

		if(messager.getMessage() == null)
			return false;

		// The stored message is unboxed as a Boolean. A message of any other type throws
		// ClassCastException here.
		boolean result = (Boolean) messager.getMessage();

		return result;
	}

	/**
	 * Sends a dungeon reset with stars, zoneId and difficulty, and uses the same Boolean handling
	 * as changeLevel. In this method areaId is the second parameter, not the last.
	 */
	public boolean resetOpenDungeon(int playerId, int areaId, int stars, int zoneId, int difficulty)
	{
		SafeCheck.getInstance().showDidLock();

		SyncMessager messager = new SyncMessager();
		int sequenceID = sequenceSeed.incrementAndGet();
		messagers.put(sequenceID, messager);

		ServersProtocolsForServer.Sync_XG_ResetOpenDungeonReq.Builder builder = ServersProtocolsForServer.Sync_XG_ResetOpenDungeonReq.newBuilder();
		builder.setCallback(sequenceID);
		builder.setPlayerId(playerId);
		builder.setStars(stars);
		builder.setDifficulty(difficulty);
		builder.setZoneId(zoneId);
		Protocol protocol = new Protocol(544870);
		protocol.setProtoBufMessage(builder.build());
		ServerDataMS.transmitter.sendToServerForManager(196608, protocol, areaId);

		messager.waitForResponse();
		messagers.remove(sequenceID);

		if(messager.getMessage() == null)
			return false;

		boolean result = (Boolean) messager.getMessage();

		return result;
	}

	/**
	 * Returns the online player count reported for areaId.
	 */
	public int queryPlayerNum(int areaId)
	{
		SafeCheck.getInstance().showDidLock();

		SyncMessager messager = new SyncMessager();
		int sequenceID = sequenceSeed.incrementAndGet();
		messagers.put(sequenceID, messager);

		ServersProtocolsForServer.Sync_XF_OnlinePlayerNumReq.Builder builder = ServersProtocolsForServer.Sync_XF_OnlinePlayerNumReq.newBuilder();
		builder.setCallback(sequenceID);

		Protocol proto = new Protocol(544824);
		proto.setProtoBufMessage(builder.build());
		ServerDataMS.transmitter.sendToServerForManager(196608, proto, areaId);

		messager.waitForResponse();
		messagers.remove(sequenceID);

		// -1 marks a missing reply, which keeps it distinct from a real count of 0.
		if(messager.getMessage() == null)
			return -1;

		// Unboxed from Integer, so the message must be an Integer or this line throws.
		int num = (Integer) messager.getMessage();

		return num;
	}

	/**
	 * Looks up a player id by playerName in areaId.
	 */
	public int queryPlayerId(String playerName, int areaId)
	{
		SafeCheck.getInstance().showDidLock();

		SyncMessager messager = new SyncMessager();
		int sequenceID = sequenceSeed.incrementAndGet();
		messagers.put(sequenceID, messager);

		ServersProtocolsForServer.Sync_XF_QueryPlayerIdReq.Builder builder = ServersProtocolsForServer.Sync_XF_QueryPlayerIdReq.newBuilder();
		builder.setCallback(sequenceID);
		builder.setPlayerName(playerName);

		Protocol protocol = new Protocol(544886);
		protocol.setProtoBufMessage(builder.build());
		ServerDataMS.transmitter.sendToServerForManager(196608, protocol, areaId);

		messager.waitForResponse();
		messagers.remove(sequenceID);

		// 0 is returned when no reply arrives, so a caller cannot tell a missing reply from a
		// reply that carries 0.
		if(messager.getMessage() == null)
			return 0;

		return (Integer) messager.getMessage();
	}

	/**
	 * Returns the player records matching a partial name. The result is an empty list, never null,
	 * when no message arrives.
	 */
	@SuppressWarnings("unchecked")
	public List<CommonProtocols.PlayerRecord> fuzzyQueryPlayerName(String fuzzyName, int areaId)
	{
		// Default result for a missing reply. When a message does arrive, the messager's list
		// object itself is returned; no copy is made here.
		List<CommonProtocols.PlayerRecord> id_names = new ArrayList<>();
		SafeCheck.getInstance().showDidLock();

		SyncMessager messager = new SyncMessager();
		int sequenceID = sequenceSeed.incrementAndGet();
		messagers.put(sequenceID, messager);

		ServersProtocolsForServer.Sync_XG_FuzzyQueryPlayerNameReq.Builder builder = ServersProtocolsForServer.Sync_XG_FuzzyQueryPlayerNameReq.newBuilder();
		builder.setCallback(sequenceID);
		builder.setFuzzyName(fuzzyName);

		Protocol protocol = new Protocol(545825);
		protocol.setProtoBufMessage(builder.build());
		ServerDataMS.transmitter.sendToServerForManager(196608, protocol, areaId);

		messager.waitForResponse();
		messagers.remove(sequenceID);

		// The cast is unchecked (hence the annotation). Element types are not verified, so a wrong
		// element type fails only when a caller reads an element.
		if(messager.getMessage() != null)
			id_names = (List<CommonProtocols.PlayerRecord>) messager.getMessage();

		return id_names;
	}

	/**
	 * Sends playerId for checking and returns the Boolean answer. false covers both a negative
	 * answer and no answer at all.
	 */
	public boolean checkPlayerId(int playerId, int areaId)
	{
		SafeCheck.getInstance().showDidLock();

		SyncMessager messager = new SyncMessager();
		int sequenceID = sequenceSeed.incrementAndGet();
		messagers.put(sequenceID, messager);

		ServersProtocolsForServer.Sync_XF_CheckPlayerIdReq.Builder builder = ServersProtocolsForServer.Sync_XF_CheckPlayerIdReq.newBuilder();
		builder.setCallback(sequenceID);
		builder.setPlayerId(playerId);

		Protocol proto = new Protocol(544900);
		proto.setProtoBufMessage(builder.build());
		ServerDataMS.transmitter.sendToServerForManager(196608, proto, areaId);

		messager.waitForResponse();
		messagers.remove(sequenceID);

		if(messager.getMessage() == null)
			return false;

		boolean result = (Boolean) messager.getMessage();

		return result;
	}

	/**
	 * Same pattern as checkPlayerId, with type and guid added to the request.
	 */
	public boolean checkGuid(int playerId, int areaId, int type, String guid)
	{
		SafeCheck.getInstance().showDidLock();

		SyncMessager messager = new SyncMessager();
		int sequenceID = sequenceSeed.incrementAndGet();
		messagers.put(sequenceID, messager);

		ServersProtocolsForServer.Sync_XG_CheckGuidReq.Builder builder = ServersProtocolsForServer.Sync_XG_CheckGuidReq.newBuilder();
		builder.setCallback(sequenceID);
		builder.setPlayerId(playerId);
		builder.setGuid(guid);
		builder.setType(type);

		Protocol proto = new Protocol(544905);
		proto.setProtoBufMessage(builder.build());
		ServerDataMS.transmitter.sendToServerForManager(196608, proto, areaId);

		messager.waitForResponse();
		messagers.remove(sequenceID);

		if(messager.getMessage() == null)
			return false;

		boolean result = (Boolean) messager.getMessage();

		return result;
	}

	/**
	 * Returns the order records for a player and orderId, or an empty list when no message
	 * arrives. The list cast is unchecked, as in fuzzyQueryPlayerName.
	 */
	@SuppressWarnings("unchecked")
	public List<CommonProtocols.OrderInfo> queryOrderInfo(int playerId, String orderId, int areaId)
	{
		List<CommonProtocols.OrderInfo> orderInfos = new ArrayList<>();
		SafeCheck.getInstance().showDidLock();

		SyncMessager messager = new SyncMessager();
		int sequenceID = sequenceSeed.incrementAndGet();
		messagers.put(sequenceID, messager);

		ServersProtocolsForServer.Sync_XG_QueryOrderInfoReq.Builder builder = ServersProtocolsForServer.Sync_XG_QueryOrderInfoReq.newBuilder();
		builder.setCallback(sequenceID);
		builder.setPlayerId(playerId);
		builder.setOrderId(orderId);

		Protocol protocol = new Protocol(546337);
		protocol.setProtoBufMessage(builder.build());
		ServerDataMS.transmitter.sendToServerForManager(196608, protocol, areaId);

		messager.waitForResponse();
		messagers.remove(sequenceID);

		if(messager.getMessage() != null)
			orderInfos = (List<CommonProtocols.OrderInfo>) messager.getMessage();

		return orderInfos;
	}

	/**
	 * The request carries only the callback. Result handling matches fuzzyQueryPlayerName: an
	 * empty list on no reply, otherwise the messager's own list.
	 */
	@SuppressWarnings("unchecked")
	public List<CommonProtocols.PlayerRecord> queryArenaRank(int areaId)
	{
		List<CommonProtocols.PlayerRecord> playerRecords = new ArrayList<>();
		SafeCheck.getInstance().showDidLock();

		SyncMessager messager = new SyncMessager();
		int sequenceID = sequenceSeed.incrementAndGet();
		messagers.put(sequenceID, messager);

		ServersProtocolsForServer.Sync_XG_QueryArenaRankReq.Builder builder = ServersProtocolsForServer.Sync_XG_QueryArenaRankReq.newBuilder();
		builder.setCallback(sequenceID);

		Protocol protocol = new Protocol(546593);
		protocol.setProtoBufMessage(builder.build());
		ServerDataMS.transmitter.sendToServerForManager(196608, protocol, areaId);

		messager.waitForResponse();
		messagers.remove(sequenceID);

		if(messager.getMessage() != null)
			playerRecords = (List<CommonProtocols.PlayerRecord>) messager.getMessage();

		return playerRecords;
	}

	/**
	 * isLastWeek is the only request field besides the callback. A missing reply gives an empty
	 * list.
	 */
	@SuppressWarnings("unchecked")
	public List<CommonProtocols.MfRankInfo> queryMfRank(int areaId, boolean isLastWeek)
	{
		List<CommonProtocols.MfRankInfo> playerRecords = new ArrayList<>();
		SafeCheck.getInstance().showDidLock();

		SyncMessager messager = new SyncMessager();
		int sequenceID = sequenceSeed.incrementAndGet();
		messagers.put(sequenceID, messager);

		ServersProtocolsForServer.Sync_XG_QueryMfRankReq.Builder builder = ServersProtocolsForServer.Sync_XG_QueryMfRankReq.newBuilder();
		builder.setCallback(sequenceID);
		builder.setIsLastWeek(isLastWeek);

		Protocol protocol = new Protocol(549665);
		protocol.setProtoBufMessage(builder.build());
		ServerDataMS.transmitter.sendToServerForManager(196608, protocol, areaId);

		messager.waitForResponse();
		messagers.remove(sequenceID);

		if(messager.getMessage() != null)
			playerRecords = (List<CommonProtocols.MfRankInfo>) messager.getMessage();

		return playerRecords;
	}
	
	/**
	 * Returns the Integer held by the messager, or 544921 when none arrived. That fallback is
	 * returned exactly as written and is the only way a caller sees a missing reply.
	 */
	public int queryCombatTest(int areaId)
	{
		SafeCheck.getInstance().showDidLock();

		SyncMessager messager = new SyncMessager();
		int sequenceID = sequenceSeed.incrementAndGet();
		messagers.put(sequenceID, messager);

		ServersProtocolsForServer.Sync_XG_QueryCombatTestReq.Builder builder = ServersProtocolsForServer.Sync_XG_QueryCombatTestReq.newBuilder();
		builder.setCallback(sequenceID);

		Protocol protocol = new Protocol(546849);
		protocol.setProtoBufMessage(builder.build());
		ServerDataMS.transmitter.sendToServerForManager(196608, protocol, areaId);

		messager.waitForResponse();
		messagers.remove(sequenceID);

		if(messager.getMessage() != null)
			return (Integer)messager.getMessage();

		return 544921;
	}

	/**
	 * Returns the Integer reply, or 548881 when none arrives. The parameter order is areaId,
	 * playerId, cardId, unlike most methods here, where areaId comes last.
	 */
	public int addMonthCard(int areaId, int playerId, int cardId)
	{
		SafeCheck.getInstance().showDidLock();

		SyncMessager messager = new SyncMessager();
		int sequenceID = sequenceSeed.incrementAndGet();
		messagers.put(sequenceID, messager);

		ServersProtocolsForServer.Sync_XG_AddMonthCardReq.Builder builder = ServersProtocolsForServer.Sync_XG_AddMonthCardReq.newBuilder();
		builder.setCallback(sequenceID);
		builder.setPlayerId(playerId);
		builder.setCardId(cardId);

		Protocol protocol = new Protocol(547105);
		protocol.setProtoBufMessage(builder.build());
		ServerDataMS.transmitter.sendToServerForManager(196608, protocol, areaId);

		messager.waitForResponse();
		messagers.remove(sequenceID);

		if(messager.getMessage() != null)
			return (Integer) messager.getMessage();

		return 548881;
	}
	
	/**
	 * Returns the full email-group response for areaId, or null when the messager holds no
	 * message.
	 */
	public ServersProtocolsForServer.Sync_GX_QueryEmailGroupInfoRes queryEmailGourpInfo(int areaId)
	{
		SafeCheck.getInstance().showDidLock();

		SyncMessager messager = new SyncMessager();
		int sequenceID = sequenceSeed.incrementAndGet();
		messagers.put(sequenceID, messager);

		ServersProtocolsForServer.Sync_XG_QueryEmailGroupInfoReq.Builder builder = ServersProtocolsForServer.Sync_XG_QueryEmailGroupInfoReq.newBuilder();
		builder.setCallback(sequenceID);
		
		Protocol protocol = new Protocol(549921);
		protocol.setProtoBufMessage(builder.build());
		ServerDataMS.transmitter.sendToServerForManager(196608, protocol, areaId);

		messager.waitForResponse();
		messagers.remove(sequenceID);

		if(messager.getMessage() == null)
			return null;
		
		return (ServersProtocolsForServer.Sync_GX_QueryEmailGroupInfoRes) messager.getMessage();
		
	}
	
	/**
	 * emailType and playerId are the request fields. Returns null when there is no reply.
	 */
	public ServersProtocolsForServer.Sync_GX_QueryPrivateEmailInfoRes queryPrivateEmailInfo(int playerId, int emailType, int areaId)
	{
		SafeCheck.getInstance().showDidLock();

		SyncMessager messager = new SyncMessager();
		int sequenceID = sequenceSeed.incrementAndGet();
		messagers.put(sequenceID, messager);

		ServersProtocolsForServer.Sync_XG_QueryPrivateEmailInfoReq.Builder builder = ServersProtocolsForServer.Sync_XG_QueryPrivateEmailInfoReq.newBuilder();
		builder.setCallback(sequenceID);
		builder.setEmailType(emailType);
		builder.setPlayerId(playerId);
		
		Protocol protocol = new Protocol(550177);
		protocol.setProtoBufMessage(builder.build());
		ServerDataMS.transmitter.sendToServerForManager(196608, protocol, areaId);

		messager.waitForResponse();
		messagers.remove(sequenceID);

		if(messager.getMessage() == null)
			return null;
		
		
		return (ServersProtocolsForServer.Sync_GX_QueryPrivateEmailInfoRes) messager.getMessage();
		
	}
	
	
	/**
	 * Sends emailId to the area's server and returns the raw response or null. A null return does
	 * not show whether the deletion took place.
	 */
	public ServersProtocolsForServer.Sync_GX_DeleteEmailGroupRes deleteEmail(long emailId, int areaId)
	{
		SafeCheck.getInstance().showDidLock();

		SyncMessager messager = new SyncMessager();
		int sequenceID = sequenceSeed.incrementAndGet();
		messagers.put(sequenceID, messager);

		ServersProtocolsForServer.Sync_XG_DeleteEmailGroupReq.Builder builder = ServersProtocolsForServer.Sync_XG_DeleteEmailGroupReq.newBuilder();
		builder.setCallback(sequenceID);
		builder.setEmailId(emailId);
		
		Protocol protocol = new Protocol(550433);
		protocol.setProtoBufMessage(builder.build());
		ServerDataMS.transmitter.sendToServerForManager(196608, protocol, areaId);

		messager.waitForResponse();
		messagers.remove(sequenceID);

		if(messager.getMessage() == null)
			return null;
		
		return (ServersProtocolsForServer.Sync_GX_DeleteEmailGroupRes) messager.getMessage();
		
	}
	/**
	 * Sends a gag request and returns at once: no messager is registered, so if a reply ever
	 * carried this callback id, getMessager would return null for it. The send goes through
	 * sendToServers, which takes no areaId, unlike the query methods.
	 */
	public void gag(String udid, long time, int playerId, int gagType, boolean isGag)
	{
		SafeCheck.getInstance().showDidLock();
		
		ServersProtocolsForServer.XG_GagReq.Builder builder = ServersProtocolsForServer.XG_GagReq.newBuilder();
		// A fresh id is still drawn, so the request carries a callback even though nothing waits
		// on it.
		builder.setCallback(sequenceSeed.incrementAndGet());
		builder.setPlayerId(playerId);
		builder.setUdid(udid);
		builder.setGagType(gagType);
		builder.setIsGag(isGag);
		builder.setGagTime(time);

		Protocol protocol = new Protocol(548897);
		protocol.setProtoBufMessage(builder.build());
		ServerDataMS.transmitter.sendToServers(196608, protocol);
	}
	
	/**
	 * Returns the gag list for areaId, or a new empty list when no message arrives. The list cast
	 * is unchecked.
	 */
	@SuppressWarnings("unchecked")
	public List<CommonProtocols.GagInfo> queryGag(int areaId)
	{
		SafeCheck.getInstance().showDidLock();
		SyncMessager messager = new SyncMessager();
		int sequenceID = sequenceSeed.incrementAndGet();
		messagers.put(sequenceID, messager);
		
		ServersProtocolsForServer.Sync_XG_QueryGagReq.Builder builder = ServersProtocolsForServer.Sync_XG_QueryGagReq.newBuilder();
		builder.setCallback(sequenceID);

		Protocol protocol = new Protocol(549409);
		protocol.setProtoBufMessage(builder.build());
		ServerDataMS.transmitter.sendToServerForManager(196608, protocol, areaId);

		messager.waitForResponse();
		messagers.remove(sequenceID);

		if(messager.getMessage() != null)
			return (List<CommonProtocols.GagInfo>)messager.getMessage();

		return new ArrayList<>();
	}
	
	/**
	 * Works like gag: opType and freezeTime go out through sendToServers with no area id and
	 * nothing is awaited, so the caller learns nothing of the outcome.
	 */
	public void freeze(int playerId, int opType, long freezeTime)
	{
		SafeCheck.getInstance().showDidLock();
		
		ServersProtocolsForServer.XG_FreezeReq.Builder builder = ServersProtocolsForServer.XG_FreezeReq.newBuilder();
		builder.setCallback(sequenceSeed.incrementAndGet());
		builder.setPlayerId(playerId);
		builder.setOpType(opType);
		builder.setFreezeTime(freezeTime);

		Protocol protocol = new Protocol(550689);
		protocol.setProtoBufMessage(builder.build());
		ServerDataMS.transmitter.sendToServers(196608, protocol);
	}
	
	/**
	 * Returns the raw freeze-query response, or null when the messager holds no message.
	 */
	public ServersProtocolsForServer.Sync_GX_QueryFreezeRes queryFreeze(int areaId)
	{
		SafeCheck.getInstance().showDidLock();
		SyncMessager messager = new SyncMessager();
		int sequenceID = sequenceSeed.incrementAndGet();
		messagers.put(sequenceID, messager);
		
		ServersProtocolsForServer.Sync_XG_QueryFreezeReq.Builder builder = ServersProtocolsForServer.Sync_XG_QueryFreezeReq.newBuilder();
		builder.setCallback(sequenceID);

		Protocol protocol = new Protocol(550945);
		protocol.setProtoBufMessage(builder.build());
		ServerDataMS.transmitter.sendToServerForManager(196608, protocol, areaId);

		messager.waitForResponse();
		messagers.remove(sequenceID);

		if(messager.getMessage() != null)
			return (ServersProtocolsForServer.Sync_GX_QueryFreezeRes)messager.getMessage();

		return null;
	}

	/**
	 * Forwards a channel purchase to the area's server and answers with a JSON string built here
	 * rather than a protobuf. callBack is the caller's own value and is only echoed into the JSON;
	 * the protobuf callback is the internal sequence id. Unlike the other request methods, it does
	 * not call showDidLock.
	 */
	public String purchase(int areaId, int playerId, String rmb, String realMoney, String channelUniqueId, String orderId, int deviceType,
		int accountType, int channelId, int manual, String uuid, int businessId, String marketChannelId, String purchaseChannel, String remark,
		int callBack)
	{
		// Every purchase field is set before the messager exists. The callback is added only after
		// the messager is registered below.
		ServersProtocolsForServer.ChannelPurchaseReq.Builder builder = ServersProtocolsForServer.ChannelPurchaseReq.newBuilder();
		builder.setPlayerId(playerId);
		builder.setDeviceType(deviceType);
		builder.setAccountType(accountType);
		builder.setChannelUniqueId(channelUniqueId);
		builder.setMoney(rmb);
		builder.setOrderId(orderId);
		builder.setRealMoney(realMoney);
		builder.setChannelId(channelId);
		builder.setManual(manual);
		builder.setUuid(uuid);
		builder.setBusinessId(businessId);
		builder.setMarketChannelId(marketChannelId);
		builder.setPurchaseChannel(purchaseChannel);
		builder.setRemark(remark);

		SyncMessager messager = new SyncMessager();
		int sequenceID = sequenceSeed.incrementAndGet();
		messagers.put(sequenceID, messager);
		
		builder.setCallBack(sequenceID);

		Protocol protocol = new Protocol(544880);
		protocol.setProtoBufMessage(builder.build());
		ServerDataMS.transmitter.sendToServerForManager(196608, protocol, areaId);

		// setSeqId is called only in this method, after the request has been sent.
		messager.setSeqId(sequenceID);
		// The only wait in this class with an explicit argument, 15L. Whatever that argument
		// bounds, a null message afterwards is reported as FAILED.
		messager.waitForResponse(15L);
		messagers.remove(sequenceID);
		
		// accumulate on a fresh key stores the plain value. Example: callBack 7 with no message
		// yields {"callBack":7,"result":"FAILED"}.
		JSONObject object = new JSONObject();
		if(messager.getMessage() == null)
		{
			object.accumulate("callBack", callBack);
			object.accumulate("result", "FAILED");
			return object.toString();
		}

		ServersProtocolsForServer.ChannelPurchaseRes res = (ServersProtocolsForServer.ChannelPurchaseRes) messager.getMessage();
		object.accumulate("callBack", callBack);
		String result = null;
		
		// Only a result equal to 544914 maps to SUCCESS; every other code, like a missing reply,
		// becomes FAILED, so callers see just two outcomes. Example: result 544914 with callBack 7
		// gives {"callBack":7,"result":"SUCCESS"}.
		if(544914 == res.getResult())
			result = "SUCCESS";
		else
			result = "FAILED";
		object.accumulate("result", result);
		return object.toString();
	}
	
	/**
	 * Requests a player's info record by playerId and returns it cast to the record type from
	 * CommonProtocols. The cast succeeds only if the messager holds that record, not the Sync_GX
	 * response type registered under -544915. Returns null when no message arrives.
	 */
	public CommonProtocols.EfunPlayerInfo getEfunPlayerInfo(int playerId, int areaId)
	{
		SafeCheck.getInstance().showDidLock();

		SyncMessager messager = new SyncMessager();
		int sequenceID = sequenceSeed.incrementAndGet();
		messagers.put(sequenceID, messager);

		ServersProtocolsForServer.Sync_XG_EfunPlayerInfoReq.Builder builder = ServersProtocolsForServer.Sync_XG_EfunPlayerInfoReq.newBuilder();
		builder.setCallback(sequenceID);
		builder.setPlayerId(playerId);

		Protocol protocol = new Protocol(544914);
		protocol.setProtoBufMessage(builder.build());
		ServerDataMS.transmitter.sendToServerForManager(196608, protocol, areaId);

		messager.waitForResponse();
		messagers.remove(sequenceID);

		if(messager.getMessage() == null)
			return null;

		return (CommonProtocols.EfunPlayerInfo) messager.getMessage();
	}

}
