/*
 * Drives the friend, name query, chat dialog, notice and GM e-mail handlers of a running game
 * server through real clients, and checks their result codes, their pushes and the rows they leave
 * in MariaDB. Each test opens new players with newPlayer, so the tests share only the stack that
 * startSuite brings up. The static helpers each wrap one request and return its result code or its
 * reply. makeFriends chains invite, the invitation e-mail lookup and answer, in that order,
 * because the answer must name the e-mail id. Where a write can lag the reply, the tests poll
 * MariaDB or the player data for up to ten seconds.
 */
package com.jalrevex.corgi.server.gameserver;

import static com.jalrevex.corgi.server.gameserver.GameSuite.gm;
import static com.jalrevex.corgi.server.gameserver.PlayerClient.newPlayer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.InterfaceProtocolsForClient;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Friends, player query by name, chat dialog, notices per channel and the unread count of a GM
 * e-mail, through the game port (and the manage server's GM port 8002) of the suite stack; the GM
 * system message push is GmCommandsTest's.
 */
class FriendChatNoticeMailTest
{
	/** An id of no account. */
	static final int	UNKNOWN	= 2000000000 + (int) (System.nanoTime() % 100000000);

	/**
	 * GameSuite.start is synchronized and starts only what is not running, so every test class can
	 * call it and the stack is started once and reused.
	 */
	@BeforeAll
	static void startSuite() throws Exception
	{
		GameSuite.start();
	}

	static Connection gameDb() throws Exception
	{
		// Opens a new connection on each call; every caller closes it with try-with-resources.
		return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/corgi_game_1", "root", "");
	}

	static int invite(PlayerClient from, int invitedId, String invitedName) throws Exception
	{
		// Returns only the result code of the reply. An id with an empty name invites by id, while
		// the by-name test passes id 0 and a name.
		return from.call(196783, GameProtocolsForClient.CG_InviteFriendReq.newBuilder().setCallback(3).setInvitedPlayerId(invitedId)
				.setInvitedPlayerName(invitedName).build(), GameProtocolsForClient.GC_InviteFriendRes.parser()).getResult();
	}

	/** The id of the newest invitation e-mail from one player to another. */
	static long invitationEmail(int invitorId, int invitedId) throws Exception
	{
		// max(email_id) picks the newest invitation e-mail (email_type 2) between the two players.
		// With no such e-mail the aggregate still yields one row holding NULL, which getLong reads
		// as 0.
		try (Connection db = gameDb(); ResultSet row = db.createStatement().executeQuery("select max(email_id) from email_player where email_type = 2 and sender_id = "
				+ invitorId + " and receiver_id = " + invitedId))
		{
			// The cursor starts before the single aggregate row, so next() must run before
			// getLong.
			row.next();
			return row.getLong(1);
		}
	}

	static int answer(PlayerClient invited, int invitorId, long emailId, boolean agree) throws Exception
	{
		// agree true accepts and false refuses; emailId must be the invitation's id as found by
		// invitationEmail.
		return invited.call(196787, GameProtocolsForClient.CG_AnswerFriendReq.newBuilder().setCallback(4).setInvitorPlayerId(invitorId).setEmailId(emailId)
				.setAgree(agree).build(), GameProtocolsForClient.GC_AnswerFriendRes.parser()).getResult();
	}

	static GameProtocolsForClient.GC_QueryFriendListRes friendList(PlayerClient client) throws Exception
	{
		// Returns the whole reply, so callers can check both the count and the entries.
		return client.call(196779, GameProtocolsForClient.CG_QueryFriendListReq.newBuilder().setCallback(5).build(), GameProtocolsForClient.GC_QueryFriendListRes.parser());
	}

	static void makeFriends(PlayerClient invitor, PlayerClient invited) throws Exception
	{
		// The invitation e-mail must exist before its id can be looked up, so the invitation goes
		// first; a wrong code at either step fails the calling test.
		assertEquals(1245360, invite(invitor, invited.playerId, ""));
		assertEquals(1245364, answer(invited, invitor.playerId, invitationEmail(invitor.playerId, invited.playerId), true));
	}

	static String setName(PlayerClient client) throws Exception
	{
		// Built from the player id so each player gets a name of its own, e.g. player 1001 becomes
		// "f1001".
		String name = "f" + client.playerId;
		assertEquals(1245313, client.call(196736, GameProtocolsForClient.CG_SetPlayerNameReq.newBuilder().setCallback(6).setPlayerName(name).build(),
				GameProtocolsForClient.GC_SetPlayerNameRes.parser()).getResult());
		return name;
	}

	@Test
	void invitationByIdAgreedMakesFriendsOnBothSidesUntilOneRemovesTheOther() throws Exception
	{
		try (PlayerClient a = newPlayer(); PlayerClient b = newPlayer())
		{
			// A new player starts with an empty friend list.
			assertEquals(0, friendList(a).getFriendInfosCount());
			assertEquals(1245360, invite(a, b.playerId, ""));
			// an invitation still unanswered is not sent again; nobody invites himself
			assertEquals(10682544, invite(a, b.playerId, ""));
			assertEquals(9633968, invite(a, a.playerId, ""));

			assertEquals(1245364, answer(b, a.playerId, invitationEmail(a.playerId, b.playerId), true));
			// Agreeing pushes 196789 to both players, each naming the other.
			assertEquals(b.playerId, a.await(196789, GameProtocolsForClient.GC_AddFriendRes.parser()).getFriendInfo().getPlayerId());
			assertEquals(a.playerId, b.await(196789, GameProtocolsForClient.GC_AddFriendRes.parser()).getFriendInfo().getPlayerId());
			CommonProtocols.FriendInfo listed = friendList(a).getFriendInfos(0);
			assertEquals(b.playerId, listed.getPlayerId());
			assertEquals(3, listed.getStatus());
			assertEquals(a.playerId, friendList(b).getFriendInfos(0).getPlayerId());
			// friends already
			assertEquals(8585392, invite(b, a.playerId, ""));

			// Removal answers the remover and pushes 196792 to the removed player with the
			// remover's id; after it, both lists are empty.
			assertEquals(1245367, a.call(196790, GameProtocolsForClient.CG_RemoveFriendReq.newBuilder().setCallback(7).setRemovePlayerId(b.playerId).build(),
					GameProtocolsForClient.GC_RemoveFriendRes.parser()).getResult());
			assertEquals(a.playerId, b.await(196792, GameProtocolsForClient.GC_DelFriendRes.parser()).getDelPlayerId());
			assertEquals(0, friendList(a).getFriendInfosCount());
			assertEquals(0, friendList(b).getFriendInfosCount());
			// A second removal of a player who is no longer a friend gets another result code.
			assertEquals(6488247, a.call(196790, GameProtocolsForClient.CG_RemoveFriendReq.newBuilder().setCallback(8).setRemovePlayerId(b.playerId).build(),
					GameProtocolsForClient.GC_RemoveFriendRes.parser()).getResult());
		}
	}

	@Test
	void invitationByNameRefusedTellsTheInvitorByEmail() throws Exception
	{
		try (PlayerClient a = newPlayer(); PlayerClient b = newPlayer())
		{
			// With id 0, the name is the only key, and a name with no player behind it is not
			// found.
			assertEquals(5439664, invite(a, 0, "nobody-" + b.playerId));
			// b needs a name before it can be invited by it, so setName runs inside the call.
			assertEquals(1245360, invite(a, 0, setName(b)));
			long emailId = invitationEmail(a.playerId, b.playerId);
			// The unanswered invitation shows in b's player data as one new friend e-mail.
			assertEquals(1, b.player().getNewFriendEmailCount());

			assertEquals(8585396, answer(b, a.playerId, emailId, false));
			// Refusing sends a's player one new system e-mail and adds no friend.
			assertEquals(1, a.player().getNewSystemEmailCount());
			assertEquals(0, friendList(a).getFriendInfosCount());
			// answered already
			assertEquals(10682548, answer(b, a.playerId, emailId, true));
		}
	}

	@Test
	void randomPlayersAndPlayersOfAName() throws Exception
	{
		try (PlayerClient a = newPlayer(); PlayerClient b = newPlayer())
		{
			GameProtocolsForClient.GC_RandomFriendRes random = a.call(196781, GameProtocolsForClient.CG_RandomFriendReq.newBuilder().setCallback(9).build(),
					GameProtocolsForClient.GC_RandomFriendRes.parser());
			assertEquals(1245358, random.getResult());
			// randomFriendNum of GameConfig, drawn from the players of a's level but a
			Set<Integer> drawn = new HashSet<>();
			for (CommonProtocols.FriendInfo info : random.getFriendInfosList())
			{
				// add returns false for an id already drawn, so any duplicate fails here.
				assertTrue(drawn.add(info.getPlayerId()));
				assertEquals(1, info.getLevel());
			}
			// Five distinct ids, none of them a's, all at level 1.
			assertEquals(5, drawn.size());
			assertFalse(drawn.contains(a.playerId));

			String name = setName(b);
			GameProtocolsForClient.GC_QueryPlayerNameRes found = a.call(196793, GameProtocolsForClient.CG_QueryPlayerNameReq.newBuilder().setCallback(10)
					.setPlayerName(name).build(), GameProtocolsForClient.GC_QueryPlayerNameRes.parser());
			// Searching from another player finds b by name, online because its client is still
			// open.
			assertEquals(1245370, found.getResult());
			assertEquals(b.playerId, found.getFriendInfos(0).getPlayerId());
			assertTrue(found.getFriendInfos(0).getIsOnLine());
			// the one who asks is not among the players found
			assertEquals(3342522, b.call(196793, GameProtocolsForClient.CG_QueryPlayerNameReq.newBuilder().setCallback(11).setPlayerName(name).build(),
					GameProtocolsForClient.GC_QueryPlayerNameRes.parser()).getResult());
		}
	}

	@Test
	void friendInfoAndCombatWithAFriend() throws Exception
	{
		try (PlayerClient a = newPlayer(); PlayerClient b = newPlayer())
		{
			// each fields its first avatar in its master position (1) at location 0
			CommonProtocols.Position position = null;
			// b goes first and a goes last, so after the loop position holds a's first position,
			// the one the attacker a sends.
			for (PlayerClient client : new PlayerClient[] { b, a })
			{
				assertEquals(1245213, client.lineUpFirstAvatar().getResult());
				position = client.player().getPositionData().getPositions(0);
			}
			GameProtocolsForClient.CG_CombatFriendReq.Builder combat = GameProtocolsForClient.CG_CombatFriendReq.newBuilder().setCallback(12)
					.setFriendId(b.playerId).setPosition(position);
			// Before the two are friends, the same combat request is refused.
			assertEquals(6488317, a.call(196860, combat.build(), GameProtocolsForClient.GC_CombatFriendRes.parser()).getResult());
			makeFriends(a, b);

			GameProtocolsForClient.GC_QueryFriendPlayerInfoRes info = a.call(196858, GameProtocolsForClient.CG_QueryFriendPlayerInfoReq.newBuilder()
					.setCallback(13).setFriendPlayerId(b.playerId).build(), GameProtocolsForClient.GC_QueryFriendPlayerInfoRes.parser());
			assertEquals(1245435, info.getResult());
			assertEquals(b.playerId, info.getPlayer().getPlayerId());
			// An id of no player gets a not-found code instead of player data.
			assertEquals(5439739, a.call(196858, GameProtocolsForClient.CG_QueryFriendPlayerInfoReq.newBuilder().setCallback(14).setFriendPlayerId(UNKNOWN).build(),
					GameProtocolsForClient.GC_QueryFriendPlayerInfoRes.parser()).getResult());

			// the same teams: the attacker strikes first and wins; the win counts as the day's
			// friend combat reward, stored in friend_info
			GameProtocolsForClient.GC_CombatFriendRes fought = a.call(196860, combat.build(), GameProtocolsForClient.GC_CombatFriendRes.parser());
			assertEquals(1245437, fought.getResult());
			assertTrue(fought.getCombatResultAndReward().getBattleRecords(0).getTeamRecords(0).getIsWinner());
			try (Connection db = gameDb())
			{
				// -1 stands for no friend_info row yet, which keeps the loop going.
				int count = -1;
				// Polls every 200 ms for up to 10 s, because the row may not show the count when
				// the reply arrives; it stops once the count is 1.
				for (long end = System.currentTimeMillis() + 10000; count != 1 && System.currentTimeMillis() < end; Thread.sleep(200))
				{
					ResultSet row = db.createStatement().executeQuery("select today_get_combat_reward_count from friend_info where player_id = " + a.playerId);
					count = row.next() ? row.getInt(1) : -1;
				}
				assertEquals(1, count);
			}
		}
	}

	@Test
	void closingTheChatDialog() throws Exception
	{
		try (PlayerClient a = newPlayer())
		{
			// Only the reply code is checked; no chat state is read back.
			assertEquals(1245428, a.call(196851, GameProtocolsForClient.CG_CloseChatMessageDialogReq.newBuilder().setCallback(15).build(),
					GameProtocolsForClient.GC_CloseChatMessageDialogRes.parser()).getResult());
		}
	}

	@Test
	void noticesOfAChannelReachOnlyItsPlayers() throws Exception
	{
		// Notices live in the manager database, not in the game database.
		try (Connection db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/corgi_manager", "root", ""))
		{
			// replace into is keyed on noticeId, so a rerun overwrites a leftover row;
			// channelLimit 21001 ties the notice to that channel.
			db.createStatement().executeUpdate("replace into noticeConfig (noticeId, title, content, iconId, isActive, goToUI, areaLimit, channelLimit, absoluteTimeBegin, "
					+ "absoluteTimeEnd, relativeTimeBegin, relativeTimeEnd, displayOrder) values ('21001', 'n21', 'for channel 21001', '0', 'true', '0', '-1', '21001', '2020-01-01 00:00:00', '2099-01-01 00:00:00', '', '', 0)");
			try
			{
				// The game server only serves the new row after this reload; retCode 0 is taken as
				// done.
				assertEquals(0, gm("Cmd_Reload_xml&KICKEDPLAYER=false").getInt("retCode"));
				// onChannel is opened bare so that its login below can carry channel id 21001.
				try (PlayerClient onChannel = new PlayerClient(PlayerClient.GAME_PORT); PlayerClient other = newPlayer())
				{
					InterfaceProtocolsForClient.IC_AuthTokenRes login = onChannel.call(196609, InterfaceProtocolsForClient.CI_AuthTokenReq.newBuilder()
							.setAccountId(PlayerClient.newAccount()).setToken("").setChannelId(21001).setCallback(1).build(), InterfaceProtocolsForClient.IC_AuthTokenRes.parser());
					assertEquals(1245186, login.getResult());
					// Init info is queried after the login and before any notice request.
					onChannel.initInfo();
					boolean shown = false;
					// The reload may lag, so the request repeats every 200 ms for up to 10 s until
					// notice 21001 appears with its content.
					for (long end = System.currentTimeMillis() + 10000; !shown && System.currentTimeMillis() < end; Thread.sleep(200))
					{
						GameProtocolsForClient.GC_NoticeRes notices = onChannel.call(196683, GameProtocolsForClient.CG_NoticeReq.newBuilder().setCallback(16).build(),
								GameProtocolsForClient.GC_NoticeRes.parser());
						assertEquals(1245260, notices.getResult());
						shown = notices.getNoticesList().stream().anyMatch(notice -> notice.getId() == 21001 && notice.getContent().equals("for channel 21001"));
					}
					assertTrue(shown);
					GameProtocolsForClient.GC_NoticeRes otherNotices = other.call(196683, GameProtocolsForClient.CG_NoticeReq.newBuilder().setCallback(17).build(),
							GameProtocolsForClient.GC_NoticeRes.parser());
					// The player from newPlayer must not get notice 21001 at all.
					assertTrue(otherNotices.getNoticesList().stream().noneMatch(notice -> notice.getId() == 21001));
				}
			}
			finally
			{
				// Runs even when an assertion fails. It deletes the row and reloads, so later
				// tests and runs get no channel notice.
				db.createStatement().executeUpdate("delete from noticeConfig where noticeId = '21001'");
				gm("Cmd_Reload_xml&KICKEDPLAYER=false");
			}
		}
	}

	@Test
	void gmEmailCountsAsUnreadInInitInfo() throws Exception
	{
		try (PlayerClient a = newPlayer())
		{
			// A new player starts with no unread system e-mail.
			assertEquals(0, a.player().getNewSystemEmailCount());
			// The GM command can answer "Success" before the e-mail reaches the player, so the
			// count is polled below.
			assertEquals("Success", gm("Cmd_Send_Email_New&AREA=1&PLAYERID=" + a.playerId + "&TITLE=t21&BODY=b21").getString("retMsg"));
			int unread = 0;
			// Re-reads the player data every 200 ms for up to 10 s until the unread count is no
			// longer 0.
			for (long end = System.currentTimeMillis() + 10000; unread == 0 && System.currentTimeMillis() < end; Thread.sleep(200))
				unread = a.player().getNewSystemEmailCount();
			assertEquals(1, unread);
			// Sending to an id of no player is refused with retCode 1.
			assertEquals(1, gm("Cmd_Send_Email_New&AREA=1&PLAYERID=" + UNKNOWN + "&TITLE=t21").getInt("retCode"));
		}
	}
}
