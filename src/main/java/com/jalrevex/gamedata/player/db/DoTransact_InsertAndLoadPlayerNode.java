/*
 * Loads one player's full state from the database, or creates and stores a new player, inside a
 * single transaction driven through doProc. doProc first counts the player's rows. A low-level,
 * unflagged player is wiped from every related table and rebuilt as new. An existing player is
 * read table by table into one PlayerNode; a missing one is generated and inserted. Every
 * statement takes the next slot of the shared vps/vrs arrays through the running sqlIndex counter,
 * so the caller must supply arrays large enough for the longest path. The result is read back with
 * getPlayerNode after doProc returns.
 */
package com.jalrevex.gamedata.player.db;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.core.CorgiUID;
import com.jalrevex.corgi.server.common.TableSelect;
import com.jalrevex.corgi.server.dbclient.KodLogUtil;
import com.jalrevex.corgi.server.dbclient.bplog.BPUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.activity.operationactivty.db.RowOperationActivity;
import com.jalrevex.corgi.server.gameserver.avatar.data.Avatar;
import com.jalrevex.corgi.server.gameserver.avatar.db.RowAvatar;
import com.jalrevex.corgi.server.gameserver.beast.db.RowBeastInfo;
import com.jalrevex.corgi.server.gameserver.dan.db.DanInfoDB;
import com.jalrevex.corgi.server.gameserver.dan.db.RowDanInfo;
import com.jalrevex.corgi.server.gameserver.danhome.db.RowDanHome;
import com.jalrevex.corgi.server.gameserver.diner.db.RowDiner;
import com.jalrevex.corgi.server.gameserver.domineer.db.RowDomineer;
import com.jalrevex.corgi.server.gameserver.dungeon.db.RowDungeon;
import com.jalrevex.corgi.server.gameserver.dungeon.db.RowTravel;
import com.jalrevex.corgi.server.gameserver.email.db.RowEmailPlayer;
import com.jalrevex.corgi.server.gameserver.email.db.RowEmailUnRead;
import com.jalrevex.corgi.server.gameserver.equipment.data.Equipment;
import com.jalrevex.corgi.server.gameserver.equipment.db.RowEquipment;
import com.jalrevex.corgi.server.gameserver.exchange.db.RowExchange;
import com.jalrevex.corgi.server.gameserver.firstpurchase.RowFirstPurchase;
import com.jalrevex.corgi.server.gameserver.firstthree.db.RowFirstThreeDayPlayer;
import com.jalrevex.corgi.server.gameserver.friend.data.FriendGlobeMgr;
import com.jalrevex.corgi.server.gameserver.friend.db.RowFriend;
import com.jalrevex.corgi.server.gameserver.friendcampaign.db.RowFriendCampaign;
import com.jalrevex.corgi.server.gameserver.goods.db.RowUniqueGoods;
import com.jalrevex.corgi.server.gameserver.guild.db.RowGuildPlayer;
import com.jalrevex.corgi.server.gameserver.guildstage.db.RowGuildStagePlayer;
import com.jalrevex.corgi.server.gameserver.illusion.db.RowIllusion;
import com.jalrevex.corgi.server.gameserver.illustration.data.IllustrationMgr;
import com.jalrevex.corgi.server.gameserver.inviteCode.db.RowInvite;
import com.jalrevex.corgi.server.gameserver.inviteCode.db.RowInvitePlayer;
import com.jalrevex.corgi.server.gameserver.marvellous.db.RowMarvellous;
import com.jalrevex.corgi.server.gameserver.meridian.db.RowMeridian;
import com.jalrevex.corgi.server.gameserver.monthcard.data.MonthCardManager;
import com.jalrevex.corgi.server.gameserver.monthcard.data.RowMonthCard;
import com.jalrevex.corgi.server.gameserver.mysteryer.db.RowMysteryer;
import com.jalrevex.corgi.server.gameserver.partner.db.RowPartnerOpen;
import com.jalrevex.corgi.server.gameserver.position.db.RowPosition;
import com.jalrevex.corgi.server.gameserver.qininfo.db.RowQinInfo;
import com.jalrevex.corgi.server.gameserver.quest.db.RowQuest;
import com.jalrevex.corgi.server.gameserver.quest.util.QuestUtil;
import com.jalrevex.corgi.server.gameserver.skill.data.Skill;
import com.jalrevex.corgi.server.gameserver.skill.db.RowSkill;
import com.jalrevex.corgi.server.gameserver.tavern.db.RowTavern;
import com.jalrevex.corgi.server.gameserver.treasureBowl.db.RowTreasureBowl;
import com.jalrevex.corgi.server.gameserver.wolfsmoke.db.RowWolfSmoke;
import com.jalrevex.corgi.server.gameserver.zentia.db.RowZentia;
import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.dbcommon.InterfaceTransact;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.consume.RowConsumable;
import com.jalrevex.gamedata.player.genplayer.GenNewPlayerNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;

import javax.sql.rowset.CachedRowSet;

import org.perf4j.StopWatch;
import org.perf4j.slf4j.Slf4JStopWatch;

/**
 * Implements InterfaceTransact, so the caller supplies the connection and statement arrays and
 * invokes doProc once per player login or creation.
 */
public class DoTransact_InsertAndLoadPlayerNode implements InterfaceTransact{

	/**
	 * Key used by every select, insert and delete below, and passed as the single bind parameter
	 * of each cleanup statement.
	 */
	private int playerId = 0;
	/**
	 * Result of doProc: it stays null until a load or creation path finishes and assigns it.
	 */
	private PlayerNode playerNode = null;
	/**
	 * Configuration handed to every loader and generator that needs game data tables.
	 */
	private ConfigDatabase cd = null;
	/**
	 * Account identity of the connecting client; may be null, in which case no UDID or channel is
	 * read and a new player cannot be created.
	 */
	private CorgiUID corgiUID;
	
	/**
	 * Only stores the arguments; no database work happens until doProc is called.
	 */
	public DoTransact_InsertAndLoadPlayerNode(int player_id, ConfigDatabase cd, CorgiUID corgiUID)
	{
		this.playerId = player_id;
		this.cd = cd;
		this.corgiUID = corgiUID;
	}
	
	/**
	 * Returns null if doProc has not run or ended before assigning a player.
	 */
	public PlayerNode getPlayerNode() {
		return playerNode;
	}
	
	@Override
	public String getName() {
		return getClass().getSimpleName();
	}

	/**
	 * The position of a statement in vps/vrs depends on the path taken, so the arrays are not
	 * indexed by table.
	 */
	@Override
	public void doProc(Connection con, PreparedStatement vps[], CachedRowSet vrs[]) throws SQLException 
	{

		// Starts at -1 because each step increments before use, making the first statement slot 0.
		int sqlIndex = -1;
		
		String udidFromAccount = null;
		int channelId = 0 ;
		// Both checks guard the chained getDeviceInfo() call; without a device the UDID stays null
		// and channelId stays 0, which later means "no channel to record".
		if(corgiUID != null && corgiUID.getDeviceInfo() != null){
			udidFromAccount = corgiUID.getDeviceInfo().getUDID();
			channelId = corgiUID.getChannelId();
		}
		
		// 获取玩家个数
		sqlIndex++;
		// Slot 0. The returned count decides the branch below: 1 or more means load, 0 means
		// create.
		int count = RowPlayer.selectPrivateCount(sqlIndex, con, vps, vrs, this.playerId);
		boolean flag = false;
		
		sqlIndex++;
		// Slot 1. This runs even for a brand-new id, but its result is only dereferenced after
		// count >= 1 has been checked.
		PlayerNode playerNodeDelete = RowPlayer.selectPrivateForTutorialDelete(sqlIndex, con, vps, vrs, this.playerId, cd);
		
		// Because && short-circuits, a count of 0 never touches playerNodeDelete. A level 2 player
		// whose info flag is 0 is wiped, while a level 3 player, or one with a nonzero flag, is
		// loaded normally.
		if(count >= 1 && playerNodeDelete.getGamePlayer().getLevel() <= 2 && playerNodeDelete.getPlayerInfo().getFlag() == 0)// 删除重新
		{
			// The order matters only for slot numbering: each delete takes the next slot. With 41
			// statements, slots 2 to 42 are used and the next load or insert starts at 43.
			ArrayList<String> sqls = new ArrayList<String>();
			sqls.add("delete from player where  player_id= ?");
			sqls.add("delete from id_realmoneyvip where  player_id= ?");
			// These six table names come from TableSelect keyed on the player id; the other tables
			// have fixed names.
			sqls.add("delete from " + TableSelect.get_avatar(this.playerId) + " where  player_id= ?");
			sqls.add("delete from " + TableSelect.get_avatar_basic(this.playerId) + " where  player_id= ?");
			sqls.add("delete from " + TableSelect.get_equipment(this.playerId) + " where  player_id= ?");
			sqls.add("delete from " + TableSelect.get_equipment_basic(this.playerId) + " where  player_id= ?");
			sqls.add("delete from " + TableSelect.get_skill(this.playerId) + " where  player_id= ?");
			sqls.add("delete from " + TableSelect.get_skill_basic(this.playerId) + " where  player_id= ?");
			sqls.add("delete from consumable where  player_id= ?");
			sqls.add("delete from tavern where  player_id= ?");
			sqls.add("delete from month_card where  player_id= ?");
			sqls.add("delete from dungeon where  player_id= ?");
			sqls.add("delete from email_player where  receiver_id= ?");
			sqls.add("delete from email_un_read where  player_id= ?");
			sqls.add("delete from id_name where  player_id= ?");
			sqls.add("delete from position where  player_id= ?");
			sqls.add("delete from position_avatars_on where  player_id= ?");
			sqls.add("delete from travel_trader where  player_id= ?");
			sqls.add("delete from melaleuca_floor_rank where  player_id= ?");
			// Private messages and friendships are keyed on either side, so each needs two deletes
			// to remove rows where the player is sender/receiver or small/big id.
			sqls.add("delete from chat_private_message where  sender_player_id= ? ");
			sqls.add("delete from chat_private_message where  receiver_player_id=?");
			sqls.add("delete from chat_world_message where  player_id= ?");
			sqls.add("delete from diner_info where  player_id= ?");
			sqls.add("delete from domineer where  player_id= ?");
			sqls.add("delete from exchange where  player_id= ?");
			sqls.add("delete from first_purchase where  player_id= ?");
			sqls.add("delete from friend where  player_id_small= ? ");
			sqls.add("delete from friend where  player_id_big =?");
			sqls.add("delete from friend_info where  player_id= ?");
			sqls.add("delete from gacha where  player_id= ?");
			sqls.add("delete from meridian where  player_id= ?");
			sqls.add("delete from mystery_counter where  player_id= ?");
			sqls.add("delete from mystery_shop where  player_id= ?");
			sqls.add("delete from operation_activity where  player_id= ?");
			sqls.add("delete from partner_open where  player_id= ?");
			sqls.add("delete from purchase_history where  iRoleId= ?");
			sqls.add("delete from qin_info where  player_id= ?");
			sqls.add("delete from quest where  player_id= ?");
			sqls.add("delete from treasurebowl where  player_id= ?");
			sqls.add("delete from unique_goods where  player_id= ?");
			sqls.add("delete from wolf_smoke where  player_id= ?");
			
			for(String sql : sqls){
				sqlIndex++;
				vps[sqlIndex] = con.prepareStatement(sql);
				// Each statement is kept in its vps slot and bound with the single parameter
				// playerId.
				DBEasy.doPrivateUpdate(vps[sqlIndex] , sql, new Object[]{this.playerId});
			}
			
			// Forcing count to 0 sends control into the creation branch, so the wiped player is
			// regenerated in the same transaction. flag records that this happened.
			count = 0;
			flag  = true;
		}
		
		// Load path: each Row*.select call fills one part of playerNodeTemp. The stopwatches only
		// time these steps and do not affect control flow.
		if(count >= 1)
		{
			//加载用户
			StopWatch stopWatch1 = new Slf4JStopWatch("loadPlayer");
			sqlIndex++;
			// If this returns null, none of the dependent tables are read and this.playerNode is
			// left unassigned.
			PlayerNode playerNodeTemp = RowPlayer.selectPrivate(sqlIndex, con, vps, vrs, this.playerId, cd);
			stopWatch1.stop();
			
			if(playerNodeTemp != null)
			{
				StopWatch stopWatch3 = new Slf4JStopWatch("loadRealMoneyVip");
				
				//加载玩家表id_realmoneyvip
				sqlIndex++;
				// Unlike its neighbours, this call takes vrs before vps.
				RowPlayerRealMoneyVipId.selectPlayerRealMoney(sqlIndex, con, vrs, vps, playerNodeTemp);

				stopWatch3.stop();
				
				//加载玩家武将、技能、装备、灵气
				StopWatch stopWatch4 = new Slf4JStopWatch("loadAvatarSkillEquip");
				
				sqlIndex++;
				RowAvatar.selectPrivate(sqlIndex, con, vps, vrs, playerNodeTemp, cd);
				
				sqlIndex++;
				RowAvatar.selectBasicPrivate(sqlIndex, con, vps, vrs, playerNodeTemp, cd);
				
				sqlIndex++;
				RowSkill.selectPrivate(sqlIndex, con, vps, vrs, playerNodeTemp, cd);
				
				sqlIndex++;
				RowSkill.selectBasicPrivate(sqlIndex, con, vps, vrs, playerNodeTemp, cd);
				
				sqlIndex++;
				RowEquipment.selectPrivate(sqlIndex, con, vps, vrs, playerNodeTemp, cd);
				
				sqlIndex++;
				RowEquipment.selectBasicPrivate(sqlIndex, con, vps, vrs, playerNodeTemp, cd);
				
				sqlIndex++;
				RowDanInfo.selectPrivate(sqlIndex, con, vps, vrs, playerNodeTemp, cd);
				
				sqlIndex++;
				RowBeastInfo.selectPrivate(sqlIndex, con, vps, vrs, playerNodeTemp);
				
				sqlIndex++;
				RowConsumable.selectPrivate(sqlIndex, con, vps, vrs, playerNodeTemp);


				
				stopWatch4.stop();
				
				StopWatch stopWatch5 = new Slf4JStopWatch("loadMeridian");
				
				sqlIndex++;
				// Avatars, skills, equipment and the other core data are already on playerNodeTemp
				// here.
				RowMeridian.selectPrivateList(sqlIndex, con, vps, vrs, playerNodeTemp);

				stopWatch5.stop();
				
				StopWatch stopWatch6 = new Slf4JStopWatch("loadDomineer");
				
				sqlIndex++;
				RowDomineer.selectPrivateList(sqlIndex, con, vps, vrs, playerNodeTemp);

				stopWatch6.stop();
				
				StopWatch stopWatch7 = new Slf4JStopWatch("loadPosition");
				sqlIndex++;
				RowPosition.selectPrivate(sqlIndex, con, vps, vrs, playerNodeTemp, cd);
				stopWatch7.stop();
				
				StopWatch stopWatch8 = new Slf4JStopWatch("loadPartner");
				sqlIndex++;
				RowPartnerOpen.selectPrivate(sqlIndex, con, vps, vrs, playerNodeTemp, cd);
				stopWatch8.stop();
				
				StopWatch stopWatch9 = new Slf4JStopWatch("loadGoods");
				sqlIndex++;
				RowUniqueGoods.selectPrivate(sqlIndex, con, vps, vrs, playerNodeTemp);
				stopWatch9.stop();
				
				StopWatch stopWatch10 = new Slf4JStopWatch("loadDiners");
				sqlIndex++;
				RowDiner.selectDiners(sqlIndex, con, vps, vrs, playerNodeTemp);
				stopWatch10.stop();
				
				StopWatch stopWatch11 = new Slf4JStopWatch("loadTavern");
				sqlIndex++;
				RowTavern.selectPrivate(sqlIndex, con, vps, vrs, playerNodeTemp, cd);
				stopWatch11.stop();
				
				StopWatch stopWatch13 = new Slf4JStopWatch("loadDungeon");
				sqlIndex++;
				RowDungeon.selectPrivate(sqlIndex, con, vps, vrs, playerNodeTemp, cd);
				sqlIndex++;
				RowTravel.selectPrivate(sqlIndex, con, vps, vrs, playerNodeTemp, cd);
				stopWatch13.stop();
				
				// 加载邮件数据
				StopWatch stopWatch14 = new Slf4JStopWatch("loadEmail");
				StopWatch stopWatch141 = new Slf4JStopWatch("loadEmail1");
				sqlIndex++;
				RowEmailPlayer.selectPrivate(sqlIndex, con, vps, vrs, playerNodeTemp);
				stopWatch141.stop();
				StopWatch stopWatch142 = new Slf4JStopWatch("loadEmail2");
				sqlIndex++;
				RowEmailUnRead.selectPrivate(sqlIndex, con, vps, vrs, playerNodeTemp);
				stopWatch142.stop();
				stopWatch14.stop();
				
				// 交易所
				StopWatch stopWatch16 = new Slf4JStopWatch("loadExchange");
				sqlIndex++;
				RowExchange.selectPrivate(sqlIndex, con, vps, vrs, playerNodeTemp);
				stopWatch16.stop();
				
				StopWatch stopWatch17 = new Slf4JStopWatch("loadTreasureBowl");
				sqlIndex++;
				RowTreasureBowl.selectPrivate(sqlIndex, con, vps, vrs, playerNodeTemp);
				stopWatch17.stop();
				
				StopWatch stopWatch18 = new Slf4JStopWatch("loadWolfSmoke");
				sqlIndex++;
				RowWolfSmoke.selectPrivate(sqlIndex, con, vps, vrs, playerNodeTemp, cd);
				stopWatch18.stop();
				
				StopWatch stopWatch19 = new Slf4JStopWatch("loadQuest");
				sqlIndex++;
				RowQuest.selectPrivate(sqlIndex, con, vps, vrs, playerNodeTemp, cd);
				stopWatch19.stop();
				
				StopWatch stopWatch20 = new Slf4JStopWatch("loadMonthCard");
				sqlIndex++;
				RowMonthCard.selectPrivate(sqlIndex, con, vps, vrs, playerNodeTemp, cd);
				stopWatch20.stop();
				
				StopWatch stopWatch21 = new Slf4JStopWatch("loadQinInfo");
				sqlIndex++;
				RowQinInfo.selectPrivate(sqlIndex, con, vps, vrs, playerNodeTemp, cd);
				stopWatch21.stop();
				
				StopWatch stopWatch22 = new Slf4JStopWatch("loadFriend");
				sqlIndex++;
				RowFriend.selectPrivate(sqlIndex, con, vps, vrs, playerNodeTemp, cd);
				stopWatch22.stop();
				
				StopWatch stopWatch23 = new Slf4JStopWatch("loadOperationActivity");
				sqlIndex++;
				RowOperationActivity.selectOperationActivity(sqlIndex, con, vps, vrs, playerNodeTemp);
				stopWatch23.stop();
				
				StopWatch stopWatch24 = new Slf4JStopWatch("loadFirstPurchase");
				sqlIndex++;
				RowFirstPurchase.selectFirstPurchase(sqlIndex, con, vps, vrs, playerNodeTemp);
				stopWatch24.stop();
				
				StopWatch stopWatch25 = new Slf4JStopWatch("loadMarvellous");
				sqlIndex++;
				RowMarvellous.selectMarvellous(sqlIndex, con, vps, vrs, playerNodeTemp);
				stopWatch25.stop();
				
				StopWatch stopWatch26 = new Slf4JStopWatch("loadFriendCampaign");
				sqlIndex++;
				RowFriendCampaign.selectPrivate(sqlIndex, con, vps, vrs, playerNodeTemp);
				stopWatch26.stop();
				
				StopWatch stopWatch27 = new Slf4JStopWatch("loadIllusion");
				sqlIndex++;
				RowIllusion.selectPrivate(sqlIndex, con, vps, vrs, playerNodeTemp, cd);
				stopWatch27.stop();
				
				StopWatch stopWatch28 = new Slf4JStopWatch("loadMysteryer");
				sqlIndex++;
				RowMysteryer.selectPrivate(sqlIndex, con, vps, vrs, playerNodeTemp);
				stopWatch28.stop();
				
				StopWatch stopWatch30 = new Slf4JStopWatch("loadInvite");
				sqlIndex++;
				RowInvite.selectPrivate(sqlIndex, con, vps, vrs, playerNodeTemp);
				stopWatch30.stop();
				
				StopWatch stopWatch29 = new Slf4JStopWatch("loadZentia");
				sqlIndex++;
				RowZentia.selectPrivate(sqlIndex, con, vps, vrs, playerNodeTemp);
				stopWatch29.stop();
				
				StopWatch stopWatch33 = new Slf4JStopWatch("loadDanHome");
				sqlIndex++;
				RowDanHome.selectPrivate(sqlIndex, con, vps, vrs, playerNodeTemp, cd);
				stopWatch33.stop();
				
				StopWatch stopWatch31 = new Slf4JStopWatch("loadGuildData");
				sqlIndex++;
				// The return value reports whether the player already has a guild row.
				boolean existData = RowGuildPlayer.selectPrivateForGuildData(sqlIndex, con, vps, vrs, playerNodeTemp, cd);
				// A player without a guild row gets a default one inserted and then re-selected,
				// so the node always carries guild data. The re-select's result is not checked on
				// this path.
				if(!existData){
					sqlIndex++;
					RowGuildPlayer.insertDefaultGuildPlayer(sqlIndex, con, vps, vrs, this.playerId);
					sqlIndex++;
					RowGuildPlayer.selectPrivateForGuildData(sqlIndex, con, vps, vrs, playerNodeTemp, cd);
				}
				stopWatch31.stop();
				
				StopWatch stopWatch32 = new Slf4JStopWatch("loadGuildStagePlayer");
				sqlIndex++;
				RowGuildStagePlayer.selectPrivate(sqlIndex, con, vps, vrs, playerNodeTemp, cd);
				stopWatch32.stop();
				
				StopWatch stopWatch34 = new Slf4JStopWatch("loadInvitePlayer");
				sqlIndex++;
				RowInvitePlayer.selectPrivate(sqlIndex, con, vps, vrs, playerNodeTemp);
				stopWatch34.stop();
				
				StopWatch stopWatch35 = new Slf4JStopWatch("loadFirstThreeDay");
				sqlIndex++;
				RowFirstThreeDayPlayer.selectPrivate(sqlIndex, con, vps, vrs, playerNodeTemp);
				stopWatch35.stop();
				
				// A channel of 0 from the account is ignored. Otherwise a differing stored channel
				// is overwritten both in memory and in the database; for example, stored 5 with
				// account 7 writes 7.
				if(channelId != 0 && channelId != playerNodeTemp.getGamePlayer().getChannelId()){
					playerNodeTemp.getGamePlayer().setChannelId(channelId);
					sqlIndex++;
					RowPlayer.insertChannelId(sqlIndex, con, vps, vrs, this.playerId, channelId);
				}
				
				// The field is assigned only after every table has been read, so callers never see
				// a partly loaded node through getPlayerNode.
				playerNode = playerNodeTemp;
			}
		}
		else if(count == 0)
		{
			// This local shadows the field, and only the final assignment further down publishes
			// it.
			PlayerNode playerNode = null;
			// A genNewPlayerType of 0 builds a normal starter player; any other value builds the
			// player from configuration.
			switch(ServerDataGS.genNewPlayerType)
			{
			case 0:
				playerNode = GenNewPlayerNode.genNewPlayer_ForNormal(this.playerId, cd);
				break;
				// 从配置表创建角色
			default:
				playerNode = GenNewPlayerNode.genNewPlayerFromConfig(this.playerId, cd);
				break;
			}

			// Creation requires a generated node and an account with device info. Otherwise the
			// method returns before any insert, leaving the field unassigned.
			if(playerNode == null || corgiUID == null || corgiUID.getDeviceInfo() == null){
				playerNode = null;
				return;
			}
			
			StopWatch stopWatch17 = new Slf4JStopWatch("InsertNewPlayer");
			
			playerNode.getGamePlayer().setChannelId(channelId);
			
			// Records the account's UDID in the shared ServerDataGS.udids collection once. Empty
			// or null UDIDs and ones already present are skipped, and this happens before any
			// insert succeeds.
			if(udidFromAccount != null && !udidFromAccount.equals("") && !ServerDataGS.udids.contains(udidFromAccount)){
				ServerDataGS.udids.add(udidFromAccount);
			}
				
			// Each step below runs only while ret is still true, so the first failure skips all
			// later inserts and ends in the exception further down.
			boolean ret = true;
			
			// 表：player
			if(ret)
			{
				++sqlIndex;
				// The UDID is written alongside the player row; it may be null when the account
				// carried none.
				ret = RowPlayer.insertPrivate(sqlIndex, con, vps, vrs, playerNode, udidFromAccount);
			}
			
			
			if(ret){
				++sqlIndex;
				// Seeds the real-money/VIP table from the values the generator put on the new
				// player.
				ret = RowPlayerRealMoneyVipId.insertPrivate(sqlIndex, con, vps, this.playerId, playerNode.getGamePlayer().getRealMoney(), playerNode.getGamePlayer().getVipLevel());
			}

			// 表：avatar
			if(ret)
			{
				++sqlIndex;
				ret = RowAvatar.insertPrivateList(sqlIndex, con, vps, vrs, playerNode);
			}
			
			// 表：avatar_basic
			if(ret)
			{
				++sqlIndex;
				ret = RowAvatar.insertBasicPrivateList(sqlIndex, con, vps, vrs, playerNode);
			}
			
			// 表：skill
			if(ret)
			{
				++sqlIndex;
				ret = RowSkill.insertPrivateList(sqlIndex, con, vps, vrs, playerNode);
			}
			
			// 表：skill_basic
			if(ret)
			{
				++sqlIndex;
				ret = RowSkill.insertBasicPrivateList(sqlIndex, con, vps, vrs, playerNode);
			}
			
			// 表：equipment
			if(ret)
			{
				++sqlIndex;
				ret = RowEquipment.insertPrivateList(sqlIndex, con, vps, vrs, playerNode);
			}
			
			// 表：equipment_basic
			if(ret)
			{
				++sqlIndex;
				ret = RowEquipment.insertBasicPrivateList(sqlIndex, con, vps, vrs, playerNode);
			}
			
			if(ret)
			{
				// Runs without a statement slot and does not change ret.
				DanInfoDB.updateDanInfo(playerNode);
			}
			
			
			// 表：consumable
			if(ret) 
			{
				++sqlIndex;
				ret = RowConsumable.insertPrivateList(sqlIndex, con, vps, vrs, playerId, playerNode);
			}
			
			// 表：tavern
			if(ret)
			{
				++sqlIndex;
			    ret = RowTavern.insertPrivateList(sqlIndex, con, vps, vrs, playerNode);
			}
			
			//初始化player任务系统数据
			if(ret)
			{
				// Quest initialisation uses no slot, but its result gates every later step.
				ret = QuestUtil.initQuest(playerNode, cd);
			}
			
			//初始化月卡
			if(ret) 
			{
				// The month-card result is ignored, so it cannot stop creation.
				MonthCardManager.init(cd,playerNode);
			}
			
			// 默认GuildPlayer
			if(ret){
				sqlIndex++;
				// Unlike the load path, a failed default guild insert or re-select here fails the
				// whole creation.
				ret = RowGuildPlayer.insertDefaultGuildPlayer(sqlIndex, con, vps, vrs, this.playerId);
			}
			
			if(ret){
				sqlIndex++;
				ret = RowGuildPlayer.selectPrivateForGuildData(sqlIndex, con, vps, vrs, playerNode, cd);
			}
			
			if(ret)
			{
				// Creation logging and illustration registration cover the role and each starting
				// avatar, equipment, skill and consumable. The same value 10001 is passed for
				// every item.
				KodLogUtil.role_create(playerNode, corgiUID);
				for(Avatar avatar : playerNode.getPlayerInfo().getAvatarData().getAvatars())
				{
					IllustrationMgr.addCardId(cd, avatar.getResourceId(), playerNode);
					KodLogUtil.avatar_create(playerNode, avatar, cd, 10001);
				}
				for(Equipment equipment : playerNode.getPlayerInfo().getEquipData().getEquips())
				{
					IllustrationMgr.addCardId(cd, equipment.getResourceId(), playerNode);
					KodLogUtil.equip_create(playerNode, equipment, cd, 10001);
				}
				for(Skill skill: playerNode.getPlayerInfo().getSkillData().getSkills())
				{
					IllustrationMgr.addCardId(cd, skill.getResourceId(), playerNode);
					KodLogUtil.skill_create(playerNode, skill, cd, 10001);
				}
				for(Map.Entry<Integer, Integer> consumable : playerNode.getPlayerInfo().getConsumableData().getConsumables().entrySet())
				{
					// Each consumable is logged with its id as key and its amount as value, with 0
					// in the argument between them.
					KodLogUtil.item(playerNode, 10001, consumable.getKey(), 0, consumable.getValue());
				}
			}
			
			if(ret)
			{
				// Adds the new player to the friend manager's random pool by level and id, only
				// after every step succeeded.
				FriendGlobeMgr.getInstance().addRanddomPlayerId(playerNode.getGamePlayer().getLevel(),playerNode.getPlayerId());
			}
			
			stopWatch17.stop();
			
			if(!ret)
			{
				// Raised after the stopwatch stops so timing is still logged. No player is
				// published when creation fails.
				throw new SQLException("insert new player failed, playerId=" + this.playerId);
			}
			
			// A player rebuilt after the wipe gets its info flag set to 0 explicitly.
			if(flag)
			{
				playerNode.getPlayerInfo().setFlag(0);
			}
				
			this.playerNode = playerNode;
		}
		
		// Applied on both the load and creation paths before the node is handed out.
		PlayerNode.playerNodeFix(this.playerNode,cd);
		
		// Attaches the account identity to the node's login message, so later login handling can
		// reach device and channel data.
		this.playerNode.getPlayerInfo().getClientLoginMessage().setCorgiUID(corgiUID);
		
		//消息平台埋点
		if(count == 0)		//创建角色
		{
			// At this scope playerNode is the field, because the local declared in the creation
			// branch has gone out of scope.
			BPUtil.vip(playerNode,playerNode.getGamePlayer().getVipLevel(), 0, 13600, 0);
		}
	}
}
