/*
 * Answers a client's query for the guild's shared public shop. It runs the usual checks, each
 * setting its own result code and leaving through a labeled break. When all pass, it takes the
 * guild's lock, refreshes the guild shop, and lists every stored good with its buy count. It also
 * adds the next refresh time. The guild lock is nested inside the player lock, and each lock is
 * released by its own finally block before the response is sent.
 */
package com.jalrevex.corgi.server.gameserver.guild.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.GuildPublicShopConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.CommonGuild;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.guild.data.Guild;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildManager;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMgr;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildPublicShop;
import com.jalrevex.corgi.server.gameserver.guild.util.GuildUtil;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfigMgr;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_QueryGuildPublicShopReqHandler extends MessageHandler
{	
	private static final Logger logger = LoggerFactory.getLogger(CG_QueryGuildPublicShopReqHandler.class);
	
	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_QueryGuildPublicShopReq, playerId = {}", sender.getClientUID().getPlayerID());
		GameProtocolsForClient.CG_QueryGuildPublicShopReq request = (GameProtocolsForClient.CG_QueryGuildPublicShopReq)message.getProtoBufMessage();
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);
		
		GameProtocolsForClient.GC_QueryGuildPublicShopRes.Builder builder = GameProtocolsForClient.GC_QueryGuildPublicShopRes.newBuilder();
		Protocol protocol = new Protocol(197027);
		builder.setCallback(request.getCallback());
		int playerId = sender.getClientUID().getPlayerID();
		// This is the default result. Each failing check overwrites it and breaks out, so it is
		// sent only when the listing completes.
		int result = 1245603;
		
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		PlayerNode playerNode = null;
		ServerDataGS.playerManager.lockPlayer(playerId);
// This label marks the try block. A break to it leaves the try, but the finally block still runs
// and unlocks the player, so the checks need no nested else chain.
NULLGUARDIAN:	
		try
		{
			if (!BaseInfoConfigMgr.getInstance().getCfg().isShowGuild())
			{
				result = 6488425;
				break NULLGUARDIAN;
			}
			
			playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			if (playerNode == null || playerNode.getPlayerInfo() == null)
			{
				result = 3342755;
				break NULLGUARDIAN;
			}
			
			//配置读取表；
			GuildPublicShopConfig shopCfg = cd.get_GuildPublicShopConfig();
			// A missing public-shop config gets its own code, different from the private-shop and
			// guild-config codes.
			if (shopCfg == null)
			{
				result = 4391331;
				break NULLGUARDIAN;
			}
			
			//功能开关
			if(!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 60))
            {
                result = 7537001;
                break NULLGUARDIAN;
            }
			
			//玩家所在帮会
			Guild guild = GuildMgr.getInstance().getGuildByPlayerId(playerId);
			// The guild is required because the shop belongs to the guild, not to the player.
			if (guild == null)
            {
                result = 5439907;
                break NULLGUARDIAN;
            }
			
			// The guild lock is taken only after every check passes. It is taken inside the player
			// lock, in the same player-then-guild order as the construction query.
			GuildMgr.lockGuild(guild);
			try
    		{
    			GuildPublicShop shop = guild.getGuildPublicShop();
            	// The refresh runs under the guild lock because the shop is the guild's own
            	// object. The listing below reads the shop's state after the refresh.
            	GuildManager.refreshGuildPublicShop(guild, shopCfg);
            	
            	Iterator<Map.Entry<Integer, GuildPublicShop.GuildPublicGoods>> iterator = shop.getGoodId_Goods().entrySet().iterator();
    			while (iterator.hasNext())
    			{
    				Map.Entry<Integer, GuildPublicShop.GuildPublicGoods> entry = iterator.next();
    				int goodsId = entry.getKey();
    				
        			GuildPublicShopConfig.GuildPublicGoods goodsCfg = shopCfg.GetGoodsById(goodsId);
        			// The buy count is the number of player ids recorded for the good. For
        			// example, ids {7, 9, 12} give a count of 3.
        			int buyCount = entry.getValue().getPlayerIds().size();
        			CommonGuild.GuildPublicGoods  goodsBuild = GuildUtil.genNetProtoBuilder_GuildPublicGoods(goodsId, buyCount, goodsCfg);   
        			builder.addGuildPublicGoods(goodsBuild);
        		}
    			
    			// The next refresh time is computed from the current time and the config's refresh
    			// schedule. It is set only on the success path, inside the guild lock.
    			long nextRefreshTime = ServerUtil.nextRefreshTime(System.currentTimeMillis(), shopCfg.get_RefreshDateTime());
    			builder.setNextRefreshTime(nextRefreshTime);
    		}
    		finally
    		{
    			GuildMgr.unlockGuild(guild);
    		}
		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}
		
		// On an early failure, the response holds only the callback and this code, with no goods
		// or refresh time.
		builder.setResult(result);
		protocol.setProtoBufMessage(builder.build());
		
		ServerDataGS.transmitter.sendToClient(sender, protocol);
		return HandlerAction.TERMINAL;
	}
}
