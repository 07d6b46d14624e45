/*
 * Answers a client's query for the player's guild private shop. It checks the guild feature, the
 * loaded player, the private-shop config, function 60 and guild membership. It then refreshes the
 * player's private shop against the config and sends each stored good that still has a config
 * entry and passes the config-based time check. Everything runs under the player's lock. The guild
 * itself is not locked and is used only to build each good's proto. The response is sent after the
 * player lock is released.
 */
package com.jalrevex.corgi.server.gameserver.guild.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.GuildPrivateShopConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.CommonGuild;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.guild.data.Guild;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildManager;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMgr;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildPlayerPrivateShop;
import com.jalrevex.corgi.server.gameserver.guild.util.GuildUtil;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfigMgr;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_QueryGuildPrivateShopReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_QueryGuildPrivateShopReqHandler.class);
	
	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_QueryGuildPrivateShopReq, playerId = {}", sender.getClientUID().getPlayerID());
		GameProtocolsForClient.CG_QueryGuildPrivateShopReq request = (GameProtocolsForClient.CG_QueryGuildPrivateShopReq)message.getProtoBufMessage();
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);
		
		GameProtocolsForClient.GC_QueryGuildPrivateShopRes.Builder builder = GameProtocolsForClient.GC_QueryGuildPrivateShopRes.newBuilder();
		Protocol protocol = new Protocol(197031);
		builder.setCallback(request.getCallback());
		int playerId = sender.getClientUID().getPlayerID();
		// This is the default result. Each failing check overwrites it, so it is sent only when
		// every check passes.
		int result = 1245607;
		
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		PlayerNode playerNode = null;
		// The player lock guards the player's private-shop data, which is refreshed and read
		// below. The finally block releases it on every path.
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
					result = 3342759;
				}
				else
				{
					GuildPrivateShopConfig shopConfig = cd.get_GuildPrivateShopConfig();
					if (shopConfig == null)
					{
						// A missing private-shop config gets its own code, different from the
						// codes the sibling handlers use for a missing guild config.
						result = 4391335;
					}
					else
					{
						//功能开关
    					if(!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 60))
                        {
                            result = 7537001;
                        }
                        else
                        {
                        	Guild guild = GuildMgr.getInstance().getGuildByPlayerId(playerId);
							if (guild == null)
                            {
                                result = 5439911;
                            }
                            else
                            {
                            	// The shop comes from the player's own guild data, which the
                            	// player lock held here guards.
                            	GuildPlayerPrivateShop shop = playerNode.getPlayerInfo().getGuildData().getGuildPlayerPrivateShop();
                    			// The refresh runs before the goods are read, so the listing
                    			// reflects the refreshed state.
                    			GuildManager.refreshGuildPrivateShop(playerId, shop, shopConfig);
                    			
                    			// The loop walks the player's stored goods, not the config. Output
                    			// order follows the map's iteration order, and a configured good
                    			// absent from the player's map is never sent.
                    			Iterator<Map.Entry<Integer, GuildPlayerPrivateShop.GuildPrivateGood>> iterator = shop.getGoodId_Goods().entrySet().iterator();
                    			while (iterator.hasNext())
                    			{
                    				Map.Entry<Integer, GuildPlayerPrivateShop.GuildPrivateGood> entry = iterator.next();
                    				int goodsId = entry.getKey();
                    				GuildPlayerPrivateShop.GuildPrivateGood goods = entry.getValue();
                    				
                        			// A stored good whose id has no config entry is skipped rather
                        			// than sent without its config data.
                        			GuildPrivateShopConfig.GuildPrivateGoods goodsCfg = shopConfig.GetGoodsById(goodsId);
                        			if (goodsCfg == null)
                        			{
                        				continue;
                        			}
                        			
                        			//过期的skip
                        			if (!GuildUtil.timeValid(goodsCfg))
                        			{
                        				// Skipped goods stay in the player's map; only the reply
                        				// leaves them out.
                        				continue;
                        			}
                        			
                        			// Each good is converted from its stored state, its config
                        			// entry, the guild and the player node, then appended in
                        			// iteration order.
                        			CommonGuild.GuildPrivateGoods goodsBuild = GuildUtil.genNetProtoBuilder_GuildPrivateGoods(goodsId, goods, goodsCfg, guild, playerNode);
                        			builder.addGuildPrivateGoods(goodsBuild);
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
		
		// On an early failure, the response holds only the callback and this code, with no goods.
		builder.setResult(result);
		protocol.setProtoBufMessage(builder.build());
		
		ServerDataGS.transmitter.sendToClient(sender, protocol);
		return HandlerAction.TERMINAL;
	}
}
