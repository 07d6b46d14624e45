/*
 * Checks the position and partner requests on players set up by tutoredPlayer, whose tutorial
 * avatar is placed while FREE_AVATAR is not. Tests read state back through position, which queries
 * the whole position list and picks one id, and find avatars with guidOf and locationOf. The
 * changeLocation, emBattle and setupPartner helpers hard-code position 1, and changeLocation
 * always names FREE_AVATAR as the resource, so only that avatar is moved. One test raises the
 * player's level by GM command before opening a position.
 */
package com.jalrevex.corgi.server.gameserver;

import static com.jalrevex.corgi.server.gameserver.GameSuite.gm;
import static com.jalrevex.corgi.server.gameserver.PlayerClient.newPlayer;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Positions (query, change location, embattle, set master, open, one-click off) and partners (open,
 * setup) of a player whose tutorial avatar 50331650 stands on location 0 of position 1 and whose
 * starting avatar 50331649 is free.
 */
class PositionAndPartnerTest
{
	/**
	 * TUTORIAL_AVATAR comes from tutorial step 1 and lands on location 0 of position 1, while
	 * FREE_AVATAR is the starting avatar outside any position; PlayerStartTest uses both.
	 */
	static final int	TUTORIAL_AVATAR	= 50331650;
	static final int	FREE_AVATAR		= 50331649;

	@BeforeAll
	static void startSuite() throws Exception
	{
		GameSuite.start();
	}

	/** A new player after the tutorial step that places its avatar. */
	static PlayerClient tutoredPlayer() throws Exception
	{
		PlayerClient client = newPlayer();
		// Asserting the tutorial result makes a failed setup stop the calling test here rather
		// than in a later position check.
		GameProtocolsForClient.GC_GetTutorialAvatarAndSetPlayerNameRes res = PlayerStartTest.tutorialAvatar(client, "p" + client.playerId);
		assertEquals(1245324, res.getResult());
		return client;
	}

	/**
	 * Returns the guid of the first avatar with the resource id, so with two copies only the first
	 * in list order is found; with none it throws AssertionError, which fails the test.
	 */
	static String guidOf(CommonProtocols.Player player, int resourceId)
	{
		for (CommonProtocols.Avatar avatar : player.getAvatarsList())
		{
			if (avatar.getResourceId() == resourceId)
				return avatar.getGuid();
		}
		throw new AssertionError("no avatar " + resourceId);
	}

	/**
	 * Queries the full list on every call and returns the position with that id, or null if the
	 * player lacks it, e.g. position 2 before it is opened; callers use the result without a null
	 * check.
	 */
	static CommonProtocols.Position position(PlayerClient client, int positionId) throws Exception
	{
		GameProtocolsForClient.GC_QueryPositionListRes list = client.call(196640, GameProtocolsForClient.CG_QueryPositionListReq.newBuilder().setCallback(1).build(),
				GameProtocolsForClient.GC_QueryPositionListRes.parser());
		assertEquals(1245217, list.getResult());
		for (CommonProtocols.Position position : list.getPositionData().getPositionsList())
		{
			if (position.getPositionId() == positionId)
				return position;
		}
		return null;
	}

	/**
	 * Returns the location the guid stands on, or -1 when it is not in that position, so an
	 * expected 0 or 1 cannot match a missing avatar.
	 */
	static int locationOf(CommonProtocols.Position position, String guid)
	{
		for (CommonProtocols.Location location : position.getAvatarLocationsList())
		{
			if (location.getGuid().equals(guid))
				return location.getLocationId();
		}
		return -1;
	}

	/**
	 * Sends FREE_AVATAR as the resource id whatever guid is passed, so this helper fits only that
	 * avatar.
	 */
	static GameProtocolsForClient.GC_ChangeLocationRes changeLocation(PlayerClient client, String guid, int locationId) throws Exception
	{
		return client.call(196636, GameProtocolsForClient.CG_ChangeLocationReq.newBuilder().setCallback(2).setGuid(guid).setPositionId(1)
				.setResourceId(FREE_AVATAR).setLocationId(locationId).build(), GameProtocolsForClient.GC_ChangeLocationRes.parser());
	}

	@Test
	void changeLocationAndEmbattleMoveTheAvatars() throws Exception
	{
		try (PlayerClient client = tutoredPlayer())
		{
			CommonProtocols.Player player = client.player();
			String tutorial = guidOf(player, TUTORIAL_AVATAR);
			String free = guidOf(player, FREE_AVATAR);
			// The tutorial step put its avatar on location 0, and the swap below depends on that.
			assertEquals(0, locationOf(position(client, 1), tutorial));

			assertEquals(1245213, changeLocation(client, free, 1).getResult());
			assertEquals(1, locationOf(position(client, 1), free));
			// already in the position
			assertEquals(5439517, changeLocation(client, free, 2).getResult());

			// Swapping locations 0 and 1 moves each avatar onto the other's spot: the tutorial
			// avatar goes from 0 to 1 and the free one from 1 to 0.
			assertEquals(1245211, emBattle(client, 0, 1).getResult());
			CommonProtocols.Position swapped = position(client, 1);
			assertEquals(1, locationOf(swapped, tutorial));
			assertEquals(0, locationOf(swapped, free));
			// Naming the same location twice is refused with 4390939.
			assertEquals(4390939, emBattle(client, 1, 1).getResult());
		}
	}

	static GameProtocolsForClient.GC_EmBattleRes emBattle(PlayerClient client, int location1, int location2) throws Exception
	{
		return client.call(196634, GameProtocolsForClient.CG_EmBattleReq.newBuilder().setCallback(3).setPositionId(1).setLocation1(location1).setLocation2(location2).build(),
				GameProtocolsForClient.GC_EmBattleRes.parser());
	}

	@Test
	void openPositionAtItsLevelAndSetAMasterPositionWithAnAvatar() throws Exception
	{
		try (PlayerClient client = tutoredPlayer())
		{
			// At level 1, opening position 2 is refused; the GM command then sets level 5.
			assertEquals(6488095, openPosition(client).getResult());
			assertEquals("Success", gm("Cmd_Set_Level&AREA=1&LEVEL=5&PLAYERID=" + client.playerId).getString("retMsg"));
			// Game money is read after the level change, so the difference is only the opening
			// cost of 1000.
			int money = client.player().getGameMoney();
			GameProtocolsForClient.GC_OpenPositionRes opened = openPosition(client);
			assertEquals(1245215, opened.getResult());
			assertEquals(2, opened.getPositions().getPositionId());
			assertEquals(money - 1000, client.player().getGameMoney());

			// position 2 holds no avatar, position 1 does
			assertEquals(4390937, setMaster(client, 2).getResult());
			// Position 1 holds the tutorial avatar, so it can be made master, and the player data
			// then reports it.
			assertEquals(1245209, setMaster(client, 1).getResult());
			assertEquals(1, client.player().getPositionData().getMasterPositionId());
		}
	}

	static GameProtocolsForClient.GC_OpenPositionRes openPosition(PlayerClient client) throws Exception
	{
		return client.call(196638, GameProtocolsForClient.CG_OpenPositionReq.newBuilder().setCallback(4).setPositionId(2).build(),
				GameProtocolsForClient.GC_OpenPositionRes.parser());
	}

	static GameProtocolsForClient.GC_SetMasterPositionRes setMaster(PlayerClient client, int positionId) throws Exception
	{
		return client.call(196632, GameProtocolsForClient.CG_SetMasterPositionReq.newBuilder().setCallback(5).setPositionId(positionId).build(),
				GameProtocolsForClient.GC_SetMasterPositionRes.parser());
	}

	@Test
	void oneClickOffKeepsOnlyTheFirstLocationsAvatar() throws Exception
	{
		try (PlayerClient client = tutoredPlayer())
		{
			CommonProtocols.Player player = client.player();
			// With the tutorial avatar at 0 and the free one at 1, one-click off on position 1
			// leaves only the tutorial avatar's location.
			assertEquals(1245213, changeLocation(client, guidOf(player, FREE_AVATAR), 1).getResult());
			GameProtocolsForClient.GC_OneClickPositionOffRes off = oneClickOff(client, 1);
			assertEquals(1245479, off.getResult());
			assertEquals(1, off.getPosition().getAvatarLocationsCount());
			// guidOf reads the snapshot taken before the moves; the first test finds the same guid
			// after moving it, so the old snapshot still matches.
			assertEquals(guidOf(player, TUTORIAL_AVATAR), off.getPosition().getAvatarLocations(0).getGuid());
			// Position 2 has not been opened for this player, and the request for it gets 5439783.
			assertEquals(5439783, oneClickOff(client, 2).getResult());
		}
	}

	static GameProtocolsForClient.GC_OneClickPositionOffRes oneClickOff(PlayerClient client, int positionId) throws Exception
	{
		return client.call(196902, GameProtocolsForClient.CG_OneClickPositionOffReq.newBuilder().setCallback(6).setPositionId(positionId).build(),
				GameProtocolsForClient.GC_OneClickPositionOffRes.parser());
	}

	@Test
	void partnerOpensForItsCostAndVipLevel() throws Exception
	{
		try (PlayerClient client = tutoredPlayer())
		{
			// Opening partner 1 costs 100 game money against the snapshot taken before; opening it
			// again is refused.
			int money = client.player().getGameMoney();
			assertEquals(1245221, openPartner(client, 1).getResult());
			assertEquals(money - 100, client.player().getGameMoney());
			assertEquals(8585253, openPartner(client, 1).getResult());
			// partner 2 needs VIP level 1; the player is VIP 0 at level 1
			assertEquals(6488101, openPartner(client, 2).getResult());
		}
	}

	static GameProtocolsForClient.GC_PartnerOpenRes openPartner(PlayerClient client, int partnerId) throws Exception
	{
		return client.call(196644, GameProtocolsForClient.CG_PartnerOpenReq.newBuilder().setCallback(7).setPartnerId(partnerId).build(),
				GameProtocolsForClient.GC_PartnerOpenRes.parser());
	}

	@Test
	void partnerSetupTakesAnAvatarOutsideThePosition() throws Exception
	{
		try (PlayerClient client = tutoredPlayer())
		{
			CommonProtocols.Player player = client.player();
			String free = guidOf(player, FREE_AVATAR);
			// not opened yet
			assertEquals(7536679, setupPartner(client, free).getResult());
			// Once partner 1 is open, the same setup succeeds and the reply lists FREE_AVATAR as
			// its first partner.
			assertEquals(1245221, openPartner(client, 1).getResult());
			GameProtocolsForClient.GC_PartnerSetupRes setup = setupPartner(client, free);
			assertEquals(1245223, setup.getResult());
			assertEquals(FREE_AVATAR, setup.getPartners(0).getResourceId());
			// Reading position 1 afterwards shows that the partner is stored on the position:
			// partner 1 holding the free avatar's guid.
			CommonProtocols.Partner partner = position(client, 1).getPartners(0);
			assertEquals(1, partner.getPartnerId());
			assertEquals(free, partner.getAvatarGuid());
		}
	}

	/**
	 * Always fills partner 1 of position 1; only the avatar guid varies.
	 */
	static GameProtocolsForClient.GC_PartnerSetupRes setupPartner(PlayerClient client, String avatarGuid) throws Exception
	{
		return client.call(196646, GameProtocolsForClient.CG_PartnerSetupReq.newBuilder().setCallback(8).setPositionId(1).setPartnerId(1).setAvatarGuid(avatarGuid).build(),
				GameProtocolsForClient.GC_PartnerSetupRes.parser());
	}
}
