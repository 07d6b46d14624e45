package com.jalrevex.corgi.server.gameserver;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;
import com.jalrevex.corgi.protocol.AuthProtocolsForClient;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.InterfaceProtocolsForClient;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A client of the auth and game servers' client ports. A frame is short 0, int length (4 + body),
 * int message id, protobuf body; a reply's id is the request's + 1. Frames received are kept until
 * a test takes them by id.
 */
public class PlayerClient implements Closeable
{
	public static final int				GAME_PORT	= 8021;
	public static final int				AUTH_PORT	= 8011;
	static final AtomicInteger			udids		= new AtomicInteger();

	final Socket						socket;
	final DataOutputStream				out;
	final List<Frame>					inbox		= new ArrayList<>();
	volatile boolean					closed;

	/** The player id (the account id) and session token of the last 196609 login. */
	public int							playerId;
	public String						token;

	static class Frame
	{
		final int		id;
		final byte[]	body;

		Frame(int id, byte[] body)
		{
			this.id = id;
			this.body = body;
		}
	}

	public PlayerClient(int port) throws IOException
	{
		socket = new Socket("127.0.0.1", port);
		out = new DataOutputStream(socket.getOutputStream());
		DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		Thread reader = new Thread(() -> {
			try
			{
				while (true)
				{
					in.readShort();
					byte[] rest = new byte[in.readInt()];
					in.readFully(rest);
					int id = ((rest[0] & 0xff) << 24) | ((rest[1] & 0xff) << 16) | ((rest[2] & 0xff) << 8) | (rest[3] & 0xff);
					synchronized (inbox)
					{
						inbox.add(new Frame(id, java.util.Arrays.copyOfRange(rest, 4, rest.length)));
						inbox.notifyAll();
					}
				}
			}
			catch (IOException e)
			{
				synchronized (inbox)
				{
					closed = true;
					inbox.notifyAll();
				}
			}
		});
		reader.setDaemon(true);
		reader.start();
	}

	/** A new account from the auth server's quick login by a new device: its account id. */
	public static int newAccount() throws Exception
	{
		try (PlayerClient authClient = new PlayerClient(AUTH_PORT))
		{
			AuthProtocolsForClient.CA_QuickLoginReq req = AuthProtocolsForClient.CA_QuickLoginReq.newBuilder().setCallback(1)
					.setLocalQuickLoginReq(AuthProtocolsForClient.CA_QuickLoginReq.LocalQuickLoginReq.newBuilder()
							.setDeviceInfo(device("t" + System.nanoTime() + "-" + udids.incrementAndGet())))
					.build();
			authClient.send(131078, req);
			return authClient.await(131079, AuthProtocolsForClient.AC_LoginRes.parser()).getAccountID();
		}
	}

	static CommonProtocols.DeviceInfo device(String udid)
	{
		return CommonProtocols.DeviceInfo.newBuilder().setUDID(udid).setDeviceType(1).build();
	}

	/**
	 * A new player: a new account logged into the game server and past the init info query (196612),
	 * as a client starts its session; before it the game takes no request but 196612 and 196854.
	 */
	public static PlayerClient newPlayer() throws Exception
	{
		PlayerClient client = new PlayerClient(GAME_PORT);
		InterfaceProtocolsForClient.IC_AuthTokenRes res = client.login(newAccount(), "");
		if (res.getResult() != 1245186)
			throw new AssertionError("login answered " + res.getResult());
		client.initInfo();
		return client;
	}

	/** The answer of a new init info query (196612). */
	public GameProtocolsForClient.GC_QueryInitInfoRes initInfo() throws Exception
	{
		return call(196612, GameProtocolsForClient.CG_QueryInitInfoReq.newBuilder().setCallback(2).build(), GameProtocolsForClient.GC_QueryInitInfoRes.parser());
	}

	/** The player of a new init info query. */
	public CommonProtocols.Player player() throws Exception
	{
		return initInfo().getPlayer();
	}

	/** The player's first avatar put at location 0 of his position 1 (196636), as a client lines up before a fight. */
	public GameProtocolsForClient.GC_ChangeLocationRes lineUpFirstAvatar() throws Exception
	{
		CommonProtocols.Avatar avatar = player().getAvatars(0);
		return call(196636, GameProtocolsForClient.CG_ChangeLocationReq.newBuilder().setCallback(3).setGuid(avatar.getGuid()).setPositionId(1)
				.setResourceId(avatar.getResourceId()).setLocationId(0).build(), GameProtocolsForClient.GC_ChangeLocationRes.parser());
	}

	/** How many of the consumable the player holds. */
	public static int consumable(CommonProtocols.Player player, int id)
	{
		for (CommonProtocols.Consumable consumable : player.getConsumablesList())
			if (consumable.getId() == id)
				return consumable.getAmount();
		return 0;
	}

	/** 196609 CI_AuthTokenReq; a successful answer's token is kept. */
	public InterfaceProtocolsForClient.IC_AuthTokenRes login(int accountId, String withToken) throws Exception
	{
		InterfaceProtocolsForClient.IC_AuthTokenRes res = call(196609, InterfaceProtocolsForClient.CI_AuthTokenReq.newBuilder()
				.setAccountId(accountId).setToken(withToken).setCallback(1).setDeviceInfo(device("d" + accountId)).build(),
				InterfaceProtocolsForClient.IC_AuthTokenRes.parser());
		if (res.getResult() == 1245186)
		{
			playerId = accountId;
			token = res.getToken();
		}
		return res;
	}

	public void send(int id, MessageLite message) throws IOException
	{
		byte[] body = message.toByteArray();
		synchronized (out)
		{
			out.writeShort(0);
			out.writeInt(4 + body.length);
			out.writeInt(id);
			out.write(body);
			out.flush();
		}
	}

	/** Sends the request and gives back its reply (id + 1). */
	public <T> T call(int id, MessageLite request, Parser<T> replyParser) throws Exception
	{
		send(id, request);
		return await(id + 1, replyParser);
	}

	/** The first frame of this id, waited for up to 10 s. */
	public <T> T await(int id, Parser<T> parser) throws InterruptedException, InvalidProtocolBufferException
	{
		byte[] body = poll(id, 10000);
		if (body == null)
			throw new AssertionError("no message " + id + " within 10 s" + (closed ? " (connection closed)" : ""));
		return parser.parseFrom(body);
	}

	/** The body of the first frame of this id, or null when none came within the time. */
	public byte[] poll(int id, long millis) throws InterruptedException
	{
		long end = System.currentTimeMillis() + millis;
		synchronized (inbox)
		{
			while (true)
			{
				for (Iterator<Frame> it = inbox.iterator(); it.hasNext();)
				{
					Frame frame = it.next();
					if (frame.id == id)
					{
						it.remove();
						return frame.body;
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0 || closed)
					return null;
				inbox.wait(left);
			}
		}
	}

	/** Whether the server closed the connection within the time. */
	public boolean awaitClosed(long millis) throws InterruptedException
	{
		long end = System.currentTimeMillis() + millis;
		synchronized (inbox)
		{
			while (!closed && System.currentTimeMillis() < end)
				inbox.wait(Math.max(1, end - System.currentTimeMillis()));
			return closed;
		}
	}

	@Override
	public void close() throws IOException
	{
		socket.close();
	}
}
