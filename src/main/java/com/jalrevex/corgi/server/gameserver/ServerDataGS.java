/*
 * Holds the game server's shared state as public static fields, so handlers and background tasks,
 * such as the ones below, read and write the same objects without passing them around. Each
 * collection field uses a concurrent or synchronized type. ClientSession records one connection's
 * player id, token, address, channel, verification status and last activity time, and takes an
 * increasing sequence number when it is built.
 */
package com.jalrevex.corgi.server.gameserver;

import com.jalrevex.corgi.core.CorgiUID;
import com.jalrevex.corgi.server.asyncclient.AsyncClient;
import com.jalrevex.corgi.server.common.BaseServerData;
import com.jalrevex.corgi.server.gameserver.playername.data.NameMgr;
import com.jalrevex.gamedata.player.PlayerManager;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import net.sf.json.JSONObject;

import org.jboss.netty.channel.Channel;

/**
 * @brief 存储服务端的数据
 */
public class ServerDataGS extends BaseServerData
{
	public static GameServer			gameServer					= null;		// corgi网络
	/**
	 * Starts null, like gameServer, so anything reading it before it is assigned gets null.
	 */
	public static GameClient			gameClient					= null;
	public static AsyncClient			asyncClient					= new AsyncClient();
	public static PlayerManager			playerManager				= new PlayerManager();
	public static int					genNewPlayerType			= 3;														// 建号方式
	public static Map<Integer, ClientSession> sessions					= new ConcurrentHashMap<Integer, ClientSession>();
	/**
	 * TalkingGameDataRunnable uploads the values of this map and then removes entries by the msgId
	 * strings the service returns, so keys are expected to match those ids.
	 */
	public static Map<String, JSONObject> talkingGameData	  = new ConcurrentHashMap<String, JSONObject>();

	public static boolean               isOpen                      = true;

	public static NameMgr nameMgr    = new NameMgr();

	/**
	 * Vector synchronizes each single call, but iterating while other threads add still needs a
	 * lock held on the list itself.
	 */
	public static List<String>	        udids			            = new Vector<String>();

	/**
	 * A java.util.Timer runs every task scheduled on it in one background thread, so a slow task
	 * delays the tasks queued after it.
	 */
	public static Timer globalTimer = new Timer();

	/**
	 * Unbounded lock-free FIFO queue; poll returns null when it is empty.
	 */
	public static ConcurrentLinkedQueue<Integer> playerIds = new ConcurrentLinkedQueue<>();


	/**
	 * The constructor starts every session at unverified; the other two values only arrive through
	 * setStatus.
	 */
	public enum SessionStatus
	{
		unverified,
		verified_Connected,
		verified_disconnected;
	}
	
	public static class ClientSession
	{
		private int playerId;
		private String token;
		private InetSocketAddress clientAddress;
		private Channel channel;
		/**
		 * Atomic so that get and set from different threads see a whole long; it starts at the
		 * construction time in milliseconds.
		 */
		private AtomicLong lastUpdateTime = new AtomicLong();
		private SessionStatus status;
		/**
		 * Stays null until setCorgiUID is called.
		 */
		private CorgiUID corgiUID = null;
		private int sessionSeqId;
		/**
		 * One counter shared by all sessions in the process.
		 */
		private static AtomicInteger seqId = new AtomicInteger(1);
		private boolean isNormalPlayer;
		
		public ClientSession(int playerId, String token, InetSocketAddress clientAddress, Channel channel)
		{
			this.playerId = playerId;
			this.token = token;
			this.clientAddress = clientAddress;
			this.channel = channel;
			this.lastUpdateTime.set(System.currentTimeMillis());
			this.status = SessionStatus.unverified;
			// incrementAndGet runs before the value is read, so the first session gets 2, the next
			// 3, and no two sessions share a number.
			this.sessionSeqId = seqId.incrementAndGet();
			this.isNormalPlayer = false;
		}
		
		public int getSeqId()
		{
			return sessionSeqId;
		}

		public CorgiUID getCorgiUID()
		{
			return corgiUID;
		}

		public void setCorgiUID(CorgiUID corgiUID)
		{
			this.corgiUID = corgiUID;
		}

		public InetSocketAddress getClientAddress()
		{
			return clientAddress;
		}
		
		public void setClientAddress(InetSocketAddress clientAddress)
		{
			this.clientAddress = clientAddress;
		}
		
		public int getPlayerId()
		{
			return playerId;
		}
		
		public String getToken()
		{
			return token;
		}
		
		public long getLastUpdateTime()
		{
			return this.lastUpdateTime.get();
		}
		
		public void setLastUpdateTime(long lastUpdateTime)
		{
			this.lastUpdateTime.set(lastUpdateTime);
		}
		
		public Channel getChannel()
		{
			return channel;
		}
		
		public void setChannel(Channel channel)
		{
			this.channel = channel;
		}

		public SessionStatus getStatus()
		{
			return status;
		}

		public void setStatus(SessionStatus status)
		{
			this.status = status;
		}

		public boolean isNormalPlayer()
		{
			return isNormalPlayer;
		}

		public void setNormalPlayer(boolean isNormalPlayer)
		{
			this.isNormalPlayer = isNormalPlayer;
		}
		
	}
	
}
