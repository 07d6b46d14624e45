/*
 * Turns lists of row maps into SQL writes and reads statistics back, using connections borrowed
 * from one DBConnectionPool. executeDateToDb picks an insert method by data type. Each method
 * takes a connection, prepares one statement and runs it once per row through DBEasy. It then
 * returns the connection in finally, through closeAll or closeConnection. Event and currency names
 * are mapped to small integer codes before storing. getLogicData sends reads to the RowConsum and
 * RowVirtualCurrency selectors, and setConnectionPool must be called before any other method.
 */
package com.jalrevex.statics.db;

import com.jalrevex.commondata.BaseData;
import com.jalrevex.statics.data.IStatisticsData;
import com.jalrevex.statics.db.entitydb.RowConsum;
import com.jalrevex.statics.db.entitydb.RowVirtualCurrency;
import com.jalrevex.statics.logic.MessageManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SqlCreator {

	private static final Logger logger = LoggerFactory.getLogger(SqlCreator.class);
	private DBConnectionPool connectionPool;
	
	public void setConnectionPool(DBConnectionPool connectionPool)
	{
		this.connectionPool = connectionPool;
	}
	
	/**
	 * 把一组数据统一存入数据库<br>
	 * 
	 * @param datas
	 * @param msgType
	 */
	public String executeDateToDb(List<HashMap<String, Object>> datas, String msgType)
	{
		// An unknown data type writes nothing, and the method returns null in every case.
		if (msgType.equals(BaseData.DataType.ACCOUNT.getName()))
		{
			createAccountData(datas);
		}
		else if (msgType.equals(BaseData.DataType.RECHARGE.getName()))
		{
			insertRechargeSql(datas);
		}
		else if (msgType.equals(BaseData.DataType.CONSUM.getName()))
		{
			insertConsumSql(datas);
		}
		else if (msgType.equals(BaseData.DataType.VIRTUALCURRENCY.getName()))
		{
			insertVirtualCurrencySql(datas);
		}
		else if (msgType.equals(BaseData.DataType.FIVEMINPERSON.getName()))
		{
			insertFiveMinPersonsSql(datas);
		}
		return null;
	}
	
	public void createAccountData(List<HashMap<String, Object>> datas){
		//获取数据库连接
		Connection con = connectionPool.getConnection();
		
		try{
			long sendTime = 0;
	
			for(HashMap<String, Object> data : datas){
				boolean ret = false;
				// The row's Long time under key "n" becomes both registration and last login date
				// on insert, and only the last login date on update.
				sendTime = (Long)data.get("n");
				// Each account row is first tried as an update keyed by account and area. An
				// insert is attempted only when that update changes no row or throws, so repeated
				// rows for one account update it instead of adding new rows.
				ret = updateAccountSql(data, con,  sendTime);
				if (!ret)
				{
					insertAccountSql(data, con, sendTime);
				}
			}
		}
		finally
		{
			connectionPool.closeConnection(con);
		}
	}
	
	private boolean insertAccountSql(HashMap<String, Object> data, Connection con, long sendTime ){
		String reg_date = DbUtils.convertLongToDate(sendTime);
		
		String sql = String.format("insert into account (account_id,account_name,device_udid,channel_id,area_id,account_level,reg_date,last_login_date,login_days,money,virtual_money1,virtual_money2,virtual_money3)" + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)");
		
		PreparedStatement ps = null;
		boolean ret = false;
		try {
			ps = con.prepareStatement(sql);
			int channelId = 0;
			// A null, empty or literal "null" channel string stays 0; any other text must parse as
			// an int, or NumberFormatException propagates, since only SQLException is caught.
			String channelIdStr = (String)data.get("d");
			if(channelIdStr != null && !channelIdStr.equals("") && !channelIdStr.equals("null"))
				channelId = Integer.parseInt(channelIdStr);
			
			// Values follow the statement's column order; a null device id is stored as an empty
			// string and login_days starts at 0.
			ret = DBEasy.doPrivateUpdate(ps, sql, new Object[]{data.get("b"), data.get("f"), (data.get("c") == null? "":data.get("c")), channelId,
					data.get("e"), data.get("g"), reg_date, reg_date, 0, data.get("h"), data.get("i"), data.get("j"), data.get("k")});

		} catch (SQLException e) {
			logger.error(ExceptionUtils.getStackTrace(e));
		}
		finally
		{
			close(ps, null);
		}
		
		return ret;
	}
	
	private boolean updateAccountSql(HashMap<String, Object> data, Connection con, long sendTime){
		String reg_date = DbUtils.convertLongToDate(sendTime);
		
		String sql = "update account set account_name=?,device_udid=?,channel_id=?,account_level=?,last_login_date=?,"
				+ "login_days=1,money=?,virtual_money1=?,virtual_money2=?,virtual_money3=? where account_id = ? and area_id=?";
		
		PreparedStatement ps = null;
		boolean ret = false;
		try {
			ps = con.prepareStatement(sql);
			int channelId = 0;
			String channelIdStr = (String)data.get("d");
			if(channelIdStr != null && !channelIdStr.equals("") && !channelIdStr.equals("null"))
				channelId = Integer.parseInt(channelIdStr);
			
			// The last two values fill the where clause, so "b" and "e" pick the row, the same
			// keys that fill account_id and area_id on insert.
			ret = DBEasy.doPrivateUpdate(ps, sql, new Object[]{data.get("f"), (data.get("c") == null? "":data.get("c")), channelId, data.get("g"), reg_date,
			data.get("h"), data.get("i"), data.get("j"), data.get("k"), data.get("b"), data.get("e")});

		} catch (SQLException e) {
			logger.error(ExceptionUtils.getStackTrace(e));
		}
		finally {
			close(ps, null);
		}
		
		return ret;
	}
	
	public boolean insertConsumSql(List<HashMap<String, Object>> datas)
	{
		Connection con = connectionPool.getConnection();
		// One time taken from MessageManager's current date stamps the whole batch, rather than a
		// time taken from the rows.
		long sendTime = MessageManager.getInstance().getDate().getTime();
		String generation_date = DbUtils.convertLongToDate2(sendTime);
		String sql = "replace into consum (generation_time,event_type,item,area_id,total_persons,total_frequency,total_number,level_data,vip_data,channel_data) values (?,?,?,?,?,?,?,?,?,?)";
		
		PreparedStatement ps = null;
		boolean ret = false;
		try{
			int type = 0;
			String eventType;
		
			ps = con.prepareStatement(sql);
			
			for(HashMap<String, Object> data : datas){
				eventType = (String)data.get("eventType");
				
				// Codes: purchase 0, used 1, CONSUM_CREAT 2, anything else 3.
				if (eventType.equals(BaseData.EventType.CONSUM_PURCHASE.getName()))
				{
					type = 0;
				}
				else if (eventType.equals(BaseData.EventType.CONSUM_USED.getName()))
				{
					type = 1;
				}
				else if (eventType.equals(BaseData.EventType.CONSUM_CREAT.getName()))
				{
					type = 2;
				}
				else
				{
					type = 3;
				}
				
				// replace into overwrites an existing row that collides on a unique key instead of
				// failing. ret holds only the last row's result, and it stays false for an empty
				// list or after an SQLException.
				ret = DBEasy.doPrivateUpdate(ps, sql, new Object[]{generation_date, type, data.get("item"), data.get("areaId"),
						data.get("totalPersons"), data.get("totalFrequency"), data.get("totalNumber"), data.get("levelData"), data.get("vipData"), data.get("channelData")});
			}
			
				
		} catch (SQLException e) {
			logger.error(ExceptionUtils.getStackTrace(e));
		}
		finally
		{
			closeAll(con, ps, null);
		}
		
		return ret;
	}

	public boolean insertRechargeSql(List<HashMap<String, Object>> datas){
		
		Connection con = connectionPool.getConnection();
		
		long sendTime = 0;
		String reg_date = null;
		PreparedStatement ps = null;
		boolean ret = false;
		int type = 0;
		
		try{
		String sql = "insert into recharge (order_id,iap_id,currency_amout,currency_type,virtual_currency_amout,virtual_currency_type,payment_type,"
				+ "generation_time,result,account_id,area_id,account_level,real_money,channel_id) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		ps = con.prepareStatement(sql);
		
		String eventType = null;
		
			for(HashMap<String, Object> data : datas){
				sendTime = (Long)data.get("n");
				reg_date = DbUtils.convertLongToDate(sendTime);
				eventType = (String)data.get("a");
				// Only charge-request events are written, and other rows are logged as errors and
				// skipped. Currency codes map CNY to 0, EUR to 1, USD to 2 and any other text to
				// 3.
				if(eventType.equals(BaseData.EventType.RECHARGE_CHARGEREQ.getName()))
				{
					//某些平台的币种映射
					String currencyType = (String)data.get("e");
					
					if (currencyType.equals("CNY"))
					{
						type = 0;
					}
					else if (currencyType.equals("EUR"))
					{
						type = 1;
					}
					else if (currencyType.equals("USD"))
					{
						type = 2;
					}
					else
					{
						type = 3;
					}
					
					// A null payment type is stored as 0, and virtual currency type and result are
					// always stored as 0.
					ret = DBEasy.doPrivateUpdate(ps, sql, new Object[]{data.get("b"),data.get("c"),data.get("d"),type,data.get("f"), 0,data.get("g") == null ? 0 : data.get("g"),reg_date,0,data.get("h"),data.get("j"),data.get("k"),data.get("l"),data.get("m")});
				}
				else
				{
					logger.error("the error data!");
				}
			}
		
		} catch (SQLException e) {
			logger.error(ExceptionUtils.getStackTrace(e));
		}
		finally
		{
			closeAll(con, ps, null);
		}
		
		return ret;
	}
	
	public boolean insertVirtualCurrencySql(List<HashMap<String, Object>> datas)
	{
		Connection con = connectionPool.getConnection();
		
		// As with consum rows, one time from MessageManager stamps the whole batch, and the
		// generationTime entry in the maps is not read.
		long sendTime = MessageManager.getInstance().getDate().getTime();
		String generation_time = DbUtils.convertLongToDate2(sendTime);
		String sql = "replace into virtualcurrency (generation_time,event_type,reason,area_id,total_persons,total_frequency,total_money,level_data,vip_data,channel_data) values (?,?,?,?,?,?,?,?,?,?)";
		
		PreparedStatement ps = null;
		boolean ret = false;
		
		try{
			ps = con.prepareStatement(sql);
			int type = 0;
			String eventType = null;
			
			for(HashMap<String, Object> data : datas){
				eventType = (String)data.get("eventType");
				// Reward maps to 0, used to 1 and any other event to 2.
				if (eventType.equals(BaseData.EventType.VIRTUALCURRENCY_REWARD_EVENTTYPE.getName()))
				{
					type = 0;
				}
				else if (eventType.equals(BaseData.EventType.VIRTUALCURRENCY_USED_EVENTTYPE.getName()))
				{
					type = 1;
				}
				else
				{
					type = 2;
				}
				
				ret = DBEasy.doPrivateUpdate(ps, sql, new Object[]{generation_time,type,data.get("reason"), data.get("areaId"), 
						data.get("totalPersons"), data.get("totalFrequency"), data.get("totalMoney"), data.get("levelData"), data.get("vipData"),
						data.get("channelData")});
			}
			
		} catch (SQLException e) {
			logger.error(ExceptionUtils.getStackTrace(e));
		} finally {
			closeAll(con, ps, null);
		}
		
		return ret;
	}
	
	public boolean insertFiveMinPersonsSql(List<HashMap<String, Object>> datas)
	{
		Connection con = connectionPool.getConnection();
		
		String sql = "replace into fiveminpersons (generation_time,persons,area_id) values (?,?,?)";
		
		PreparedStatement ps = null;
		boolean ret = false;
		
		try{
			ps = con.prepareStatement(sql);
			
			for(HashMap<String, Object> data : datas){
				// Unlike the consum and virtual currency inserts, each row carries its own Long
				// sendTime, converted with convertLongToDate.
				long sendTime = (Long)data.get("sendTime");
				String generation_time = DbUtils.convertLongToDate(sendTime);
				
				ret = DBEasy.doPrivateUpdate(ps, sql, new Object[]{generation_time, data.get("persons"), data.get("areaId")});
			}
			
		} catch (SQLException e) {
			logger.error(ExceptionUtils.getStackTrace(e));
		} finally {
			closeAll(con, ps, null);
		}
		
		return ret;
	}
	
	/**
	 * 关闭所有资源<br>
	 * 
	 * @param conn ，数据库连接
	 * @param prsts，SQL语句预处理
	 * @param rs，数据库查询结果
	 */
	public void closeAll(Connection conn,PreparedStatement prsts,ResultSet rs){
		// The statement and result set are closed before the connection goes back to the pool.
		close(prsts,rs);//关闭其他所有SQL相关的资源
		if(conn != null){
			connectionPool.closeConnection(conn);//关闭数据库
		}
	}
	/**
	 * 关闭除连接之外的资源<br>
	 * 
	 * @param prsts，SQL语句预处理
	 * @param rs，数据库查询结果
	 */
	public void close(PreparedStatement prsts, ResultSet rs){
		// Close failures are printed and swallowed, so the remaining resources still get closed.
		if(rs != null){//关闭记录集
			try {
				rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		if(prsts != null){//关闭SQL预处理
			try {
				prsts.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 根据查询条件获取表到内存中，并将其转化成业务数据<br>
	 * 
	 * @param msgType
	 * @param date
	 * @return
	 */
	public IStatisticsData getLogicData(String msgType, long date)
	{
		// Returns null for any type other than consum or virtual currency, or when the select
		// throws SQLException.
		IStatisticsData logicData = null;
		Connection con = connectionPool.getConnection();
		PreparedStatement ps = null;
		CachedRowSet rs = null;
		
		try
		{
			if (msgType.equals(BaseData.DataType.CONSUM.getName()))
			{
				// ps and rs are passed by value, so the selector cannot set these locals; they
				// stay null, and closeAll releases only the connection here.
				logicData = RowConsum.selectPrivate(con, ps, rs, date);
			}
			else if (msgType.equals(BaseData.DataType.VIRTUALCURRENCY.getName()))
			{
				logicData = RowVirtualCurrency.selectPrivate(con, ps, rs, date);
			}
		} catch (SQLException e)
		{
			e.printStackTrace();
		} finally
		{
			closeAll(con, ps, rs);
		}
		
		return logicData;
	}
}
