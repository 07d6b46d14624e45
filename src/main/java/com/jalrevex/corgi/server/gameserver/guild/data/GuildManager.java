/*
 * Static guild operations, each following the same pattern: change the in-memory Guild,
 * GuildPlayer or shop object first, then persist it through GuildDB or GuildPlayerDB. Messages,
 * news and chat are added the same way: an id is taken from the guild's manager, the entry is
 * appended to the in-memory list, a row is inserted, and the entry is pushed to every online
 * member except one given player id. Read-position setters only move forward. The construction
 * helpers refresh a player's construction tasks from GuildConfig and enforce the join wait and the
 * daily completion limit. The class holds no state of its own.
 */
package com.jalrevex.corgi.server.gameserver.guild.data;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.GuildConfig;
import ClientServerCommon.GuildPrivateShopConfig;
import ClientServerCommon.GuildPublicShopConfig;

import com.jalrevex.corgi.protocol.CommonGuild;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.guild.db.GuildDB;
import com.jalrevex.corgi.server.gameserver.guild.db.GuildPlayerDB;
import com.jalrevex.corgi.server.gameserver.guild.util.GuildUtil;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.Map;

public class GuildManager
{
	/**
	 * The setter runs before the DB call, which is handed the same GuildPlayer. No range check is
	 * made, so any int, including a negative one, is stored as given. The three count updaters
	 * below follow the same order.
	 */
	public static void updateFreeChallengeCount(int playerId, GuildPlayer guildPlayer, int freeChallengeCount)
	{
		guildPlayer.setFreeChallengeCount(freeChallengeCount);
		GuildPlayerDB.updateGuildPlayerFreeChallengeCount(playerId, guildPlayer);
	}

	public static void updateItemChallengeCount(int playerId, GuildPlayer guildPlayer, int itemChallengeCount)
	{
		guildPlayer.setItemChallengeCount(itemChallengeCount);
		GuildPlayerDB.updateGuildPlayerItemChallengeCount(playerId, guildPlayer);
	}

	public static void updateReceiveBoxCount(int playerId, GuildPlayer guildPlayer, int receiveBoxCount)
	{
		guildPlayer.setReceiveBoxCount(receiveBoxCount);
		GuildPlayerDB.updateGuildPlayerReceiveBoxCount(playerId, guildPlayer);
	}

	/**
	 * The time is stored exactly as the caller supplies it; nothing here reads the clock.
	 */
	public static void updateStageLastRefreshTime(int playerId, GuildPlayer guildPlayer, long time)
	{
		guildPlayer.setGuildStageLastRefreshTime(time);
		GuildPlayerDB.updateGuildPlayerStageLastRefreshTime(playerId, guildPlayer);
	}

	///////////////////////////////////////////////////////
	/**
	 * 为本人更新公会留言消息
	 *
	 * @param playerId
	 * @param guildPlayer
	 */
	public static void refreshGuildMsgCount(int playerId, GuildPlayer guildPlayer)
	{
		// The count is changed on the object before the same object is passed to the message-row
		// update below.
		guildPlayer.refreshMsgCount();

		//DB更新
		GuildPlayerDB.updateGuildPlayerMsg(playerId, guildPlayer);
	}

	public static void setGuildMsgView(int playerId, GuildPlayer guildPlayer, int guildMsgIdxViewed)
	{
		// Only a strictly larger index is accepted. With a viewed index of 7, passing 5 or 7
		// changes nothing and skips the DB write, while passing 9 stores 9 and writes once. This
		// keeps a late or repeated request from moving the read position backwards.
		if (guildMsgIdxViewed > guildPlayer.getGuildMsgIdxViewed())
		{
			guildPlayer.setGuildMsgIdxViewed(guildMsgIdxViewed);

			//DB更新
			GuildPlayerDB.updateGuildPlayerMsg(playerId, guildPlayer);
		}
	}

	/**
	 * 为所有的信息更新留言信息
	 *
	 * @param playerId
	 * @param guild
	 * @param msg
	 */
	public static void addGuildMsg(int playerId, Guild guild, String msg, GuildPlayer guildPlayer, ConfigDatabase cd)
	{
		// The message gets an id from the guild's message manager, the sender's id, the text and
		// the server time in milliseconds.
		GuildMsgMgr.GuildMsg guildMsg = new GuildMsgMgr.GuildMsg();
		guildMsg.setId(guild.getGuildMsgMgr().getId());
		guildMsg.setPlayerId(playerId);
		guildMsg.setMsg(msg);
		guildMsg.setTime(System.currentTimeMillis());

		//内存更新
		guild.getGuildMsgMgr().getGuildMsgs().add(guildMsg);
		//DB更新
		GuildDB.insertGuildMsg(guild.getGuildId(), guildMsg);

		// The broadcast runs after the message is in memory and in the DB. It reaches only online
		// members other than the sender, so the sender's own state is updated separately below.
		guildMsgNotify(playerId, guild, guildMsg, cd);

		///////////////////////////////////////////////////////
		//为本人更新
		//内存更新
		guildPlayer.addMsgCount();
		// Setting the sender's viewed index to the new message id makes their read position
		// already include their own message. This is a direct set, not the forward-only rule of
		// setGuildMsgView.
		guildPlayer.setGuildMsgIdxViewed(guildMsg.getId());
		//DB更新
		GuildPlayerDB.updateGuildPlayerMsg(playerId, guildPlayer);
	}

	/**
	 * 广播公会留言
	 *
	 * @param playerId
	 * @param guild
	 * @param guildMsg
	 */
	public static void guildMsgNotify(int playerId, Guild guild, GuildMsgMgr.GuildMsg guildMsg, ConfigDatabase cd)
	{
		//guild 的玩家是在线广播
		for (Map.Entry<Integer, GuildMemberMgr.GuildMember> entry : guild.getGuildMemberMgr().getPlayerId_members().entrySet())
		{
			// Keys of the member map are player ids. The map is a ConcurrentHashMap, so members
			// joining or leaving during the loop do not raise ConcurrentModificationException;
			// they may or may not be included.
			int destPlayer = entry.getKey();
			//跳过不在线玩家
			if (!ServerDataGS.playerManager.isOnline(destPlayer))
				continue;
			//广播到未指定的其它玩家
			if (destPlayer == playerId)
				continue;

			// A fresh builder, and a fresh GuildMsg proto built with the config, is made for each
			// recipient rather than once per broadcast.
			GameProtocolsForClient.GC_GuildMsgNotify.Builder resBuilder = GameProtocolsForClient.GC_GuildMsgNotify.newBuilder();
			resBuilder.setMsg(GuildUtil.genNetProtoBuilder_GuildMsg(guild, guildMsg, cd));

			Protocol protocol = new Protocol(196959);
			protocol.setProtoBufMessage(resBuilder.build());
			ServerDataGS.transmitter.sendToClient(destPlayer, protocol);
		}
	}

	///////////////////////////////////////////////////////
	public static void setGuildNewsView(int playerId, GuildPlayer guildPlayer, int guildNewsIdxViewed)
	{
		// Same forward-only rule as the message index: an equal or lower news index is ignored and
		// no DB write happens.
		if (guildNewsIdxViewed > guildPlayer.getGuildNewsIdxViewed())
		{
			guildPlayer.setGuildNewsIdxViewed(guildNewsIdxViewed);

			//DB更新
			GuildPlayerDB.updateGuildPlayerNews(playerId, guildPlayer);
		}
	}

	/**
	 * 广播公会类型news
	 *
	 * @param playerId
	 * @param guild
	 * @param guildNews
	 */
	public static void guildNewsNotify(int playerId, Guild guild, GuildNewsMgr.GuildNews guildNews)
	{
		//guild 的玩家是在线广播
		for (Map.Entry<Integer, GuildMemberMgr.GuildMember> entry : guild.getGuildMemberMgr().getPlayerId_members().entrySet())
		{
			// The excluded-player test comes before the online test here, the reverse of the
			// message broadcast; the set of recipients is the same either way.
			int destPlayer = entry.getKey();
			//广播到未指定的其它玩家
			if (destPlayer == playerId)
				continue;
			//跳过不在线玩家
			if (!ServerDataGS.playerManager.isOnline(destPlayer))
				continue;

			GameProtocolsForClient.GC_GuildNewsNotify.Builder resBuilder = GameProtocolsForClient.GC_GuildNewsNotify.newBuilder();
			// The news is converted with toProtoBuf once per recipient.
			resBuilder.setNews(guildNews.toProtoBuf());

			Protocol protocol = new Protocol(196961);
			protocol.setProtoBufMessage(resBuilder.build());
			ServerDataGS.transmitter.sendToClient(destPlayer, protocol);
		}
	}

	///////////////////////////////////////////////////////
	public static void setGuildChatView(int playerId, GuildPlayer guildPlayer, int guildChatIdxViewed)
	{
		// Forward-only as well. addGuildChat relies on this when it advances the sender's position
		// to the id it has just assigned.
		if (guildChatIdxViewed > guildPlayer.getGuildChatIdxViewed())
		{
			guildPlayer.setGuildChatIdxViewed(guildChatIdxViewed);

			//DB更新
			GuildPlayerDB.updateGuildPlayerChat(playerId, guildPlayer);
		}
	}

	public static void addGuildChat(int playerId, Guild guild, CommonProtocols.ChatMessage.Builder msg,
		GuildPlayer guildPlayer)
	{
		// The caller's builder is stamped with the new id, and that same builder object is what is
		// kept in the chat list, written to the DB and broadcast. Later changes made to msg
		// through the caller's reference therefore also show in the stored chat.
		msg.setMessageId(guild.getGuildChatMgr().getId());

		//内存更新
		guild.getGuildChatMgr().getMsgs().add(msg);
		//DB更新
		GuildDB.insertGuildChat(guild.getGuildId(), msg);

		// After the broadcast to other online members, the sender's read position moves to the new
		// id. The id is narrowed to int, and the update takes effect only if it exceeds the
		// sender's current chat index.
		guildChatNotify(playerId, guild, msg);

		//更新发送者的已读位置
		setGuildChatView(playerId, guildPlayer, (int)msg.getMessageId());
	}

	public static void guildChatNotify(int playerId, Guild guild, CommonProtocols.ChatMessage.Builder msg)
	{
		//guild 的玩家是在线广播
		for (Map.Entry<Integer, GuildMemberMgr.GuildMember> entry : guild.getGuildMemberMgr().getPlayerId_members().entrySet())
		{
			int destPlayer = entry.getKey();
			//跳过不在线玩家
			if (!ServerDataGS.playerManager.isOnline(destPlayer))
				continue;
			//广播到未指定的其它玩家
			if (destPlayer == playerId)
				continue;
			// Each online recipient gets a chat response with callback 0, a fixed result code and
			// the shared message builder.
			GameProtocolsForClient.GC_ChatRes.Builder builder = GameProtocolsForClient.GC_ChatRes.newBuilder();
			builder.setCallback(0);
			builder.setResult(14876713);
			builder.setMessage(msg);

			Protocol protocol = new Protocol(196649);
			protocol.setProtoBufMessage(builder.build());
			ServerDataGS.transmitter.sendToClient(destPlayer, protocol);
		}
	}

	///////////////////////////////////////////////////////
	/**
	 *
	 * 公会申请单独是一个私有的广播，消息中带有该公会的基本信息与公会成员信息
	 *
	 * @param playerNode
	 * @param guild
	 * @param guildMember
	 */
	public static void guildApplyNotify(PlayerNode playerNode, Guild guild, GuildMemberMgr.GuildMember guildMember,
		ConfigDatabase cd)
	{
		// Unlike the broadcasts above, this goes to one player only: the one in playerNode. It
		// carries the guild name plus mini info for that player and member.
		GameProtocolsForClient.GC_GuildApplyNotify.Builder builder = GameProtocolsForClient.GC_GuildApplyNotify.newBuilder();

		builder.setGuildName(guild.getGuildName());
		// The rank is looked up from the GuildMgr singleton at send time, so it reflects the
		// ranking at the moment of the notice.
		int rank = GuildMgr.getInstance().getRank(guild.getGuildId());
		CommonGuild.GuildMiniInfo.Builder miniBuilder = GuildUtil.genNetProtoBuilder_GuildMiniInfo(playerNode, guild,
			rank, guildMember, cd);
		builder.setGuildMiniInfo(miniBuilder);

		Protocol protocol = new Protocol(196963);
		protocol.setProtoBufMessage(builder.build());
		ServerDataGS.transmitter.sendToClient(playerNode.getPlayerId(), protocol);
	}

	///////////////////////////////////////////////////////
	public static void guildKickedNotify(int kickedPlayerId)
	{
		// No fields are set; only the message type reaches the kicked player.
		GameProtocolsForClient.GC_GuildKickNotify.Builder builder = GameProtocolsForClient.GC_GuildKickNotify.newBuilder();
		Protocol protocol = new Protocol(196965);
		protocol.setProtoBufMessage(builder.build());
		ServerDataGS.transmitter.sendToClient(kickedPlayerId, protocol);
	}

	///////////////////////////////////////////////////////
	public static void setGuildDeclaration(Guild guild, String declaration)
	{
		// The write happens even when the text is unchanged, unlike setGuildAutoEnter below.
		guild.setGuildDeclaration(declaration);
		GuildDB.updateGuildDeclaration(guild);
	}

	///////////////////////////////////////////////////////
	public static void setGuildAnnouncement(Guild guild, String announcement)
	{
		guild.setGuildAnnouncement(announcement);
		GuildDB.updateGuildAnnouncement(guild);
	}

	///////////////////////////////////////////////////////
	public static void setGuildAutoEnter(Guild guild, boolean autoEnter)
	{
		// The DB is written only when the flag actually changes. Setting true on a guild already
		// at true does nothing.
		if (autoEnter != guild.isGuildAllowAutoEnter())
		{
			guild.setGuildAllowAutoEnter(autoEnter);
			GuildDB.updateGuildAllowAutoEnter(guild);
		}
	}

	///////////////////////////////////////////////////////
	public static void genGuildNewsJoin(Guild guild, GuildMemberMgr.GuildMember member)
	{
		// Every news generator below builds an entry the same way: an id from the news manager,
		// the current time and a text from GuildNewsGen. The entry is then appended in memory,
		// inserted as a row and broadcast.
		GuildNewsMgr.GuildNews news = new GuildNewsMgr.GuildNews();
		news.setId(guild.getGuildNewsMgr().getId());
		news.setTime(System.currentTimeMillis());
		news.setNews(GuildNewsGen.genJoinNews(member));

		//内存更新
		guild.getGuildNewsMgr().getGuildNews().add(news);
		//DB更新
		GuildDB.insertGuildNews(guild.getGuildId(), news);

		// Passing 0 as the excluded id sends the news to every online member, unless some member
		// has player id 0.
		guildNewsNotify(0, guild, news);
	}

	public static void genGuildNewsChangeLeader(Guild guild, GuildMemberMgr.GuildMember member,
		GuildMemberMgr.GuildMember targetMember)
	{
		GuildNewsMgr.GuildNews news = new GuildNewsMgr.GuildNews();
		news.setId(guild.getGuildNewsMgr().getId());
		news.setTime(System.currentTimeMillis());
		news.setNews(GuildNewsGen.genChangeLeaderNews(member, targetMember));

		//内存更新
		guild.getGuildNewsMgr().getGuildNews().add(news);
		//DB更新
		GuildDB.insertGuildNews(guild.getGuildId(), news);

		guildNewsNotify(0, guild, news);
	}

	public static void genGuildNewsKicked(Guild guild, GuildMemberMgr.GuildMember member,
		GuildMemberMgr.GuildMember targetMember)
	{
		GuildNewsMgr.GuildNews news = new GuildNewsMgr.GuildNews();
		news.setId(guild.getGuildNewsMgr().getId());
		news.setTime(System.currentTimeMillis());
		// The kicked member is passed first and the acting member second, the reverse of this
		// method's parameter order.
		news.setNews(GuildNewsGen.genKickedNews(targetMember, member));

		//内存更新
		guild.getGuildNewsMgr().getGuildNews().add(news);
		//DB更新
		GuildDB.insertGuildNews(guild.getGuildId(), news);

		// The kicked player is excluded from this broadcast; guildKickedNotify is the separate
		// message addressed to them.
		guildNewsNotify(targetMember.getPlayerId(), guild, news);

	}

	public static void genGuildNewsLeave(Guild guild, GuildMemberMgr.GuildMember member)
	{
		GuildNewsMgr.GuildNews news = new GuildNewsMgr.GuildNews();
		news.setId(guild.getGuildNewsMgr().getId());
		news.setTime(System.currentTimeMillis());
		news.setNews(GuildNewsGen.genLeaveNews(member));

		//内存更新
		guild.getGuildNewsMgr().getGuildNews().add(news);
		//DB更新
		GuildDB.insertGuildNews(guild.getGuildId(), news);

		// The leaving member is excluded from the broadcast of their own leave news.
		guildNewsNotify(member.getPlayerId(), guild, news);
	}

	public static void genGuildNewsApply(Guild guild)
	{
		GuildNewsMgr.GuildNews news = new GuildNewsMgr.GuildNews();
		news.setId(guild.getGuildNewsMgr().getId());
		news.setTime(System.currentTimeMillis());
		// The apply news takes no member, so it records only that an application happened.
		news.setNews(GuildNewsGen.genApplyNews());

		//内存更新
		guild.getGuildNewsMgr().getGuildNews().add(news);
		//DB更新
		GuildDB.insertGuildNews(guild.getGuildId(), news);

		guildNewsNotify(0, guild, news);
	}

	public static void genGuildNewsLevelUp(Guild guild, int guildLevel)
	{
		GuildNewsMgr.GuildNews news = new GuildNewsMgr.GuildNews();
		news.setId(guild.getGuildNewsMgr().getId());
		news.setTime(System.currentTimeMillis());
		// Only the guild level given by the caller goes into the text; the guild's stored level is
		// not read here.
		news.setNews(GuildNewsGen.genLevelUpNews(guildLevel));

		//内存更新
		guild.getGuildNewsMgr().getGuildNews().add(news);
		//DB更新
		GuildDB.insertGuildNews(guild.getGuildId(), news);

		guildNewsNotify(0, guild, news);
	}

	public static void genGuildNewsOpenStatge(Guild guild, GuildMemberMgr.GuildMember member)
	{
		GuildNewsMgr.GuildNews news = new GuildNewsMgr.GuildNews();
		news.setId(guild.getGuildNewsMgr().getId());
		news.setTime(System.currentTimeMillis());
		news.setNews(GuildNewsGen.genOpenStageNews(member));

		//内存更新
		guild.getGuildNewsMgr().getGuildNews().add(news);
		//DB更新
		GuildDB.insertGuildNews(guild.getGuildId(), news);

		guildNewsNotify(0, guild, news);
	}

	public static void genGuildNewsExploreReward(Guild guild)
	{
		GuildNewsMgr.GuildNews news = new GuildNewsMgr.GuildNews();
		news.setId(guild.getGuildNewsMgr().getId());
		news.setTime(System.currentTimeMillis());
		news.setNews(GuildNewsGen.genExploreRewardNews());

		//内存更新
		guild.getGuildNewsMgr().getGuildNews().add(news);
		//DB更新
		GuildDB.insertGuildNews(guild.getGuildId(), news);

		guildNewsNotify(0, guild, news);
	}

	public static void genGuildNewsFindBoss(Guild guild, GuildMemberMgr.GuildMember member, int stageLayer,
		String bossName)
	{
		GuildNewsMgr.GuildNews news = new GuildNewsMgr.GuildNews();
		news.setId(guild.getGuildNewsMgr().getId());
		news.setTime(System.currentTimeMillis());
		// The layer and boss name are passed through unchanged to the news text; the kill news
		// below does the same.
		news.setNews(GuildNewsGen.genFindBossNews(member, stageLayer, bossName));

		//内存更新
		guild.getGuildNewsMgr().getGuildNews().add(news);
		//DB更新
		GuildDB.insertGuildNews(guild.getGuildId(), news);

		guildNewsNotify(0, guild, news);
	}

	public static void genGuildNewsKillBoss(Guild guild, GuildMemberMgr.GuildMember member, int stageLayer,
		String bossName)
	{
		GuildNewsMgr.GuildNews news = new GuildNewsMgr.GuildNews();
		news.setId(guild.getGuildNewsMgr().getId());
		news.setTime(System.currentTimeMillis());
		news.setNews(GuildNewsGen.genKillBossNews(member, stageLayer, bossName));

		//内存更新
		guild.getGuildNewsMgr().getGuildNews().add(news);
		//DB更新
		GuildDB.insertGuildNews(guild.getGuildId(), news);

		guildNewsNotify(0, guild, news);
	}

	///////////////////////////////////////////////////////
	/**
	 * 公会 商店刷新
	 *
	 * @param guild
	 * @param shopConfig
	 */
	public static void refreshGuildPublicShop(Guild guild, GuildPublicShopConfig shopConfig)
	{
		// The shop decides from the config and the guild's current level whether to refresh. Only
		// a true result triggers the DB write.
		if (guild.getGuildPublicShop().refresh(shopConfig, guild.getGuildLevel()))
			GuildDB.updateGuildPublicShop(guild);
	}

	/**
	 * 购买公会商店商品
	 *
	 * @param playerId
	 * @param goods
	 */
	public static void buyPublicGoods(int playerId, GuildPublicShop.GuildPublicGoods goods, Guild guild)
	{
		//内存更新
		goods.getPlayerIds().add(playerId);

		//DB更新
		GuildDB.updateGuildPublicShop(guild);
	}

	/**
	 * 刷新个人商店
	 *
	 * @param playerId
	 * @param shop
	 */
	public static void refreshGuildPrivateShop(int playerId, GuildPlayerPrivateShop shop,
		GuildPrivateShopConfig shopConfig)
	{
		// As with the public shop, the private shop row is written only when refresh reports a
		// change.
		if (shop.refresh(shopConfig))
			GuildPlayerDB.updateGuildPlayerPrivateShop(playerId, shop);
	}

	/**
	 * 购买个人商店商品
	 *
	 * @param playerId
	 * @param goods
	 * @param buyCount
	 */
	public static void buyPrivateGoods(int playerId, GuildPlayerPrivateShop.GuildPrivateGood goods, int buyCount,
		GuildPlayerPrivateShop shop)
	{
		// The buy count is passed as given to the goods. Afterwards the whole private shop of the
		// player is written, not just this item.
		goods.buy(buyCount);
		GuildPlayerDB.updateGuildPlayerPrivateShop(playerId, shop);
	}

	///////////////////////////////////////////////////////
	/**
	 * 系统刷新公会建设
	 *
	 * @param guildConfig
	 */
	public static void commonRefreshPlayerConstruct(PlayerNode playerNode, GuildConfig guildConfig)
	{
		// The construction state comes from the player's info data. The contribution method below
		// reads its GuildPlayer from getGamePlayer instead.
		GuildPlayerConstruct guildPlayerConstruct = playerNode.getPlayerInfo().getGuildData().getGuildPlayerConstruct();

		// Written only when the system refresh returns true, so repeated calls that find nothing
		// to refresh do not touch the DB.
		if (guildPlayerConstruct.systemRefresh(guildConfig.get_Construction()))
			GuildPlayerDB.updateGuildPlayerConstruct(playerNode.getPlayerId(), guildPlayerConstruct);
	}

	public static void accomplishRefreshPlayerConstruct(PlayerNode playerNode, int taskId, int taskIndex,
		GuildConfig guildConfig)
	{
		GuildPlayerConstruct guildPlayerConstruct = playerNode.getPlayerInfo().getGuildData().getGuildPlayerConstruct();

		// Unlike the system refresh, this and costRefreshPlayerConstruct always write the
		// construction state after the refresh call.
		guildPlayerConstruct.accomplishTaskRefresh(taskId, taskIndex, guildConfig.get_Construction());

		GuildPlayerDB.updateGuildPlayerConstruct(playerNode.getPlayerId(), guildPlayerConstruct);
	}

	/**
	 * 刷新公会建设
	 *
	 * @param guildConfig
	 */
	public static void costRefreshPlayerConstruct(PlayerNode playerNode, GuildConfig guildConfig)
	{
		GuildPlayerConstruct guildPlayerConstruct = playerNode.getPlayerInfo().getGuildData().getGuildPlayerConstruct();

		guildPlayerConstruct.costRefresh(guildConfig.get_Construction());

		GuildPlayerDB.updateGuildPlayerConstruct(playerNode.getPlayerId(), guildPlayerConstruct);
	}

	/**
	 * 接受公会建设任务
	 *
	 * @param playerId
	 * @param task
	 */
	public static void acceptConstructTask(int playerId, GuildPlayerConstruct guildPlayerConstruct,
		GuildPlayerConstruct.GuildPlayerConstructTask task)
	{
		// A null task is ignored. A task that is already running is set to running again and still
		// written.
		if (task != null)
		{
			task.setRunning(true);
			GuildPlayerDB.updateGuildPlayerConstruct(playerId, guildPlayerConstruct);
		}
	}

	/**
	 * 放弃公会建设任务
	 *
	 * @param playerId
	 * @param task
	 */
	public static void giveUpConstructTask(int playerId, GuildPlayerConstruct guildPlayerConstruct,
		GuildPlayerConstruct.GuildPlayerConstructTask task)
	{
		// Only a non-null task that is currently running is stopped and written; any other call
		// leaves the DB untouched.
		if (task != null && task.isRunning())
		{
			task.setRunning(false);
			GuildPlayerDB.updateGuildPlayerConstruct(playerId, guildPlayerConstruct);
		}
	}

	/**
	 * 公会任务完成，公会经验增加
	 *
	 * @param guild
	 * @param change
	 * @param guildConfig
	 */
	public static void completeGuildConstruct(Guild guild, int change, GuildConfig guildConfig, PlayerNode playerNode)
	{
		// The count increment and the construct gain are both written below.
		guild.addGuildConstructCount();

		// The guild config and player node are handed to the guild, which applies the gain. The
		// two fields are then written by two separate DB updates, construct first and count
		// second.
		guild.addGuildConstruct(change, guildConfig, playerNode);

		GuildDB.updateGuildConstruct(guild);
		GuildDB.updateGuildConstructCount(guild);
	}

	/**
	 * 公会建设完成，个人建设贡献增加
	 *
	 * @param playerNode
	 * @param change
	 */
	public static void addGuildPlayerContribution(PlayerNode playerNode, int change)
	{
		GuildPlayer guildPlayer = playerNode.getGamePlayer().getGuildPlayer();

		// Persisted only when addContribution returns true.
		if (guildPlayer.addContribution(change))
			GuildPlayerDB.updateGuildPlayerContribution(playerNode.getPlayerId(), guildPlayer);
	}

	/**
	 * 检查个人建设条件
	 *
	 * @param playerNode
	 */
	public static boolean checkConstruct(PlayerNode playerNode, ConfigDatabase cd)
	{
		// Checks run in order: guild membership, member record, join wait, then the daily task
		// limit. The first failing check returns false.
		Guild guild = GuildMgr.getInstance().getGuildByPlayerId(playerNode.getPlayerId());

		if (guild == null)
		{
			return false;
		}

		GuildMemberMgr.GuildMember guildMember = guild.getGuildMemberMgr().getGuildMemberById(playerNode.getPlayerId());
		if (guildMember == null)
		{
			// The player maps to a guild, but that guild has no member entry for them.
			return false;
		}

		GuildConfig guildConfig = cd.get_GuildConfig();

		//加入公会时间+cd
		if ((guildMember.getEnterGuildTime() + guildConfig.get_Construction().get_WaitTime()) > System
			.currentTimeMillis())
		{
			// WaitTime is added directly to a millisecond timestamp, so it is read as
			// milliseconds. With enterGuildTime 1,000,000 and WaitTime 600,000, this returns false
			// until the clock reaches 1,600,000.
			return false;
		}

		//建设任务次数限制
		GuildPlayerConstruct guildPlayerConstruct = playerNode.getPlayerInfo().getGuildData().getGuildPlayerConstruct();

		// The system refresh runs before the count is read, so a check can itself write the
		// construction state to the DB when the refresh reports a change.
		commonRefreshPlayerConstruct(playerNode, guildConfig);

		// The comparison is strict. With a daily maximum of 3, a completed count of 2 allows
		// construction and a count of 3 does not.
		if (guildPlayerConstruct.getConstructCompletedCount() < guildConfig.get_Construction()
			.get_PlayerMaxCompletedTaskPerDay())
		{
			return true;
		}

		return false;
	}
}
