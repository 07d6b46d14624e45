/*
 * Schedules the daily global timer and builds, for each loaded player, the observers that decide
 * whether an assistant task or a green point is active. registerObservers maps each TaskConfig
 * task type to a check on the player and config, and to the AssisantData subject whose
 * notification should re-run that check. register then attaches the observer to those subjects and
 * to ObserverMgr, and runs it once. GlobalTimerMgr registrations tie task ids to timer events.
 * ObserverMgr keeps observers per player id, so a player's old set is cleared before the new one
 * is built.
 */
package com.jalrevex.corgi.server.gameserver.assistant;

import ClientServerCommon.CampaignConfig;
import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.TaskConfig;

import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.activity.activitymgr.ActivityMgr;
import com.jalrevex.corgi.server.gameserver.assistant.data.AssisantData;
import com.jalrevex.corgi.server.gameserver.assistant.data.ObserverMgr;
import com.jalrevex.corgi.server.gameserver.assistant.thread.GlobalTimerRunable;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildManager;
import com.jalrevex.corgi.server.gameserver.illustration.data.IllustrationMgr;
import com.jalrevex.corgi.server.gameserver.marvellous.data.MarvellousMgr;
import com.jalrevex.corgi.server.gameserver.melaleucaFloor.data.MelaleucaMgr;
import com.jalrevex.corgi.server.gameserver.monthcard.data.MonthCardManager;
import com.jalrevex.corgi.server.gameserver.qininfo.util.QinInfoUtil;
import com.jalrevex.corgi.server.gameserver.sevenelevengifts.data.SevenElevenGiftMgr;
import com.jalrevex.corgi.server.gameserver.sign.data.SignMgr;
import com.jalrevex.corgi.server.gameserver.task.data.AssistantTaskObserver;
import com.jalrevex.corgi.server.gameserver.task.data.ConcreteSubject;
import com.jalrevex.corgi.server.gameserver.task.data.GreenPointObserver;
import com.jalrevex.corgi.server.gameserver.task.data.IObserver;
import com.jalrevex.corgi.server.gameserver.task.timer.GlobalTimerMgr;
import com.jalrevex.corgi.server.gameserver.zentia.util.ZentiaUtil;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.function.BiPredicate;

public class AssisantHelper
{
	/**
	 * 1000 * 3600 * 24 = 86,400,000 ms, which is small enough for int arithmetic. It is the period
	 * between timer runs.
	 */
	private static final long ONE_DAY = 1000 * 3600 * 24;

	/**
	 * Fires the global timer tasks every day at the daily reset time.
	 */
	public static void initAssisant()
	{
		long now = System.currentTimeMillis();
		// next is the first refresh time after now for the configured daily time. next - now is
		// the initial delay, so the first run lands on the reset rather than at startup.
		long next = ServerUtil.nextRefreshTime(now, CfgDB.getDefautConfig().get_GameConfig().get_restoreUseStaminaItemDataTime());
		// After the first run, each run is scheduled one ONE_DAY period after the previous one.
		ServerDataGS.globalTimer.scheduleAtFixedRate(new GlobalTimerRunable(), next - now, ONE_DAY);
	}

	/**
	 * Gives a loaded player his green points (sign-in 39, qin info 52) and one observer per TaskConfig
	 * task of a known type, each registered on the subjects that the handlers notify for it and
	 * flagged for its first check; those of an earlier load of the player are dropped. The daily
	 * reset (global timer -1) notifies every task and the green points (task id 0), a secret zone
	 * activity point (5) the secret zone tasks.
	 */
	public static void registerObservers(PlayerNode playerNode, ConfigDatabase cd)
	{
		int playerId = playerNode.getPlayerId();
		AssisantData data = playerNode.getPlayerInfo().getAssisantData();
		// Without this, a reload would add a second observer per task to ObserverMgr, and the
		// player's count of active tasks would include both.
		ObserverMgr.getInstance().removeObservers(playerId);

		GlobalTimerMgr.getInstance().registerGlobalTimerSubjects(0, -1);
		// Both the player level subject and the sign subject are passed, so either notification
		// re-runs the sign-in green point.
		register(playerId, new GreenPointObserver(playerId, 39, SignMgr::canDailySign), data.getPlayerLevel(), data.getSign());
		register(playerId, new GreenPointObserver(playerId, 52, QinInfoUtil::greenPointReward), data.getPlayerLevel(), data.getQinInfo());

		for (TaskConfig.Task task : cd.get_TaskConfig().get_tasks())
		{
			// Every case that reaches register assigns check. Unknown types hit default and
			// continue, so they get neither an observer nor a timer registration.
			BiPredicate<PlayerNode, ConfigDatabase> check;
			// This stays null only for type 5. register skips null subjects, so that task is
			// driven by the timers alone.
			ConcreteSubject subject = null;
			switch (task.get_type())
			{
			case 1:
				check = SignMgr::canDailySign;
				subject = data.getSign();
				break;
			case 2:
				check = SignMgr::canRemedySign;
				subject = data.getSign();
				break;
			case 3:
				check = MonthCardManager::isCanGetAnyMonthCardReward;
				subject = data.getMonthCard();
				break;
			case 4:
				check = (p, c) -> ZentiaUtil.hasServerRewardCanGet(c, p);
				subject = data.getZentiaSystem();
				break;
			case 5:
				// data value 0: the secret zone, open while its activity is; no subject, the global timer
				check = (p, c) -> {
					// The zone is looked up on each check, not at registration. A missing zone
					// makes the check false instead of throwing.
					CampaignConfig.Zone zone = c.get_CampaignConfig().GetZoneById(task.GetDataValueByType(0));
					return zone != null && ActivityMgr.getInstance().checkIsStart(2, zone.get_activityId(), p);
				};
				break;
			case 6:
				check = (p, c) -> ZentiaUtil.hasGoodsCanBuy(c, p);
				subject = data.getZentia();
				break;
			case 7:
				check = (p, c) -> p.getPlayerInfo().getInviteData().hasRewrdPick(p.getPlayerId(), c);
				subject = data.getInviteCode();
				break;
			case 8:
				check = (p, c) -> p.getPlayerInfo().getMysteryerData().hasActivityGoods(c);
				subject = data.getMysteryer();
				break;
			case 9:
				check = (p, c) -> MarvellousMgr.couldPickDelayReward(p);
				subject = data.getMarvellousAdventure();
				break;
			case 10:
				check = MelaleucaMgr::canPickWeekReward;
				subject = data.getMelaleucaReward();
				break;
			case 11:
				check = SevenElevenGiftMgr::canActiveOrGetReward;
				subject = data.getSevenElevenGift();
				break;
			case 12:
				check = GuildManager::checkConstruct;
				subject = data.getGuildConstruction();
				break;
			case 13:
				// data value 0: the gacha item
				check = (p, c) -> IllustrationMgr.checkGacha(p, c, task.GetDataValueByType(0));
				subject = data.getGacha();
				break;
			case 14:
				// The VIP level is read at check time, so a VIP change is picked up on the next
				// check without re-registration.
				check = (p, c) -> p.getGamePlayer().getStamina().canBuyStamina(c, p.getGamePlayer().getVipLevel());
				subject = data.getPlayerStamina();
				break;
			default:
				continue;
			}
			// Each of these observers is also reachable through ObserverMgr by player id.
			register(playerId, new AssistantTaskObserver(playerId, task.get_id(), check), subject);
			// Every task of a known type is re-checked on global timer event -1, the daily reset.
			GlobalTimerMgr.getInstance().registerGlobalTimerSubjects(task.get_id(), -1);
			if (task.get_type() == 5)
				GlobalTimerMgr.getInstance().registerGlobalTimerSubjects(task.get_id(), 5);
		}
	}

	/**
	 * The order is subjects, then ObserverMgr, then update. Update runs last, so the first check
	 * happens once the observer can be found from every place that will later notify or execute
	 * it.
	 */
	private static void register(int playerId, IObserver observer, ConcreteSubject... subjects)
	{
		for (ConcreteSubject subject : subjects)
		{
			// A null subject is skipped, not an error. The secret zone task relies on this.
			if (subject != null)
				subject.registerObserver(observer);
		}
		ObserverMgr.getInstance().registerObserver(playerId, observer);
		observer.update();
	}
}
