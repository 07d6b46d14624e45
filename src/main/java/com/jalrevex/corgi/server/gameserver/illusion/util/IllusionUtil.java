/*
 * Converts a player's in-memory illusion state into protocol messages for storage and for the
 * client, and reads back from a stored message which illusion is in use. genIllusionDB walks the
 * avatar-to-illusions map, and the two getUse...FromProto methods scan that same message shape for
 * the first illusion whose use status matches, returning 0 if none does.
 * autoUpdateAndGenIllusionDB holds the player's lock across the status update and the build, so
 * both see the same data. genIllusionDataPro calls genIllusionAvatarPro once per configured
 * avatar, so the client gets every configured illusion: locked ones carry only their id, and an
 * avatar whose illusion is in use and activated also gets a dan power sum.
 */
package com.jalrevex.corgi.server.gameserver.illusion.util;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.DanConfig;
import ClientServerCommon.IllusionConfig;
import ClientServerCommon.PowerAttribute;

import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.illusion.data.Illusion;
import com.jalrevex.corgi.server.gameserver.illusion.data.IllusionData;
import com.jalrevex.corgi.server.gameserver.illustration.data.IllustrationData;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.ArrayList;
import java.util.Map;

/**
 * 伪装的 工具类
 * 
 */
public class IllusionUtil
{
	/**
	 * 根据内存中的伪装数据生成 IllusionDB
	 * @param playerNode
	 * @return
	 */
	public static DBProtocolsForServer.IllusionDB genIllusionDB(PlayerNode playerNode, ConfigDatabase cd)
	{
		// Reads live data with no lock of its own; code acting on another player's node should go
		// through autoUpdateAndGenIllusionDB instead.
		IllusionData illusionData = playerNode.getPlayerInfo().getIllusionData();

		DBProtocolsForServer.IllusionDB.Builder builder = DBProtocolsForServer.IllusionDB.newBuilder();

		// 已经解锁的 AvatarId 和 对应的Illusion
		Map<Integer, ArrayList<Illusion>> avatarId_illusions = illusionData.getAvatarId_illusions();
		// Builds one IllusionAvatar per unlocked avatar id, in the map's iteration order; an empty
		// map yields an IllusionDB with no avatars.
		for (Map.Entry<Integer, ArrayList<Illusion>> entry : avatarId_illusions.entrySet())
		{
			CommonProtocols.IllusionAvatar.Builder illusionAvatarBuilder = CommonProtocols.IllusionAvatar.newBuilder();
			illusionAvatarBuilder.setRecourseId(entry.getKey().intValue());

			for (Illusion illusion : entry.getValue())
			{
				illusionAvatarBuilder.addIllusions(illusion.toProtocolBuf());
			}
			builder.addIllusionAvatars(illusionAvatarBuilder.build());
		}
		return builder.build();
	}

	/**
	 * 从 Proto对象中找到正在使用的外观伪装的 Id
	 */
	public static int getUseFacadeIllusionIdFromProto(int recourseId, DBProtocolsForServer.IllusionDB illusionDB)
	{
		// A null message means nothing is stored, so the method falls through to 0.
		if (null != illusionDB)
		{
			for (CommonProtocols.IllusionAvatar illusionAvatar : illusionDB.getIllusionAvatarsList())
			{
				if (illusionAvatar.getRecourseId() == recourseId)
				{
					for (CommonProtocols.Illusion illusion : illusionAvatar.getIllusionsList())
					{
						// 使用状态为 2 或 3 时外观伪装生效
						if (2 == illusion.getUseStatus() || 3 == illusion.getUseStatus())
						{
							// The first match in list order wins; status 2 also counts for
							// attribute illusions, so the same id can come back from both lookups.
							return illusion.getIllusionId();
						}
					}
				}
			}
		}
		// 0 is the "no facade illusion in use" result, also returned when the avatar id is absent.
		return 0;
	}

	/**
	 * 从 Proto对象中找到正在使用的属性伪装的 Id
	 */
	public static int getUseAttrIllusionIdFromProto(int recourseId, DBProtocolsForServer.IllusionDB illusionDB)
	{
		if (null != illusionDB)
		{
			for (CommonProtocols.IllusionAvatar illusionAvatar : illusionDB.getIllusionAvatarsList())
			{
				if (illusionAvatar.getRecourseId() == recourseId)
				{
					for (CommonProtocols.Illusion illusion : illusionAvatar.getIllusionsList())
					{
						// 使用状态为 2 或 4 时属性伪装生效
						if (2 == illusion.getUseStatus() || 4 == illusion.getUseStatus())
						{
							return illusion.getIllusionId();
						}
					}
				}
			}
		}
		// 0 means no attribute illusion in use or no entry for this avatar.
		return 0;
	}

	/**
	 * 自动更新伪装的使用状态
	 * @param playerNode
	 */
	public static void autoUpdateStatus(PlayerNode playerNode)
	{
		playerNode.getPlayerInfo().getIllusionData().autoUpdateStatus();
	}

	/**
	 * For another player's node: updates his use status and builds his illusion data from it under
	 * his own lock, so his own handlers cannot change the illusions meanwhile.
	 */
	public static DBProtocolsForServer.IllusionDB autoUpdateAndGenIllusionDB(PlayerNode playerNode, ConfigDatabase cd)
	{
		// The lock is taken before the try, so if lockPlayer throws, the finally block does not
		// unlock a lock that was never held.
		ServerDataGS.playerManager.lockPlayer(playerNode.getPlayerId());
		try
		{
			// Status is updated first so that the message built next reflects it.
			autoUpdateStatus(playerNode);
			return genIllusionDB(playerNode, cd);
		}
		finally
		{
			// Runs even if the update or build throws, so the player's lock is always released.
			ServerDataGS.playerManager.unlockPlayer(playerNode.getPlayerId());
		}
	}

	/**
	 * 根据内存中的图鉴数据genIllusionData
	 * @param playerNode
	 * @return
	 */
	public static CommonProtocols.IllusionData genIllusionDataPro(PlayerNode playerNode, ConfigDatabase cd)
	{
		IllustrationData illustrationData = playerNode.getPlayerInfo().getIllustrationData();
		IllusionConfig illusionCfg = cd.get_IllusionConfig();

		CommonProtocols.IllusionData.Builder builder = CommonProtocols.IllusionData.newBuilder();

		// 历史拥有的avatarIds
		for (Integer recourseId : illustrationData.getCardIds())
		{
			// History ids come from the illustration (card) data, not from the illusion data.
			builder.addHistoryAvatarIds(recourseId);
		}

		// Iterates the config rather than the player's data, so every configured avatar is sent
		// even when the player has unlocked nothing.
		for (int i = 0; i < illusionCfg.Get_IllusionAvatarsCount(); i++)
		{
			IllusionConfig.IllusionAvatar illusionAvatatCfg = illusionCfg.Get_IllusionAvatarsByIndex(i);
			int avatarId = illusionAvatatCfg.get_RecourseId();

			// 每一个avatarId
			builder.addIllusionAvatars(genIllusionAvatarPro(playerNode, avatarId, cd));
		}
		return builder.build();
	}

	/**
	 * 根据内存中的avatarId, 的伪装数据, 生成IllusionAvatar
	 * @param playerNode
	 * @param avatarId
	 * @return
	 */
	public static CommonProtocols.IllusionAvatar genIllusionAvatarPro(PlayerNode playerNode, int avatarId, ConfigDatabase cd)
	{
		IllusionData illusionData = playerNode.getPlayerInfo().getIllusionData();
		IllusionConfig illusionCfg = cd.get_IllusionConfig();
		// The config entry fixes which illusion ids are listed for this avatar and in what order.
		IllusionConfig.IllusionAvatar illusionAvatatCfg = illusionCfg.GetIllusionAvatarByAvatarId(avatarId);

		CommonProtocols.IllusionAvatar.Builder builder = CommonProtocols.IllusionAvatar.newBuilder();
		builder.setRecourseId(avatarId);

		for (int j = 0; j < illusionAvatatCfg.Get_IllusionIdsCount(); j++)
		{
			int illusionId = illusionAvatatCfg.Get_IllusionIdsByIndex(j);
			// A null result means this illusion is not unlocked for the avatar.
			Illusion illusion = illusionData.getIllusion(avatarId, illusionId);
			// 对应的伪装数据
			if (null != illusion)
			{
				builder.addIllusions(illusion.toProtocolBuf());

				// 检查是否正在使用(状态 4 或 2)
				boolean isUsed = (4 == illusion.getUseStatus()) || (2 == illusion.getUseStatus());
				// 检查伪装是否已激活
				boolean ischecked = illusionData.checkActivate(avatarId, illusionId);
				// Dan power is added only when the illusion is both in an attribute-active status
				// and activated.
				if (isUsed && ischecked)
				{
					IllusionConfig.Illusion illusionClient = illusionCfg.GetIllusionById(illusionId);

					float illusionPower = 0f;
					// Sums base values: dan attribute ids whose power bases are 10 and 15 give 25,
					// while an id with no DanAttribute or no PowerAttribute adds nothing.
					for (int i = 0; i < illusionClient.Get_DanAttributeIdsCount(); i++)
					{
						int danAttributeId = illusionClient.Get_DanAttributeIdsByIndex(i);
						DanConfig.DanAttribute danAttribute = cd.get_DanConfig().GetDanAttributeById(danAttributeId);
						if (danAttribute != null)
						{
							PowerAttribute powerAttribute = danAttribute.get_PowerAttributes();
							if (null != powerAttribute)
							{
								illusionPower += powerAttribute.get_baseValue();
							}
						}
					}
					// The value is set on the avatar builder, so if several illusions qualify, the
					// sum set last stands; if none qualifies, the field stays unset.
					builder.setIllusionDanPower(illusionPower);
				}
			}
			else
			//未解锁, 解锁后才下发动态数据, 否则只下发offset 即 illusionId
			{
				// A placeholder built from the id alone, so locked illusions keep their position
				// in the list.
				builder.addIllusions(new Illusion(illusionId).toProtocolBuf());
			}
		}
		return builder.build();
	}
}
