/*
 * Handles a GM-tool request that overwrites one stored value of a single player and replies to the
 * sending server with a result code. The request's type code chooses the value. The player is
 * locked for the whole change and unlocked in a finally block. The handler looks up the player
 * node, and one switch case sets the new value on the in-memory objects and then writes it to the
 * database. A missing player, an unhandled type code or a thrown exception turns the result into
 * the failure code, and the reply is built and sent only after the lock is released.
 */
package com.jalrevex.corgi.server.gameserver.gmtools.logic;

import com.jalrevex.common.Guid;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.avatar.data.Avatar;
import com.jalrevex.corgi.server.gameserver.avatar.data.AvatarMgr;
import com.jalrevex.corgi.server.gameserver.avatar.data.Card;
import com.jalrevex.corgi.server.gameserver.equipment.data.Equipment;
import com.jalrevex.corgi.server.gameserver.equipment.data.EquipmentMgr;
import com.jalrevex.corgi.server.gameserver.guild.db.GuildPlayerDB;
import com.jalrevex.corgi.server.gameserver.melaleucaFloor.data.Rank;
import com.jalrevex.corgi.server.gameserver.melaleucaFloor.data.RankMgr;
import com.jalrevex.corgi.server.gameserver.melaleucaFloor.db.MelaleucaFloorRankDB;
import com.jalrevex.corgi.server.gameserver.skill.data.Skill;
import com.jalrevex.corgi.server.gameserver.skill.data.SkillMgr;
import com.jalrevex.gamedata.player.GamePlayer;
import com.jalrevex.gamedata.player.PlayerDB;
import com.jalrevex.gamedata.player.PlayerNode;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sync_XG_ChangeLevelReqHandler extends MessageHandler {

	private static final Logger logger = LoggerFactory.getLogger(Sync_XG_ChangeLevelReqHandler.class);

	/**
	 * Type codes compared against the request's getType() in the switch below. Whatever the type,
	 * the new value always arrives in the request's level field; for example, type 7 with level
	 * 500 sets game money to 500.
	 */
	public static class ChangeType {
		public static final int CHANGE_PLAYER_LEVEL = 1;
		public static final int CHANGE_AVATAR_LEVEL = 2;
		public static final int CHANGE_SKILL_LEVEL = 3;
		public static final int CHANGE_EQUIPMENT_LEVEL = 4;
		public static final int CHANGE_EQUIPMENT_BREAKTHROUGH_LEVEL = 5;
		public static final int CHANGE_AVATAR_BREAKTHROUGH_LEVEL = 6;
		public static final int CHANGE_GAME_MONEY = 7;
		public static final int CHANGE_REAL_MONEY = 8;
		public static final int CHANGE_STAMINA = 9;
		public static final int CHANGE_SOUL = 10;
		public static final int CHANGE_SPIRIT = 11;
		public static final int CHANGE_IRON = 12;
		public static final int CHANGE_PLAYER_EXPERIENCE = 13;
		public static final int CHANGE_WORLD_CHAT_ITEM_TIMES = 14;
		public static final int CHANGE_ARENA_GRADE_POINT = 15;
		public static final int CHANGE_ARENA_CHALLENGE_TIMES = 16;
		public static final int CHANGE_BADGE = 17;
		public static final int CHANGE_PLAYER_VIP_LEVEL = 18;
		public static final int CHANGE_ADD_STAMINA_USEITEM_TIMES = 19;
		public static final int CHANGE_TOKEN = 20;
		public static final int CHANGE_MF_DAYPOINT = 21;
		public static final int CHANGE_TRIAL_STAMP = 22;
		public static final int CHANGE_MEDALS = 23;
		public static final int CHANGE_ENERGY = 24;
		public static final int CHANGE_WINE_SOUL = 25;
		public static final int CHANGE_ADD_ENERGY_USEITEM_TIMES = 26;
		public static final int CHANGE_ZENTIA = 27;
		public static final int CHANGE_GUILD_MONEY = 28;
		public static final int CHANGE_GUILD_MOVE_COUNT = 29;
		public static final int CHANGE_GUILD_BOSS_COUNT = 30;
	}

	@Override
	public HandlerAction handleServerMessage(ServerNode sender, Protocol message)
	{
		logger.info("");

		ServersProtocolsForServer.Sync_XG_ChangeLevelReq Sync_XG_ChangeLevelReq = (ServersProtocolsForServer.Sync_XG_ChangeLevelReq)message.getProtoBufMessage();

		// The reply carries the request's callback unchanged so the requesting server can match it
		// to its request.
		ServersProtocolsForServer.Sync_GX_ChangeLevelRes.Builder changeLevelBuilder = ServersProtocolsForServer.Sync_GX_ChangeLevelRes.newBuilder();
		changeLevelBuilder.setCallback(Sync_XG_ChangeLevelReq.getCallback());

		// Starts at the code reported when nothing fails; each failure path below replaces it with
		// 544789.
		int result = 544788;
		int playerId = Sync_XG_ChangeLevelReq.getPlayerId();
		// Taken before the try, so once it is acquired the finally below always releases it, even
		// when a case throws. Every read and write of this player's data happens while it is held.
		ServerDataGS.playerManager.lockPlayer(playerId);
		try {
			PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);

			// When no node or no player info is found, the request fails without touching any
			// data.
			if (playerNode == null || playerNode.getPlayerInfo() == null) {
				result = 544789;
			} else {
				GamePlayer gamePlayer = playerNode.getGamePlayer();

				// One int serves every type: it may be a level, an amount of currency, a count or
				// a point total.
				int data = Sync_XG_ChangeLevelReq.getLevel();

				// Each case sets the value on the in-memory object first and then persists it, so
				// the database write sees the updated state. Type codes without a case go to
				// default and fail.
				switch(Sync_XG_ChangeLevelReq.getType()) {
				case ChangeType.CHANGE_PLAYER_LEVEL:{
					gamePlayer.setLevel(data);
					// Level and experience are written together from the player object, so the
					// current experience is saved unchanged alongside the new level.
					PlayerDB.updatePlayerLevelAndExp(gamePlayer);
				}
				break;
				case ChangeType.CHANGE_AVATAR_LEVEL:{
					// The request's guid selects which avatar of this player to edit. If the
					// lookup yields null, setLevel throws at the latest, and the catch turns that
					// into failure.
					Guid guid = Guid.genNewGuid(Sync_XG_ChangeLevelReq.getGuid());
					Avatar avatar = AvatarMgr.getAvatar(guid, playerNode);
					// Read before setLevel, so updateAvatar receives the card's basic-card status
					// as it was before the change; reading it afterwards would pass the
					// post-change status.
					boolean oldBaiscCard = Card.isBasicCard(playerNode, avatar);
					avatar.setLevel(data);
					AvatarMgr.updateAvatar(playerNode, avatar, oldBaiscCard);
				}break;
				case ChangeType.CHANGE_SKILL_LEVEL:{
					Guid guid = Guid.genNewGuid(Sync_XG_ChangeLevelReq.getGuid());
					// Same pattern as the avatar case: look up by guid, read the basic-card status
					// before the level changes, then persist through updateSkill.
					Skill skill = SkillMgr.getSkill(guid, playerNode);
					boolean oldBaiscCard = Card.isBasicCard(playerNode, skill);
					skill.setLevel(data);
					SkillMgr.updateSkill(playerNode, skill, oldBaiscCard);
				}break;
				case ChangeType.CHANGE_EQUIPMENT_LEVEL:{
					Guid guid = Guid.genNewGuid(Sync_XG_ChangeLevelReq.getGuid());
					// Equipment level and equipment breakthrough level share this lookup and
					// persist path; only the setter differs.
					Equipment equipment = EquipmentMgr.getEquipment(guid, playerNode);
					boolean oldBaiscCard = Card.isBasicCard(playerNode, equipment);
					equipment.setLevel(data);
					EquipmentMgr.updateEquipment(playerNode, equipment, oldBaiscCard);
				}break;
				case ChangeType.CHANGE_EQUIPMENT_BREAKTHROUGH_LEVEL:{
					Guid guid = Guid.genNewGuid(Sync_XG_ChangeLevelReq.getGuid());
					Equipment equipment = EquipmentMgr.getEquipment(guid, playerNode);
					boolean oldBaiscCard = Card.isBasicCard(playerNode, equipment);
					equipment.setBreakthoughtLevel(data);
					EquipmentMgr.updateEquipment(playerNode, equipment, oldBaiscCard);
				}break;
				case ChangeType.CHANGE_AVATAR_BREAKTHROUGH_LEVEL:{
					Guid guid = Guid.genNewGuid(Sync_XG_ChangeLevelReq.getGuid());
					Avatar avatar = AvatarMgr.getAvatar(guid, playerNode);
					boolean oldBaiscCard = Card.isBasicCard(playerNode, avatar);
					avatar.setBreakthoughtLevel(data);
					AvatarMgr.updateAvatar(playerNode, avatar, oldBaiscCard);
				}break;
				case ChangeType.CHANGE_GAME_MONEY:{
					gamePlayer.setGameMoney(data);
					PlayerDB.updateGameMoney(playerId, data);
				}break;
				case ChangeType.CHANGE_REAL_MONEY:{
					gamePlayer.setRealMoney(data);
					// Real money and VIP level are stored by one call, so the current VIP level is
					// passed back to leave it unchanged. The VIP case below mirrors this with the
					// current real money.
					PlayerDB.updatePlayerRealMoneyAndVip(playerId, data, gamePlayer.getVipLevel());
				}break;
				case ChangeType.CHANGE_STAMINA:{
					// Stamina is saved as the whole stamina object, which also carries the buy
					// count set by type 19.
					gamePlayer.getStamina().setStamina(data);
					PlayerDB.updateStamina(playerId, gamePlayer.getStamina());
				}break;
				case ChangeType.CHANGE_SOUL:{
					gamePlayer.setSoul(data);
					PlayerDB.updateSoul(playerId, data);
				}break;
				case ChangeType.CHANGE_SPIRIT:{
					gamePlayer.setSpirit(data);
					PlayerDB.updateSpirit(playerId, data);
				}break;
				case ChangeType.CHANGE_IRON:{
					gamePlayer.setIron(data);
					PlayerDB.updateIron(playerId, data);
				}break;
				case ChangeType.CHANGE_PLAYER_EXPERIENCE:{
					gamePlayer.setExperience(data);
					PlayerDB.updatePlayerLevelAndExp(gamePlayer);
				}break;
				case ChangeType.CHANGE_WORLD_CHAT_ITEM_TIMES:{
					playerNode.getPlayerInfo().getWorldChat().setWorldChatCount(data);
					// The current time is stored along with the new count.
					PlayerDB.updateChatCount(playerId, data, System.currentTimeMillis());
				}break;
				case ChangeType.CHANGE_ARENA_GRADE_POINT:{
					gamePlayer.getArenaPlayerData().setGradePoint(data);
					// Keeps the grade point's existing last-update time, unlike the
					// challenge-times case, which stamps the current time.
					PlayerDB.updateGradePoint(playerId, data, gamePlayer.getArenaPlayerData().getLastUpdateGradePointTime());
				}break;
				case ChangeType.CHANGE_ARENA_CHALLENGE_TIMES:{
					gamePlayer.getArenaPlayerData().setChallengePoint(data);
					PlayerDB.updateChallengePoint(playerId, data, System.currentTimeMillis());
				}break;
				case ChangeType.CHANGE_BADGE:{
					gamePlayer.setBadge(data);
					PlayerDB.updateBadge(playerId, data);
				}break;
				case ChangeType.CHANGE_PLAYER_VIP_LEVEL:{
					gamePlayer.setVipLevel(data, true);
					PlayerDB.updatePlayerRealMoneyAndVip(playerId, gamePlayer.getRealMoney(), data);
				}break;
				case ChangeType.CHANGE_ADD_STAMINA_USEITEM_TIMES:{
					gamePlayer.getStamina().setBuyStaminaCount(data);
					PlayerDB.updateStaminaLimit(playerId, gamePlayer.getStamina());
				}break;
				case ChangeType.CHANGE_TOKEN:{
					gamePlayer.setToken(data);
					PlayerDB.updateThreeToken(playerId, data);
				}break;
				case ChangeType.CHANGE_MF_DAYPOINT:{
					// Fetches the player's rank for this week. The day point is replaced using the
					// current time, while the current day layer is passed back unchanged.
					Rank rank = RankMgr.getInstance().getPlayerRank(playerId, RankMgr.getThisWeek(), true);
					rank.setDayPoint(System.currentTimeMillis(), data, rank.getDayLayer());
					MelaleucaFloorRankDB.updateRankInfo(playerId, rank);
				}break;
				case ChangeType.CHANGE_TRIAL_STAMP:{
					gamePlayer.setTrialStamp(data);
					PlayerDB.updateTrialStamp(playerId, data);
				}break;
				case ChangeType.CHANGE_MEDALS:{
					gamePlayer.setMedals(data);
					PlayerDB.updateMedals(playerId, data);
				}break;
				case ChangeType.CHANGE_ENERGY:{
					gamePlayer.getEnergy().setEnergy(data);
					PlayerDB.updateEnergy(playerId, gamePlayer.getEnergy());
				}break;
				case ChangeType.CHANGE_WINE_SOUL:{
					gamePlayer.setWineSoul(data);
					PlayerDB.updateWineSoul(playerId, data);
				}break;
				case ChangeType.CHANGE_ADD_ENERGY_USEITEM_TIMES:{
					gamePlayer.getEnergy().setBuyEnergyCount(data);
					// The buy count lives in the energy object, so it is saved through the same
					// updateEnergy call as type 24.
					PlayerDB.updateEnergy(playerId, gamePlayer.getEnergy());
				}break;
				case ChangeType.CHANGE_ZENTIA:{
					gamePlayer.setZentia(data);
					// Persists what the getter returns rather than data, so the stored value is
					// the one held in memory; the guild cases do the same.
					PlayerDB.updateZentia(playerId, gamePlayer.getZentia());
				}break;
				case ChangeType.CHANGE_GUILD_MONEY: {
					gamePlayer.getGuildPlayer().setGuildMoney(data);
					GuildPlayerDB.updatePlayerGuildMoney(playerId, gamePlayer.getGuildPlayer().getGuildMoney());
				}break;
				case ChangeType.CHANGE_GUILD_BOSS_COUNT:{
					gamePlayer.getGuildPlayer().setGuildBossCount(data);
					GuildPlayerDB.updatePlayerGuildBossCount(playerId, gamePlayer.getGuildPlayer().getGuildBossCount());
				}break;
				default:
					result = 544789;
					break;
				}
			}
		} catch (Exception e) {
			// Any exception from a lookup, setter or DB call lands here. In-memory changes made
			// before it are not undone.
			result = 544789;
			logger.error("{}", ExceptionUtils.getStackTrace(e));
		} finally {
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}

		// Set and sent after the finally, so the player lock is no longer held while the reply
		// goes out.
		changeLevelBuilder.setResult(result);
		ServerDataGS.transmitter.sendToServer(sender, -544791, changeLevelBuilder.build());

		return MessageHandler.HandlerAction.TERMINAL;
	}
}
