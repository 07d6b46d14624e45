/*
 * Answers a client's query for the player's guild exchange shop. It first runs the same chain of
 * checks as the other guild queries. It then picks an activity index from the current time,
 * refreshes the player's exchange-shop state against that activity's config and end time, and
 * writes the state to the database only when the refresh reports a change. Finally it lists the
 * player's goods in the order the activity config gives them. All of this work runs under the
 * player's lock, and the response is sent after that lock is released, carrying whichever result
 * code the checks left.
 */
package com.jalrevex.corgi.server.gameserver.guild.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.GuildConfig;
import ClientServerCommon.GuildExchangeShopConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.CommonGuild;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.guild.Logic_GuildPlayerExchangeShop;
import com.jalrevex.corgi.server.gameserver.guild.data.Guild;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildData;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMgr;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildPlayerExchangeShop;
import com.jalrevex.corgi.server.gameserver.guild.db.GuildPlayerDB;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfigMgr;
import com.jalrevex.gamedata.player.PlayerNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//兑换商店
public class CG_QueryGuildExchangeShopReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_QueryGuildExchangeShopReqHandler.class);
	
	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_QueryGuildExchangeShopReq, playerId = {}", sender.getClientUID().getPlayerID());
		GameProtocolsForClient.CG_QueryGuildExchangeShopReq request = (GameProtocolsForClient.CG_QueryGuildExchangeShopReq)message.getProtoBufMessage();
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);
		
		GameProtocolsForClient.GC_QueryGuildExchangeShopRes.Builder builder = GameProtocolsForClient.GC_QueryGuildExchangeShopRes.newBuilder();
		Protocol protocol = new Protocol(197035);
		builder.setCallback(request.getCallback());
		int playerId = sender.getClientUID().getPlayerID();
		// This is the default result. Each failing check overwrites it, so it reaches the client
		// only when every step succeeds.
		int result = 1245611;
		
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		PlayerNode playerNode = null;
		// The player lock guards the player's exchange-shop data read and written below. The
		// finally block releases it on every path.
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
			if (!BaseInfoConfigMgr.getInstance().getCfg().isShowGuild())
			{
				result = 6488425;
			}
			else
			{
				playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
				if (playerNode == null || playerNode.getPlayerInfo() == null)
				{
					result = 3342763;
				}
				else
				{
					GuildConfig guildCfg = cd.get_GuildConfig();
					if (guildCfg == null)
					{
						result = 4391339;
					}
					else
					{
						//功能开关
    					if(!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 60))
                        {
                            // A closed function gets its own code, but the code is shared with the
                            // other guild handlers that check function 60.
                            result = 7537001;
                        }
                        else
                        {
                        	Guild guild = GuildMgr.getInstance().getGuildByPlayerId(playerId);
							if (guild == null)
                            {
                                result = 5439915;
                            }
                            else
                            {
                            	// One timestamp is taken and reused for choosing the activity and
                            	// for the refresh, so both work from the same instant.
                            	long now = System.currentTimeMillis();
                            	
            					int activityNum = Logic_GuildPlayerExchangeShop.getInstance().getActivityNextOrLastIndex(now);
            					logger.debug("debug : getActivityNextOrLastIndex={} ", activityNum);
            					
            					GuildExchangeShopConfig.GuildActivity activityCfg = null;
            					// The chosen index may have no matching activity in the config.
            					// That case reports the same result code as a missing guild
            					// config.
            					activityCfg = GuildPlayerExchangeShop.getGuildAcitivty(cd, activityNum);
            					if (activityCfg == null)
            					{
                                    result = 4391339;
            					}
            					else
            					{
                    				// The end time is looked up by the activity number stored in
                    				// the config entry, not by the raw index. It is passed both to
                    				// the refresh and to each good's proto.
                    				long activityEndTime = Logic_GuildPlayerExchangeShop.getInstance().getActivityEndTime(activityCfg.get_ActivityNum());
                	            													
            						// The guild object found above only confirms membership;
            						// everything read or changed from here on is the player's own
            						// guild data. No guild lock is taken.
            						GuildData guildData = playerNode.getPlayerInfo().getGuildData();
                					// refresh return true if player's exchange shop changed
                					boolean bChanged = guildData.getGuildPlayerExchangeShop().refresh(playerNode, cd, now, activityEndTime, activityCfg);
            						if (bChanged)
            						{
            							// The state is saved only when the refresh changed
            							// something, so a plain query with no change causes no
            							// database write.
            							GuildPlayerDB.updateGuildPlayerExchangeShop(playerId, guildData.getGuildPlayerExchangeShop());
            						}
            						
            						//obtain, for response
            						int goodsCount = activityCfg.Get_GoodsCount();
                                    // The loop follows the config's goods order. For example, if
                                    // the config lists goods A, B and C and the player's map holds
                                    // only A and C, the response gets A then C, and B is skipped.
                                    for (int i = 0; i < goodsCount; ++i)
                                    {
                                    	GuildExchangeShopConfig.GuildExchangeGoods goodCfg = activityCfg.Get_GoodsByIndex(i);
                                        // The lookup is by the config good's id into the player's
                                        // map. Goods in the player's map that this activity does
                                        // not list are never sent.
                                        GuildPlayerExchangeShop.GuildExchangeGood good = guildData.getGuildPlayerExchangeShop().getGoodId_Goods().get(goodCfg.get_GoodsId());
                                        if (good != null)
                                        {
                                        	CommonGuild.GuildExchangeGoods.Builder goodBuilder = good.toGuildExchangeGoodsProto(goodCfg, activityEndTime);
                                            builder.addGuildExchangeGoods(goodBuilder);
                                        }
                                    }	
            					}
                            }
                        }
					}
				}
			}
		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}
		
		// On an early failure, the response holds only the callback and this code, with an empty
		// goods list.
		builder.setResult(result);
		protocol.setProtoBufMessage(builder.build());
		
		ServerDataGS.transmitter.sendToClient(sender, protocol);
		return HandlerAction.TERMINAL;
	}
}
