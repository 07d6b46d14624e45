/*
 * Runs the redemption of one exchange code as a database transaction and records its outcome in a
 * result code. doProc loads the code, rejects it when it is unknown, already used by this player
 * or used up, and otherwise marks it used and writes the used-record, the used-count and the code
 * row. Callers run doProc through the transaction framework and read getResult afterwards. Every
 * helper call receives the shared connection and statement and rowset arrays together with a
 * distinct, increasing index.
 */
package com.jalrevex.corgi.server.gameserver.exchangeCode.db;

import com.jalrevex.corgi.server.gameserver.exchangeCode.data.ConfigInfo;
import com.jalrevex.corgi.server.gameserver.exchangeCode.data.ExchangeCode;
import com.jalrevex.corgi.server.gameserver.exchangeCode.data.ExchangeManager;
import com.jalrevex.gamedata.dbcommon.InterfaceTransact;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

public class DoTransact_UseExchangeCode implements InterfaceTransact
{

    private ConfigInfo config;
    private int accountId;
    private String codeStr;
    private ExchangeCode code;
    private ExchangeManager.ExchangeCodeType type;
    // 初始结果码,未处理
    private int result = 2293808;

    public DoTransact_UseExchangeCode(int accountId, String codeStr, ConfigInfo config, ExchangeManager.ExchangeCodeType type)
    {
        this.accountId = accountId;
        this.codeStr = codeStr;
        this.config = config;
        this.type = type;
    }

    @Override
    public void doProc(Connection con, PreparedStatement[] vps, CachedRowSet[] vrs) throws SQLException
    {
        // Pre-incremented for each helper call, so a successful run passes indexes 0 through 5;
        // when the player limit is already reached, the same-player check is skipped by
        // short-circuiting and no index is used for it.
        int index = -1;
        code = ExchangeCodeDB.getExchangeCode(++index, con, vps, vrs, accountId, codeStr);

        // 兑换码不存在
        if (code == null && type == ExchangeManager.ExchangeCodeType.Normal)
        {
            result = 6488112;
            return;
        }

        // For the Des type a code missing from the database is built from the string, so it can
        // still be checked and recorded.
        if (code == null && type == ExchangeManager.ExchangeCodeType.Des)
            code = new ExchangeCode(codeStr);

        // 重复使用
        if (code.getPlayerUsedNum() >= config.getCodeMaxPlyerUseNum()
                || ExchangeCodeUsedDB.isUsedBySamePlayer(++index, con, vps, vrs, accountId, code))
        {
            result = 11730992;
            return;
        }

        // 使用次数已满
        int usedCount = ExchangeCodeUsedCountDB.getUsedExchangeCodeCount(++index, con, vps, vrs, accountId, code);
        // The limit is inclusive: with a maximum of 100 and a stored count of 100 the code is
        // refused.
        if (config.getCodeMaxUseNum() <= usedCount)
        {
            result = 12779568;
            return;
        }

        // The code object is updated before the writes below, so the state saved by
        // updateExchangeCode already includes this use.
        code.useCode();

        ExchangeCodeUsedDB.addUsedExchangeCode(++index, con, vps, vrs, accountId, code);
        // A positive count means a count row already exists and is incremented; zero means none
        // exists yet, so one is inserted.
        if (usedCount > 0)
            ExchangeCodeUsedCountDB.addUsedExchangeCodeCount(++index, con, vps, vrs, accountId, code);
        else
            ExchangeCodeUsedCountDB.insertUsedExchangeCodeCount(++index, con, vps, vrs, accountId, code);
        ExchangeCodeDB.updateExchangeCode(++index, con, vps, vrs, accountId, code);

        // 成功
        result = 1245232;
    }

    /**
     * Returns the outcome set by doProc, or the initial code when doProc has not set one.
     */
    public int getResult()
    {
        return result;
    }

    @Override
    public String getName()
    {
        return getClass().getSimpleName();
    }
}
