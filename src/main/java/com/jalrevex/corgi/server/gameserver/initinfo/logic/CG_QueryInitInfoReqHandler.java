/*
 * Builds the full initial state a client needs after login. Server-wide switches from
 * BaseInfoConfig go into the reply first. Two gates, the warm-up activation check and the freeze
 * check, can then end the request early with their own result codes, before any lock is taken.
 * Otherwise, under the player's lock, it runs a fixed sequence of refresh steps on the PlayerNode
 * (group mail, position, notices, activities, goods, feature refreshes, guild-stage follow-up,
 * power). It then serializes the player into the reply and writes login logs. After sending, a
 * found player's session is marked normal and ActivityMgr is told the query finished.
 */
package com.jalrevex.corgi.server.gameserver.initinfo.logic;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.commondata.BaseData;
import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.CorgiUID;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.dbclient.KodLogUtil;
import com.jalrevex.corgi.server.dbclient.bplog.BPUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.activity.activitymgr.ActivityMgr;
import com.jalrevex.corgi.server.gameserver.activity.operationactivty.data.OperationActivityMgr;
import com.jalrevex.corgi.server.gameserver.assistant.GreenPointHelper;
import com.jalrevex.corgi.server.gameserver.danhome.util.Alchemy.AlchemyUtil;
import com.jalrevex.corgi.server.gameserver.danhome.util.Decompose.DecomposeUtil;
import com.jalrevex.corgi.server.gameserver.email.util.EmailUtil;
import com.jalrevex.corgi.server.gameserver.gmtools.freeze.FreezeMgr;
import com.jalrevex.corgi.server.gameserver.goods.util.GoodsBuildUtil;
import com.jalrevex.corgi.server.gameserver.guildstage.util.StageUtil;
import com.jalrevex.corgi.server.gameserver.mysteryer.util.MysteryerUtil;
import com.jalrevex.corgi.server.gameserver.notice.data.NoticeMgr;
import com.jalrevex.corgi.server.gameserver.position.data.PositionMgr;
import com.jalrevex.corgi.server.gameserver.zentia.util.ZentiaUtil;
import com.jalrevex.datatrans.logic.DataManager;
import com.jalrevex.gamedata.account.AccountActivate;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfig;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfigMgr;
import com.jalrevex.gamedata.player.GamePlayer;
import com.jalrevex.gamedata.player.PlayerAttributeMgr;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.genplayer.PowerMgr;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_QueryInitInfoReqHandler extends MessageHandler 
{
    private final static Logger logger = LoggerFactory.getLogger(CG_QueryInitInfoReqHandler.class);

    @Override
    public HandlerAction handleClientMessage(ClientNode client, Protocol protocol) 
    {
        GameProtocolsForClient.CG_QueryInitInfoReq req = (GameProtocolsForClient.CG_QueryInitInfoReq)protocol.getProtoBufMessage();
        this.setExceptionCallbackForClient(req.getCallback());
        this.setTransmitter(ServerDataGS.transmitter);

        GameProtocolsForClient.GC_QueryInitInfoRes.Builder builder = GameProtocolsForClient.GC_QueryInitInfoRes.newBuilder();
        Protocol resProtocol = new Protocol(196613);

        // Starting result. It survives only when the player node is found, and the session check
        // after sending compares against this same value, so both must change together.
        int result = 1245189;

        builder.setCallback(req.getCallback());
        // Config switches are set before any check, so every reply, including the early rejections
        // below, carries them.
        builder.setServerType(BaseInfoConfigMgr.getInstance().getCfg().getServerType());

        CommonProtocols.Function.Builder func = CommonProtocols.Function.newBuilder();
        func.setShowExchange(BaseInfoConfigMgr.getInstance().getCfg().isShowExchange());
        func.setShowGiveMeFive(BaseInfoConfigMgr.getInstance().getCfg().isShowGiveMeFive());
        func.setShowStartGameVideo(BaseInfoConfigMgr.getInstance().getCfg().isShowStartGameVideo());
        func.setShowGuild(BaseInfoConfigMgr.getInstance().getCfg().isShowGuild());
        func.setShowInviteCode(BaseInfoConfigMgr.getInstance().getCfg().isShowInviteCode());
        func.setShowSevenElevenGift(BaseInfoConfigMgr.getInstance().getCfg().isShowSevenElevenGift());
        func.setFaceBookOpen(BaseInfoConfigMgr.getInstance().getCfg().isFaceBookOpen());
        builder.setIsFunctionOpen(func.build());

        int playerId = client.getClientUID().getPlayerID();
        ConfigDatabase configDB = CfgDB.getDefautConfig();

        logger.info("recv CG_QueryInitInfoReqHandler, playerId = {}, callback = {} ", playerId, req.getCallback());

        // 预热活动开启时，账号未激活则拒绝
        if (BaseInfoConfigMgr.getInstance().getCfg().isOpenWarmUpActivity() && !AccountActivate.hasActivated(ServerUtil.getAccountId(playerId)))
        {
            // This rejection returns before the lock, the session marking and the ActivityMgr
            // notice at the end, so none of those run for a rejected client.
            result = 3342341;
            builder.setResult(result);
            resProtocol.setProtoBufMessage(builder.build());

            ServerDataGS.transmitter.send(client.getChannel(), resProtocol);
            return HandlerAction.TERMINAL;
        }

        //玩家是否是冻结状态
        if(FreezeMgr.getInstance().isFreeze(playerId))
        {
            // Same early exit as above, reached only after the activation gate passes.
            result = 4390917;
            builder.setResult(result);
            resProtocol.setProtoBufMessage(builder.build());

            ServerDataGS.transmitter.send(client.getChannel(), resProtocol);
            return HandlerAction.TERMINAL;
        }

        // Everything up to the finally runs with the player locked, so the refresh steps read and
        // change the node without interleaving with other code holding the same lock. The finally
        // releases it even when a step throws.
        ServerDataGS.playerManager.lockPlayer(playerId);
        try
        {
            PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
            if (playerNode == null || playerNode.getPlayerInfo() == null)
            {
                // A missing node or info skips every refresh step but still sends a reply and
                // still reaches the ActivityMgr notice below.
                result = 2293765;
            }
            else
            {
            //群邮件设置
            EmailUtil.ReceiveGroupEmail(playerNode);

            //1.地位
            PositionMgr.initPosition(playerNode, configDB);

            //2.所有的公告
            NoticeMgr.getAllNotice(playerNode, builder, client.getClientUID().getChannelId());

            //3.活动数据
            builder.addAllActivityData(ActivityMgr.getInstance().getAllActivityData(playerNode, configDB));

            //4.助手提示数量与功能提示状态
            builder.setAssisantNum(playerNode.getPlayerInfo().getAssisantData().getLastNotifyCount());
            builder.addAllFunctionStates(GreenPointHelper.getGreenPointStates(playerNode));

            //5.刷新运营活动
            OperationActivityMgr.getInstance().refreshAccumulate(System.currentTimeMillis(), playerNode, configDB);

            //6.商品相关
            ArrayList<CommonProtocols.Goods> goodsList = new ArrayList<CommonProtocols.Goods>();
            // goodsList is passed in empty and added to the reply afterwards, so the goods sent
            // are only what this call puts into it; the returned value becomes the next refresh
            // time.
            long nextRefresh = GoodsBuildUtil.buildAndGetRefreshTime(playerNode, configDB, goodsList);
            builder.setNextRefreshTime(nextRefresh);
            builder.addAllGoods(goodsList);

            //7.神秘人活动
            MysteryerUtil.activityChange(playerNode, configDB, false);
            
            //8.邀请码
            playerNode.getPlayerInfo().getInviteData().refreshFromCfg(playerId, configDB);
            
            //8.炼金术
            AlchemyUtil.activityChange(playerNode, configDB);
            //9.分解系统
            DecomposeUtil.activityChange(playerNode, configDB);
            
            //10.再展
            ZentiaUtil.activityChange(playerNode, configDB, false);
            
            //11.公会协力
            StageUtil.doUnHandleBoxReward(playerNode, configDB);			//有无未处理的奖励
            StageUtil.doUnHandlePersonMsg(playerNode, configDB);     //未读消息
            
            //12.玩家战力
			float totalPower = PowerMgr.calPower(playerNode, configDB);
			// The float power is cast to int, truncating toward zero: 1234.9 is stored as 1234.
			PlayerAttributeMgr.setPlayerPower(playerNode, (int)totalPower);

            //13.玩家的信息
            CommonProtocols.Player playerProtoBuilder = playerNode.toProtoBuffer(configDB);
            // The player snapshot is taken after the refresh steps and after power is stored, so
            // it is built from the node as they left it. Moving it earlier would build it before
            // those changes.
            builder.setPlayer(playerProtoBuilder);

            // Login logging runs on every successful query, still inside the lock.
            KodLogUtil.role_login(playerNode, client);

            BPUtil.login(playerNode, client);

            BPUtil.serverEvent(BPUtil.getVersion(playerNode), "", BPUtil.getGameChannelId(playerNode), BPUtil.getUserId(playerNode), BPUtil.getUdid(playerNode), "MainScene");

            BaseInfoConfig cfg = BaseInfoConfigMgr.getInstance().getCfg();
            // Statistics reporting is skipped when the config is absent or statistics are turned
            // off.
            if(null != cfg && cfg.isStatisticsOpen())
            {
                // The channel ID falls back to 0 when the login message has no CorgiUID, and it is
                // passed as text, so it arrives as "0".
                int channelIdFloat = 0;
                CorgiUID corgiUID = playerNode.getPlayerInfo().getClientLoginMessage().getCorgiUID();
                if(corgiUID!=null)
                    channelIdFloat = corgiUID.getChannelId();

                GamePlayer gamePlayer = playerNode.getGamePlayer();
                DataManager.getInstance().onAccountData(
                        playerId,
                        BPUtil.getUdid(playerNode),
                        String.valueOf(channelIdFloat),
                        playerNode.getGamePlayer().getFixName(),
                        gamePlayer.getLevel(),
                        gamePlayer.getRealMoney(),
                        gamePlayer.getGameMoney(),
                        gamePlayer.getMedals(),
                        gamePlayer.getWineSoul(),
                        BaseData.EventType.ACCOUNT_EVENTTYPE.getName());
            }
            }

        }
        finally
        {
            ServerDataGS.playerManager.unlockPlayer(playerId);
        }

        builder.setResult(result);
        resProtocol.setProtoBufMessage(builder.build());

        ServerDataGS.transmitter.send(client.getChannel(), resProtocol);

        // Only the unchanged starting result marks the session normal; the not-found code leaves
        // the session as it was.
        if (result == 1245189)
        {
            ServerDataGS.ClientSession playerSession = ServerDataGS.sessions.get(playerId);
            if (null != playerSession)
                playerSession.setNormalPlayer(true);
        }
        // Called after the reply is already sent, so nothing ActivityMgr does here can change this
        // reply.
        ActivityMgr.getInstance().informQueryInitInfoFinished(playerId);
        return HandlerAction.TERMINAL;
    }

}
