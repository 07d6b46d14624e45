/*
 * Looks up one player's role id, name and level for a channel account. The EFUNID parameter is
 * turned into an account index through the account database, and that index is used as the player
 * id. That id and SERVERCODE are then sent to the sync client for the player's details. Every
 * outcome returns a JSON string with a "code" field: "1000" means EFUNID is missing, "0111" means
 * SERVERCODE is missing, "1038" means no player was found, and "0000" means success, which also
 * carries a one-item "list".
 */
package com.jalrevex.corgi.server.manageserver.gmtools.cmd;

import com.jalrevex.common.Pair;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.dbclient.DBClient;
import com.jalrevex.corgi.server.manageserver.ServerDataMS;
import com.jalrevex.corgi.server.manageserver.gmtools.CommonUtil;

import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 查询易玩渠道玩家信息 （角色id、名字、等级）
 * @see #proc(Context)
 */
public class Cmd_Query_Efun_Info extends CmdProc
{
	private static final Logger logger = LoggerFactory.getLogger(Cmd_Query_Efun_Info.class);
    
    public Cmd_Query_Efun_Info(boolean needLog)
    {
        this.needLog = needLog;
    }
    
    @Override
    public Pair<Integer, String> proc(Context ctx) throws Exception 
    {
        JSONObject object =new JSONObject();
        
        // 用户名检查+角色id获取
        if(ctx.paramList.get("EFUNID") == null)
        {
            object.accumulate("code" , "1000");
            return new Pair<Integer, String>(0, object.toString());
        }
        
        String efunId = ctx.paramList.get("EFUNID");
        
        if(ctx.paramList.get("SERVERCODE") == null)
        {
            object.accumulate("code" , "0111");
            return new Pair<Integer, String>(0, object.toString());
        }
        // CommonUtil.parseInt is called with 0 as its default, so areaId can come back as 0.
        int areaId = CommonUtil.parseInt(ctx.paramList.get("SERVERCODE"), 0);
        
        // A return value of 0 covers three cases: a non-numeric id, no matching row and a database
        // error.
        int playerId = queryPlayerIdByEfunId(efunId);
        if(playerId == 0)
        {
            //未查到改易玩账号对应的游戏账号
            object.accumulate("code" , "1038");
            return new Pair<Integer, String>(0, object.toString());
        }
        
        // 角色信息获取
        CommonProtocols.EfunPlayerInfo efunPlayer = ServerDataMS.syncClient.getEfunPlayerInfo(playerId, areaId);
        // A null from the sync client gets the same "1038" code as a missing account mapping, so
        // the caller cannot tell the two apart.
        if(efunPlayer == null)
        {
            object.accumulate("code" , "1038");
            return new Pair<Integer, String>(0, object.toString());
        }
        
        // 返回数据
        object.element("code", "0000");
        // 组织data结构 用json数组表示
        JSONArray array = new JSONArray();
        // The returned name and level come from the sync client, while roleid and subgame echo the
        // values used to make the request.
        JSONObject item = new JSONObject();
        item.element("roleid", playerId);
        item.element("name", efunPlayer.getPlayerName());
        item.element("level", efunPlayer.getLevel());
        item.element("subgame", areaId);
        item.element("onCard", ""); //固定返回空值
        
        // The array always holds exactly one item here.
        array.add(item);
        object.accumulate("list", array);
        return new Pair<Integer, String>(1, object.toString());
    }

    /**
     * 通过userid在account_efun中查询account_idx,作为playerId返回。
     * @param efunId
     * @return 查询不到或出错时返回0
     */
    private int queryPlayerIdByEfunId(String efunId)
    {
        // The method starts from 0, which is its "not found" value, and only changes it if a row
        // comes back.
        int playerId = 0;
        
        // userid按数值拼入SQL,非数字输入视为查不到
        if (!efunId.matches("-?\\d+"))
        {
            return 0;
        }
        
        // The id goes into the SQL as a bare number with no quotes, and this depends on the regex
        // check above.
        String sql = String.format("select account_idx from account_efun where userid=%s ", efunId);
        DBClient dbClient = ServerDataMS.dbCluster.getAccountDBClient();
        CachedRowSet rs = null;
        try
        {
            rs = dbClient.executeQuery(sql);
            // Only the first matching row is read, so if the same userid appears more than once,
            // the first row the database returns is used.
            if (rs.next())
            {
                playerId = rs.getInt("account_idx");           
            }
        } 
        catch (SQLException e)
        {
            logger.error("{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
            // On a query error the method returns 0, and the finally block still closes the row
            // set.
            return 0;
        }
        finally
        {
            // rs stays null if executeQuery threw, so this null check keeps the close step from
            // failing in that case.
            if(rs != null)
            {
                try
                {
                    rs.close();
                }
                catch (SQLException e)
                {
                    logger.error("{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
                }
            }
        }
        return playerId;
    }

}
