/*
 * Changes and checks a player's card collection and bag. addCardId records a card and, only when
 * that changes the collection, queues a DB write and runs the first-three-day email check.
 * checkFragment scans consumables for a fragment stack large enough to exchange. checkGacha tests
 * whether a gacha item can be used under its level, VIP and cost limits.
 */
package com.jalrevex.corgi.server.gameserver.illustration.data;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.IllustrationConfig;
import ClientServerCommon.ItemConfig;

import com.jalrevex.corgi.server.gameserver.firstthree.data.FristThreeDayMgr;
import com.jalrevex.corgi.server.gameserver.illustration.db.IllustrationDB;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.consume.ConsumableData;

import java.util.Map;

public class IllustrationMgr
{
	/**
	 * 给指定的玩家添加一张卡牌, 并且向DB存储.
	 */
	public static void addCardId(ConfigDatabase cd, int cardId, PlayerNode playerNode)
	{
		IllustrationData illustrationData = playerNode.getPlayerInfo().getIllustrationData();

		// When addCardId reports false, nothing is saved and no email check runs.
		if (illustrationData.addCardId(cardId))
		{
			// 更新db, 入库
			IllustrationDB.updateCards(playerNode);

			// 检查并发送前三日邮件
			FristThreeDayMgr.checkAndSendEmail(cd, playerNode);
		}
	}

	// 检查碎片跳出
	// parm type 抽卡类型, 按类型检查对应类别的碎片
	public static int checkFragment(PlayerNode playerNode, ConfigDatabase cd, int type)
	{
		ConsumableData consumableData = playerNode.getPlayerInfo().getConsumableData();
		Map<Integer, Integer> consumables = consumableData.getConsumables();
		int recourseId = 0;
		int itemType = 0;
		IllustrationConfig ic = cd.get_IllustrationConfig();
		// Each draw type selects one item type to scan; any other type skips every loop and
		// returns 0.
		if (type == 3)
		{
			for (Map.Entry<Integer, Integer> it : consumables.entrySet())
			{
				itemType = ItemConfig._Type.ToItemType(it.getKey());
				if (itemType == 7)
				{
					IllustrationConfig.Illustration illustration = ic.GetIllustrationByFragmentId(it.getKey());
					// Fragments with no illustration config are skipped.
					if (illustration == null)
					{
						continue;
					}
					// 是否碎片是否足够
					if (it.getValue() < illustration.get_FragmentCount())
					{
						continue;
					}
					else
					{
						// 返回可以兑换的碎片，取第一个即可
						recourseId = illustration.get_Id();
						break;
					}
				}
			}
		}
		else
			if (type == 4)
			{
				for (Map.Entry<Integer, Integer> it : consumables.entrySet())
				{
					itemType = ItemConfig._Type.ToItemType(it.getKey());
					if (itemType == 6)
					{
						IllustrationConfig.Illustration illustration = ic.GetIllustrationByFragmentId(it.getKey());
						if (illustration == null)
						{
							continue;
						}
						// 是否碎片是否足够
						if (it.getValue() < illustration.get_FragmentCount())
						{
							continue;
						}
						else
						{
							// 返回可以兑换的碎片，取第一个即可
							recourseId = illustration.get_Id();
							break;
						}
					}
				}
			}
			else
				if (type == 50)
				{
					for (Map.Entry<Integer, Integer> it : consumables.entrySet())
					{
						itemType = ItemConfig._Type.ToItemType(it.getKey());
						if (itemType == 4)
						{
							IllustrationConfig.Illustration illustration = ic.GetIllustrationByFragmentId(it.getKey());
							if (illustration == null)
							{
								continue;
							}
							// 是否碎片是否足够
							if (it.getValue() < illustration.get_FragmentCount())
							{
								continue;
							}
							else
							{
								// 返回可以兑换的碎片，取第一个即可
								recourseId = illustration.get_Id();
								break;
							}
						}
					}
				}
		// 0 means no exchangeable fragment was found.
		return recourseId;
	}

	// 检查当前卡牌是否可以抽卡
	public static boolean checkGacha(PlayerNode playerNode, ConfigDatabase cd, int gachaId)
	{
		ConsumableData consumableData = playerNode.getPlayerInfo().getConsumableData();
		Map<Integer, Integer> consumables = consumableData.getConsumables();
		if (!consumables.containsKey(gachaId))
		{
			return false;
		}
		else
		// 如果背包中存在当前抽卡卡牌
		{
			ItemConfig itemConfig = cd.get_ItemConfig();
			ItemConfig.Item itemCfg = itemConfig.GetItemById(gachaId);
			// A missing item config, or a player level or VIP level below the item's requirement,
			// gives false.
			if (itemCfg != null && playerNode.getGamePlayer().getLevel() >= itemCfg.get_playerLevel()
					&& playerNode.getGamePlayer().getVipLevel() >= itemCfg.get_vipLevel())
			{
				// Only the first consume cost entry is checked.
				int keyId = itemCfg.Get_consumeCostByIndex(0).get_id();
				int amount = itemCfg.Get_consumeCostByIndex(0).get_count();
				// 数量不足
				if (consumableData.getConsumableAmount(keyId) < amount)
				{
					return false;
				}
				return true;
			}
			return false;
		}
	}
}
