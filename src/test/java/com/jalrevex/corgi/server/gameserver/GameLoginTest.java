/*
 * Logs players into the game server over its client port and checks the login, token resume, the
 * takeover of an account by a second login, not-found answers for ids of no player, the notify and
 * notification token requests, and the account statistics record. Each test opens its own clients
 * and checks what the server stored through MariaDB or Redis, polling where the write can lag the
 * reply.
 */
package com.jalrevex.corgi.server.gameserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.protobuf.ByteString;
import com.jalrevex.commondata.ServerUtils;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.InterfaceProtocolsForClient;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;

/**
 * Login to the game server (196609) and the requests of a session's start, on the suite stack.
 */
class GameLoginTest
{
	@BeforeAll
	static void startSuite() throws Exception
	{
		// Starts the shared stack, or reuses it if it is already running, as every server test
		// class does.
		GameSuite.start();
	}

	@Test
	void newLoginGetsInitInfo() throws Exception
	{
		try (PlayerClient client = PlayerClient.newPlayer())
		{
			GameProtocolsForClient.GC_QueryInitInfoRes info = client.initInfo();
			assertEquals(1245189, info.getResult());
			assertEquals(client.playerId, info.getPlayer().getPlayerId());
			assertTrue(info.getIsFunctionOpen().getShowGuild());
		}
	}

	@Test
	void tokenResumesTheSessionAfterAReconnectAndAWrongTokenIsRefused() throws Exception
	{
		PlayerClient first = PlayerClient.newPlayer();
		// Closed at once, so the login below has to reconnect on a new connection with the token
		// first received.
		first.close();
		try (PlayerClient again = new PlayerClient(PlayerClient.GAME_PORT); PlayerClient wrong = new PlayerClient(PlayerClient.GAME_PORT))
		{
			// The old token resumes the same player and comes back unchanged, and the resumed
			// session takes an init info query.
			InterfaceProtocolsForClient.IC_AuthTokenRes resumed = again.login(first.playerId, first.token);
			assertEquals(1245186, resumed.getResult());
			assertEquals(first.token, resumed.getToken());
			assertEquals(1245189, again.initInfo().getResult());

			// The same player id with any other token gets a refusal code.
			assertEquals(4390914, wrong.login(first.playerId, "not-the-token").getResult());
		}
	}

	@Test
	void secondLoginTakesTheAccountAndTheOlderConnectionIsTold() throws Exception
	{
		try (PlayerClient older = PlayerClient.newPlayer(); PlayerClient newer = new PlayerClient(PlayerClient.GAME_PORT))
		{
			// Logging in with an empty token takes over the account still held by older and hands
			// out a new token.
			InterfaceProtocolsForClient.IC_AuthTokenRes res = newer.login(older.playerId, "");
			assertEquals(1245186, res.getResult());
			assertFalse(res.getToken().equals(older.token));
			// The older connection gets push 196611 and is then closed, while newer carries on.
			assertEquals(2293763, older.await(196611, InterfaceProtocolsForClient.IC_ClientDisconnect.parser()).getResult());
			assertTrue(older.awaitClosed(5000));
			assertEquals(1245189, newer.initInfo().getResult());
		}
	}

	@Test
	void unknownPlayerIdsAreNotFoundAndGetNoIndexRow() throws Exception
	{
		// 2000000000 plus nanoTime modulo 100000000 stays below Integer.MAX_VALUE; for example, a
		// remainder of 56789012 gives 2056789012. The test takes this as an id with no account.
		int unknown = 2000000000 + (int) (System.nanoTime() % 100000000);
		try (PlayerClient client = PlayerClient.newPlayer(); PlayerClient stranger = new PlayerClient(PlayerClient.GAME_PORT))
		{
			GameProtocolsForClient.GC_InviteFriendRes invite = client.call(196783,
					GameProtocolsForClient.CG_InviteFriendReq.newBuilder().setCallback(3).setInvitedPlayerId(unknown).build(),
					GameProtocolsForClient.GC_InviteFriendRes.parser());
			assertEquals(5439664, invite.getResult());
			// an id with no account logs in to no player
			assertEquals(5439490, stranger.login(unknown, "").getResult());
		}
		// After both clients have closed, the lookups above must have left no player_db_idx row
		// for the id.
		try (Connection db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/corgi_game_1", "root", "");
				ResultSet row = db.createStatement().executeQuery("select count(*) from player_db_idx where player_id = " + unknown))
		{
			row.next();
			assertEquals(0, row.getInt(1));
		}
	}

	@Test
	void playersThatDoNotExistGetEachHandlersNotFound() throws Exception
	{
		int unknown = 2000000000 + (int) (System.nanoTime() % 100000000);
		try (PlayerClient client = PlayerClient.newPlayer())
		{
			// an account that never logged into the game, and an id looked up before
			assertEquals(5439664, FriendChatNoticeMailTest.invite(client, PlayerClient.newAccount(), ""));
			assertEquals(5439664, FriendChatNoticeMailTest.invite(client, unknown, ""));
			// A campaign help query naming only the unknown id gets a not-found code.
			assertEquals(4391189, client.call(196884, GameProtocolsForClient.CG_QueryFriendCampaignHelpPlayerInfoReq.newBuilder().setCallback(5).addPlayerIds(unknown).build(),
					GameProtocolsForClient.GC_QueryFriendCampaignHelpPlayerInfoRes.parser()).getResult());
			// The GM e-mail to an id of no player is refused with retCode 1.
			assertEquals(1, GameSuite.gm("Cmd_Send_Email_New&AREA=1&PLAYERID=" + unknown + "&TITLE=t30").getInt("retCode"));
			// every rank of the grade's top few: its player, or not found where nobody holds it
			for (int rank = 1; rank <= 10; rank++)
			{
				// Each of ranks 1 to 10 of arena grade 687866113 may answer with either of the two
				// codes below, so the test passes however many ranks are held.
				int result = client.call(196728, GameProtocolsForClient.CG_QueryArenaPlayerInfoReq.newBuilder().setCallback(6).setRank(rank).setArenaGradeId(687866113).build(),
						GameProtocolsForClient.GC_QueryArenaPlayerInfoRes.parser()).getResult();
				assertTrue(result == 1245305 || result == 2293881, "rank " + rank + ": " + result);
			}
		}
	}

	@Test
	void anIdLockedForALookupStaysUnknown() throws Exception
	{
		int unknown = 2000000000 + (int) (System.nanoTime() % 100000000);
		try (PlayerClient client = PlayerClient.newPlayer())
		{
			// The message query looks up the unknown id first, and the help query after it still
			// finds nothing.
			assertEquals(2293920, client.call(196767, GameProtocolsForClient.CG_QueryPlayerMessageReq.newBuilder().setCallback(4).setPlayerId(unknown).build(),
					GameProtocolsForClient.GC_QueryPlayerMessageRes.parser()).getResult());
			assertEquals(4391189, client.call(196884, GameProtocolsForClient.CG_QueryFriendCampaignHelpPlayerInfoReq.newBuilder().setCallback(5).addPlayerIds(unknown).build(),
					GameProtocolsForClient.GC_QueryFriendCampaignHelpPlayerInfoRes.parser()).getResult());
		}
	}

	@Test
	void notifyQueryAndNotificationToken() throws Exception
	{
		try (PlayerClient client = new PlayerClient(PlayerClient.GAME_PORT))
		{
			// no init info query: the notify query opens the session too
			assertEquals(1245186, client.login(PlayerClient.newAccount(), "").getResult());
			// Sent without waiting, so the reply is picked out of the pushes below.
			client.send(196854, GameProtocolsForClient.CG_QueryNotifyReq.newBuilder().setCallback(4).build());
			// assistant and green point pushes share id 196855 with callback 1: the reply is the one with callback 4
			GameProtocolsForClient.GC_QueryNotifyRes notify = QuestAndAssistantTest.push(client, res -> res.getCallback() == 4);
			assertEquals(1245431, notify.getResult());
			assertTrue(notify.hasQuestQuick());

			GameProtocolsForClient.GC_SendNotificationTokenRes token = client.call(196801, GameProtocolsForClient.CG_SendNotificationTokenReq.newBuilder()
					.setCallback(5).setApnsToken(ByteString.copyFrom(new byte[] { 0x0a, (byte) 0xff })).build(), GameProtocolsForClient.GC_SendNotificationTokenRes.parser());
			assertEquals(1245378, token.getResult());
			try (Connection db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/corgi_manager", "root", ""))
			{
				String stored = null;
				for (long end = System.currentTimeMillis() + 10000; stored == null && System.currentTimeMillis() < end; Thread.sleep(200))
				{
					// The row is keyed by account_idx, looked up here with the player id, and is
					// polled for up to 10 s because it may lag the reply.
					ResultSet row = db.createStatement().executeQuery("select apns_token from account_apns_token where account_idx = " + client.playerId);
					stored = row.next() ? row.getString(1) : null;
				}
				// The bytes are stored as lower-case hex: 0x0a gives "0a" and 0xff gives "ff".
				assertEquals("0aff", stored);
			}
		}
	}

	@Test
	void statisticsRecordsReachTheIngestServer() throws Exception
	{
		try (PlayerClient client = PlayerClient.newPlayer(); Jedis redis = new Jedis("127.0.0.1", 6379))
		{
			// the new player's init info query records the account; the game server sends account
			// records every accountRecycleTime of config/config.properties (10 s), the ingest server lists them
			String expected = ".*\"b\":" + client.playerId + "[,}].*";
			// 40 s covers several of the 10 s send periods; the Redis list is rescanned every 500
			// ms.
			for (long end = System.currentTimeMillis() + 40000; System.currentTimeMillis() < end; Thread.sleep(500))
			{
				for (String payload : redis.lrange("account", 0, -1))
				{
					// Each list entry is stored compressed and is uncompressed before matching.
					if (ServerUtils.unCompress(payload).matches(expected))
					{
						// Removes one copy of the matched entry, then the test passes.
						redis.lrem("account", 1, payload);
						return;
					}
				}
			}
			// Reached only when no entry matched within 40 s.
			throw new AssertionError("no account record of player " + client.playerId + " in Redis list account");
		}
	}
}
