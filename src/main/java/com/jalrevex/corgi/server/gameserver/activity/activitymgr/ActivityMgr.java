/*
 * Keeps one handler per activity type and passes the server's lifecycle on to them. init creates
 * the handlers and lets some of them register their messages; start hands each handler the shared
 * environment so it can schedule its timers; refreshConfig passes a reloaded config on. Queries
 * about a player's activities are answered from the periods the handlers have registered. init
 * must run before start, because start and every query only see handlers already added.
 */
package com.jalrevex.corgi.server.gameserver.activity.activitymgr;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.server.gameserver.dungeon.ActivityHandleSecretManager;
import com.jalrevex.corgi.server.gameserver.firstthree.ActivityHandleFirstThreeDayManager;
import com.jalrevex.corgi.server.gameserver.guild.Logic_GuildPlayerExchangeShop;
import com.jalrevex.corgi.server.gameserver.guildstage.Logic_GuildStageActivity;
import com.jalrevex.corgi.server.gameserver.levelreward.ActivityHandleLevelRewardManager;
import com.jalrevex.corgi.server.gameserver.mysteryer.ActivityHandleMystryerManager;
import com.jalrevex.corgi.server.gameserver.sevenelevengifts.Logic_SevenElevenGifts;
import com.jalrevex.corgi.server.gameserver.zentia.Logic_Zentia;
import com.jalrevex.corgi.server.gameserver.zentia.data.ZentiaMgr;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the activity handlers by activity type and drives them: their messages at init, their
 * timers at start, their periods on a config reload.
 */
public class ActivityMgr
{
	/**
	 * Created eagerly, so getInstance never returns null.
	 */
	private static ActivityMgr instance = new ActivityMgr();

	/**
	 * Every handler shares this one environment. Its timers are kept by activity id, so two
	 * handlers that register the same id cancel each other's timers.
	 */
	private ActivityEnviroment activityEnv = new ActivityEnviroment();
	// activityType - handler
	private Map<Integer, ActivityHandler> handlers = new ConcurrentHashMap<Integer, ActivityHandler>();

	public static ActivityMgr getInstance()
	{
		return instance;
	}

	private void addHandler(ActivityHandler handler)
	{
		// Keyed by type, so a handler whose type is already present replaces the earlier one.
		handlers.put(handler.getActivityType(), handler);
	}

	/**
	 * Creates the handlers and registers their messages.
	 */
	public void init(Controller controller)
	{
		ActivityHandleLevelRewardManager levelReward = new ActivityHandleLevelRewardManager();
		levelReward.init(controller);
		addHandler(levelReward);
		ActivityHandleMystryerManager mystryer = new ActivityHandleMystryerManager();
		mystryer.init(controller);
		addHandler(mystryer);
		Logic_Zentia zentia = new Logic_Zentia();
		zentia.init(controller);
		// The zentia handler is also handed to ZentiaMgr, so that manager works with the same
		// instance that gets the timer calls.
		ZentiaMgr.getInstance().setActivityHandle(zentia);
		addHandler(zentia);
		Logic_SevenElevenGifts sevenElevenGifts = new Logic_SevenElevenGifts();
		sevenElevenGifts.init(controller);
		addHandler(sevenElevenGifts);
		ActivityHandleSecretManager secret = new ActivityHandleSecretManager();
		secret.init(controller);
		addHandler(secret);
		// The last four handlers are added without an init(controller) call.
		addHandler(new ActivityHandleFirstThreeDayManager(15));
		addHandler(new ActivityHandleFirstThreeDayManager(14));
		addHandler(new Logic_GuildPlayerExchangeShop());
		addHandler(new Logic_GuildStageActivity());
	}

	public void start()
	{
		// The boolean each start returns is not checked. The map's iteration order is unspecified,
		// so no handler can count on starting after another.
		for (ActivityHandler handler : handlers.values())
			handler.start(activityEnv);
	}

	public void refreshConfig(ConfigDatabase newCfg)
	{
		for (ActivityHandler handler : handlers.values())
			handler.handleConfigRefresh(newCfg, activityEnv);
	}

	/**
	 * False when no handler of that type is registered.
	 */
	public boolean checkIsStart(int activityType, int activityId, PlayerNode playerNode)
	{
		ActivityHandler handler = handlers.get(activityType);
		return handler != null && handler.checkIsStart(activityId, playerNode);
	}

	public List<CommonProtocols.ActivityData> getAllActivityData(PlayerNode playerNode, ConfigDatabase cd)
	{
		List<CommonProtocols.ActivityData> datas = new ArrayList<CommonProtocols.ActivityData>();
		for (ActivityHandler handler : handlers.values())
		{
			// Reads each handler's registered activity ids directly. An activity appears once for
			// each handler that registered it, and that handler's isActivityActivate sets its flag
			// for this player.
			for (int activityId : handler.elementMaps.keySet())
			{
				datas.add(CommonProtocols.ActivityData.newBuilder().setActivityId(activityId)
					.setIsActivate(handler.isActivityActivate(activityId, playerNode)).build());
			}
		}
		return datas;
	}

	/**
	 * Once the player has his init info, each handler gets one start call for him for every period
	 * open now.
	 */
	public void informQueryInitInfoFinished(int playerId)
	{
		// The time is read once for all handlers, so every handler judges its open periods at the
		// same instant.
		long now = System.currentTimeMillis();
		for (ActivityHandler handler : handlers.values())
		{
			for (Map.Entry<Integer, ActivityElement> entry : handler.elementMaps.entrySet())
			{
				ActivitySpecialTimeInfo info = entry.getValue().getSpecialTimeByTime(now);
				// A period that holds now gets a start call for this player with startOnce true
				// and timerIndex 0, the same call registerActivity makes for periods already open
				// when they are registered.
				if (info != null)
					handler.handleActivity(entry.getKey(), info.getOpenTime(), info.getCloseTime(), info.getIndex(), 805306369, 0, playerId, true);
			}
		}
	}
}
