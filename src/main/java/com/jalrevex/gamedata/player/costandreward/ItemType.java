package com.jalrevex.gamedata.player.costandreward;

import ClientServerCommon.IDSeg;

/**
 * Classifies item ids. Some kinds are checked through the asset type from IDSeg.ToAssetType, and
 * others through a single exact id.
 */
public class ItemType
{

	/** 获取道具类型
	 * @param itemId
	 * @return
	 */
	public static int getItemType(int itemId)
	{
		return IDSeg.ToAssetType(itemId);
	}
	
	
	/** 是否是特殊类型的道具
	 * @param itemId
	 * @return
	 */
	public static boolean isSpecialType(int itemId)
	{
		return 255 == IDSeg.ToAssetType(itemId);
	}
	
	
	/** 判断是否是试炼点
	 * @param itemId
	 * @return
	 */
	public static boolean isChallengePoint(int itemId)
	{
		// Exact-id checks like this one match only that one id and don't look at the asset type.
		return ( - 16777208 == itemId );
	}
	
	
	/** 判断是否是段位任务
	 * @param itemId
	 * @return
	 */
	public static boolean isGradePoint(int itemId)
	{
		return ( -16777209 == itemId );
	}
	
	
	/** 是否是金币
	 * @param itemId
	 * @return
	 */
	public static boolean isGameMoney(int itemId)
	{
		return ( -16777215 == itemId );
	}
	
	
	/** 是否是英灵之魂
	 * @param itemId
	 * @return
	 */
	public static boolean isSoul(int itemId)
	{
		return ( -16777206 == itemId );
	}
	
	
	/** 是否是守印
	 * @param itemId
	 * @return
	 */
	public static boolean isBadge(int itemId)
	{
		return ( -16777207 == itemId );
	}	
	
	
	/** 是否是钻石
	 * @param itemId
	 * @return
	 */
	public static boolean isRealMoney(int itemId)
	{
		return (-16777214 == itemId);
	}
	
	
	/** 是否是体力
	 * @param itemId
	 * @return
	 */
	public static boolean isStamina(int itemId)
	{
		return (-16777212 == itemId);
	}
	

	/** 是否属于经验
	 * @param itemId
	 * @return
	 */
	public static boolean isExperience(int itemId)
	{
		return ( -16777213 == itemId );
	}
	
	
	/** 判断是否是英灵头像
	 * @param itemId
	 * @return
	 */
	public static boolean isAvatar(int itemId)
	{
		return ( 3 == IDSeg.ToAssetType(itemId) );
	}
	

	/** 判断是否是装备
	 * @param itemId
	 * @return
	 */
	public static boolean isEquipment(int itemId)
	{
		return ( 4 == IDSeg.ToAssetType(itemId) );
	}
		
	
	/** 判断是否是段位
	 * @param itemId	道具ID
	 * @return	TRUE	是段位
	 */
	public static boolean isDan(int itemId)
	{
		return ( 87 == IDSeg.ToAssetType(itemId) );
	}


	/** 判断是否是玩家的妖兽
	 * @param itemId
	 * @return
	 */
	public static boolean isBeast(int itemId)
	{
		return ( 102 == IDSeg.ToAssetType(itemId) );
	}


	/** 判断是否是技能
	 * @return
	 */
	public static boolean isSkill(int itemId)
	{
		return ( 50 == IDSeg.ToAssetType(itemId) );
	}
	
	
	/** 判断是否是消耗品
	 * @param itemId
	 * @return
	 */
	public static boolean isConsumable(int itemId)
	{
		return ( 7 == IDSeg.ToAssetType(itemId) );
	}
	
	
	/** 判断是否是世界消息
	 * @param itemId
	 * @return
	 */
	public static boolean isWorldChatCount(int itemId)
	{
		return ( -16777210 == itemId );
	}


	/** 判断是否是技能书
	 * @param itemId
	 * @return
	 */
	public static boolean isSkillScroll(int itemId)
	{
		if(!isConsumable(itemId)){
			return false;
		}
		
		// Bits 16–23 of the id select the consumable subtype; e.g. for 0x07040012, (id >>> 16) &
		// 0xff is 0x04. The isConsumable check comes first, so the same byte in a non-consumable
		// id does not match.
		return ( 0x04 == ((itemId >>> 16) & 0xff) );
	}
	
	
	/** 判断是否是装备书
	 * @param itemId
	 * @return
	 */
	public static boolean isEquipScroll(int itemId)
	{
		if(!isConsumable(itemId)){
			return false;
		}
		
		return ( 0x06 == ((itemId >>> 16) & 0xff) );
	}
	
	
	/** 判断是否是头像
	 * @param itemId
	 * @return
	 */
	public static boolean isAvatarScroll(int itemId)
	{
		if(!isConsumable(itemId)){
			return false;
		}
		
		return ( 0x07 == ((itemId >>> 16) & 0xff) );
	}

	
	/** 判断是否是英灵书
	 * @param itemId
	 * @return
	 */
	public static boolean isBeastScroll(int itemId)
	{
		if(!isConsumable(itemId)){
			return false;
		}
		
		// 0x15 is hexadecimal, 21 in decimal.
		return ( 0x15 == ((itemId >>> 16) & 0xff) );
	}	
}
