/*
 * Answers a client's request for the friend-circle point rank of the current period (type 1) or
 * the previous one (type 2). Under the player's lock it refreshes the requester's contributed
 * scores and takes the visible slice of the rank from FCRankMgr. It adds one entry per listed
 * player, plus an entry for the requester with their own points if they are not in that slice. The
 * lock is released in finally. The description, next refresh time and result code are filled in
 * outside the lock, and a response is sent on every path.
 */
package com.jalrevex.corgi.server.gameserver.friendcampaignrank.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.FriendCampaignConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.friendcampaignrank.data.FCRankMgr;
import com.jalrevex.corgi.server.gameserver.friendcampaignrank.data.SimpleFCScoreInfo;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * 亲友圈排行榜排行榜查询处理
 * <p>
 */
public class CG_QueryFCRankReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_QueryFCRankReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_QueryFCRankReq, playerId = {}", sender.getClientUID().getPlayerID());
		GameProtocolsForClient.CG_QueryFCRankReq request = (GameProtocolsForClient.CG_QueryFCRankReq) message.getProtoBufMessage();
		// 设置好回调filed
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);
		GameProtocolsForClient.GC_QueryFCRankRes.Builder builder = GameProtocolsForClient.GC_QueryFCRankRes.newBuilder();
		Protocol protocol = new Protocol(196905);
		builder.setCallback(request.getCallback());
		int playerId = sender.getClientUID().getPlayerID();
		PlayerNode playerNode = null;

		// Stays as the response code unless the player is missing or FCRankMgr returns no list;
		// each of those cases sets its own code.
		int result = 1245481;
		// 配置文件获取
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		int queryType = request.getRankType();
		FriendCampaignConfig friendCampaignConfig = cd.get_FriendCampaignConfig();
		long now = System.currentTimeMillis();
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
			playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			if (playerNode == null || playerNode.getPlayerInfo() == null)
			{
				result = 2294057;
			}
			else
			{
				// 先刷新
				playerNode.getGamePlayer().getFcScoreData().refreshContributeFCScoreInfos(now, playerNode.getGamePlayer().getVipLevel());

				// 先看可见的排行
				int visualSize = friendCampaignConfig.get_FcRankRule().get_RankMaxCapacity();
				List<SimpleFCScoreInfo> rankInfos = null;
				// Any type other than 1 also goes to the previous-period branch here, but further
				// down it gets neither the requester's points nor a description.
				if (queryType == 1) // 本期
				{
					rankInfos = FCRankMgr.getInstance().getSubRank(visualSize, 1, now);
				}
				else
					// 上期
				{
					rankInfos = FCRankMgr.getInstance().getSubRank(visualSize, 2, now);
				}

				if (rankInfos == null)
				{
					result = 3342633;
				}
				else
				{
					boolean playerInRankList = false;// 如果玩家出现在可见排行中
					// 要回复排行中每个人的信息
					for (int i = 0; i < rankInfos.size(); i++)
					{
						SimpleFCScoreInfo simpleRankInfo = rankInfos.get(i);
						CommonProtocols.FCRankInfo.Builder fcRankInfoForClientBuilder = CommonProtocols.FCRankInfo.newBuilder();
						int id = simpleRankInfo.getPlayerId();
						if (id == playerId)
						{
							playerInRankList = true;
						}
						fcRankInfoForClientBuilder.setPlayerId(id);
						// Only players already in memory are listed. A missing player is skipped
						// but still uses up its position, so if the 2nd entry is absent, the next
						// entry sent still has rank 3.
						PlayerNode playerNodeRecord = ServerDataGS.playerManager.getMemoryPlayerNode(id);
						if (playerNodeRecord == null || playerNodeRecord.getGamePlayer() == null)
						{
							continue;
						}
						fcRankInfoForClientBuilder.setPlayerName(playerNodeRecord.getGamePlayer().getFixName());
						fcRankInfoForClientBuilder.setPoint(simpleRankInfo.getPoint());
						fcRankInfoForClientBuilder.setRank(i + 1);
						builder.addRankInfos(fcRankInfoForClientBuilder);
					}

					// 不在可见排行中
					if (playerInRankList == false)
					{
						CommonProtocols.FCRankInfo.Builder fcRankInfoForClientBuilder = CommonProtocols.FCRankInfo.newBuilder();
						fcRankInfoForClientBuilder.setPlayerId(playerId);
						fcRankInfoForClientBuilder.setPlayerName(playerNode.getGamePlayer().getFixName());
						int rank = -1;// 当前排行
						if (queryType == 2)// 上期排行
						{
							if (playerNode.getGamePlayer().getFcScoreData().isOnLastRank(playerId) == false)// 不在上期排行中
							{
								rank = 0;
							}
							// 上期积分
							fcRankInfoForClientBuilder.setPoint(playerNode.getGamePlayer().getFcScoreData().getPoint(playerId, 2));//上期真实积分
						}
						else if (queryType == 1)// 本期排行
						{
							if (playerNode.getGamePlayer().getFcScoreData().isOnCurrentRank(playerId) == false)// 不在本期排行中
							{
								rank = 0;
							}
							// 本期积分
							fcRankInfoForClientBuilder.setPoint(playerNode.getGamePlayer().getFcScoreData().getPoint(playerId, 1));//本期积分
						}

						if (rankInfos.size() == 0)
						{
							rank = 0;// 排行为0
						}
						fcRankInfoForClientBuilder.setRank(rank);

						builder.addRankInfos(fcRankInfoForClientBuilder);
					}

					// 设置当前可能拥有的排行榜数目
					builder.setRankMaxSize(visualSize);
				}
			}
		}
		finally
		{
			// Unlocking in finally releases the player lock even if something above throws.
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}
		String desc = "";
		if (queryType == 1)
		{
			desc = friendCampaignConfig.get_FcRankRule().get_CurrentRankDesc();
		}
		if (queryType == 2)
		{
			desc = friendCampaignConfig.get_FcRankRule().get_LastRankDesc();
		}
		// 说明
		builder.setDesc(desc);
		// Tells the client when the rank next refreshes, worked out from now and the configured
		// refresh date-time.
		builder.setNextRefreshTime(ServerUtil.nextRefreshTime(now, friendCampaignConfig.get_FCRankRefreshDateTime()));
		builder.setResult(result);
		protocol.setProtoBufMessage(builder.build());
		ServerDataGS.transmitter.sendToClient(sender, protocol);
		return HandlerAction.TERMINAL;
	}
}
