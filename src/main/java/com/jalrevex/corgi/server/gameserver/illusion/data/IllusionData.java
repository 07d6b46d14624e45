/*
 * Keeps, for each avatar id, the list of illusions the player owns, and applies use, cancel,
 * activate and renew actions to them. Lists and entries are created on demand by
 * getAndGenIllusion. Expiry is stored as an absolute millisecond time, with -1 meaning permanent,
 * and autoUpdateStatus resets expired in-use entries before the current look or attribute illusion
 * is read. getIllusionDBProtoBuff serializes the whole map, and setAvatarId_illusions replaces it
 * after loading.
 */
package com.jalrevex.corgi.server.gameserver.illusion.data;

import ClientServerCommon.IllusionConfig;

import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IllusionData
{
	// 幻化 avatarId -> 该形象的幻化列表
	private Map<Integer, ArrayList<Illusion>> avatarId_illusions = new HashMap<Integer, ArrayList<Illusion>>();
	/**
	 * Milliseconds in one hour; converts the configured continue time from hours to an end
	 * timestamp.
	 */
	private static final long HOUR = 60 * 60 * 1000;
	
	/**
	 * Applies useStatu to the target, then adjusts the avatar's other illusions so that at most
	 * one keeps each part. For example, if A is at 2 and B is used with 4, B becomes 4 and A falls
	 * back to 3, so A keeps only the look. A useStatu of 1 leaves the other illusions untouched.
	 */
	public void doIllusion(int avatarId, int illusionId, int useStatu)
	{
		Illusion illusion = getAndGenIllusion(avatarId, illusionId);
		illusion.setUseStatus(useStatu);
		ArrayList<Illusion> illusions = getIllusions(avatarId);
		if(illusions != null)
		{
			for (Illusion tmp : illusions)
			{
				if(tmp.getId() != illusionId)
				{
					if(useStatu == 2)	//使用全部
					{
						tmp.setUseStatus(1);
					}
					else if(useStatu == 4)//使用属性
					{
						if(tmp.getUseStatus() == 2)//全部使用中
						{
							tmp.setUseStatus(3);
						}
						else if(tmp.getUseStatus() != 3)
						{
							tmp.setUseStatus(1);
						}
					}
					else if(useStatu == 3)//使用皮肤
					{
						if(tmp.getUseStatus() == 2)//全部使用中
						{
							tmp.setUseStatus(4);
						}
						else if(tmp.getUseStatus() != 4)
						{
							tmp.setUseStatus(1);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Does nothing if the avatar or illusion is unknown. For an illusion at 2, cancelling 4 leaves
	 * 3, cancelling 3 leaves 4, cancelling 2 gives 1, and any other value leaves it at 2. For an
	 * illusion in any other state, any cancel sets it to 1.
	 */
	public void cancelIllusion(int avatarId, int illusionId, int useStatus)
	{
		ArrayList<Illusion> illusions = getIllusions(avatarId);
		if(illusions != null)
		{
			for (Illusion illusion : illusions)
			{
				if(illusion.getId() == illusionId)
				{
					if(illusion.getUseStatus() == 2)//全部使用中
					{
						if(useStatus == 4)//取消全部使用属性
						{
							illusion.setUseStatus(3);
						}
						if(useStatus == 3)//取消全部使用皮肤
						{
							illusion.setUseStatus(4);
						}
						if(useStatus == 2)//取消全部
						{
							illusion.setUseStatus(1);
						}
					}
					else
					{
						illusion.setUseStatus(1);
					}
				}
			}
		}
	}
	
	/**
	 * A negative continue time makes the illusion permanent (-1). Otherwise the end time is now
	 * plus the configured hours, for example 24 hours gives now + 86,400,000 ms.
	 */
	public void activateIllusion(int avatarId, int illusionId, IllusionConfig.Illusion illusionConfig)
	{
		Illusion illusion = getAndGenIllusion(avatarId, illusionId);
		// 新增幻化
		if (illusionConfig.get_ContinueTime() < 0)// 永久
		{
			illusion.setEndTime(-1);
		}
		else
		{
			illusion.setEndTime(System.currentTimeMillis() + illusionConfig.get_ContinueTime() * HOUR);
		}
	}
	
	public void renewIllusion(int avatarId, int illusionId, IllusionConfig.Illusion illusionConfig)
	{
		Illusion illusion = getAndGenIllusion(avatarId, illusionId);
		// 续期幻化
		if (illusionConfig.get_ContinueTime() < 0)// 永久
		{
			illusion.setEndTime(-1);
		}
		else
		{
			// Renewal adds the hours to the stored end time rather than to the current time.
			illusion.setEndTime(illusion.getEndTime() + illusionConfig.get_ContinueTime() * HOUR);
		}
	}
	
	/**
	 * 检查是否使用中
	 */
	public boolean checkIllusion(int recourseId, int illusionId)
	{
		// Returns false when the avatar or illusion is unknown, otherwise whether its status is 2,
		// 3 or 4.
		Illusion illusion = getIllusion(recourseId, illusionId);
		if(illusion == null)
		{
			return false;
		}
		else 
		{
			if(illusion.isUsed())
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	}
	
	/**
	 * 检查使用状态
	 */
	public boolean checkIllusion(int recourseId, int illusionId, int useStatus)
	{
		Illusion illusion = getIllusion(recourseId, illusionId);
		if(illusion == null)
		{
			return false;
		}
		else 
		{
			// Status 2 satisfies a request for either part, so an illusion at 2 matches useStatus
			// 3 or 4.
			if(illusion.isUsed() && (illusion.getUseStatus() == useStatus || illusion.getUseStatus() == 2))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	}
	
	/**
	 * Only the end time is checked: -1 or a future time counts as active, whatever the use status.
	 */
	public boolean checkActivate(int recourseId, int illusionId)
	{
		Illusion illusion = getIllusion(recourseId, illusionId);
		if(illusion == null)
		{
			return false;
		}
		else 
		{
			long endTime = illusion.getEndTime();
			if(endTime == -1 || endTime > System.currentTimeMillis())
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	}
	
	//获得使用皮肤的幻化id
	public int getUseFacadeIllusionId(int recourseId)
	{
		// Resets expired illusions first, so a lapsed illusion is not reported as the worn look.
		// Returns the first unexpired illusion at 3 or 2, or 0 if there is none.
		autoUpdateStatus();
		long now = System.currentTimeMillis();
		List<Illusion> illusions = getIllusions(recourseId);
		if(illusions != null)
		{
			for (Illusion illusion : illusions)
			{
				if(illusion.getUseStatus() == 3 || illusion.getUseStatus() == 2)
				{
					if(now < illusion.getEndTime() || illusion.getEndTime() == -1)
					{
						return illusion.getId();
					}
				}
			}
		}
		return 0;
	}
	
	public int getUseAttrIllusionId(int recourseId)
	{
		// Same expiry reset as the look lookup, but matches status 4 or 2.
		autoUpdateStatus();
		long now = System.currentTimeMillis();
		List<Illusion> illusions = getIllusions(recourseId);
		if(illusions != null)
		{
			for (Illusion illusion : illusions)
			{
				if(illusion.getUseStatus() == 4 || illusion.getUseStatus() == 2)
				{
					if(now < illusion.getEndTime() || illusion.getEndTime() == -1)
					{
						return illusion.getId();
					}
				}
			}
		}
		return 0;

	}

	/**
	 * Scans every avatar and sets each expired in-use illusion back to 1, skipping permanent ones.
	 * The return value tells callers whether anything changed and may need saving.
	 */
	public boolean autoUpdateStatus()
	{
		Boolean change = false;
		long now = System.currentTimeMillis();
		for (Map.Entry<Integer, ArrayList<Illusion>> entry : avatarId_illusions.entrySet())
		{
			List<Illusion> illusions = entry.getValue();
			for (Illusion illusion : illusions)
			{
				if(illusion.isUsed() && now > illusion.getEndTime() && illusion.getEndTime() != -1)
				{
					illusion.setUseStatus(1);
					change = true;
				}
			}
		}
		return change;
	}
	
	public ArrayList<Illusion> getIllusions(int avatarId)
	{
		return avatarId_illusions.get(avatarId);
	}
	
	public Illusion getIllusion(int avatarId, int illusionId)
	{
		List<Illusion> illusions = avatarId_illusions.get(avatarId);
		if(illusions == null || illusions.size() < 1)
		{
			return null;
		}
		else 
		{
			for (Illusion illusion : illusions)
			{
				if(illusion.getId() == illusionId)
				{
					return illusion;
				}
			}
			return null;
		}
	}
	
	/**
	 * Creates the avatar's list and the illusion when either is missing. A new entry has status 1
	 * and end time 0, so checkActivate stays false until activateIllusion sets an end time.
	 */
	public Illusion getAndGenIllusion(int avatarId, int illusionId)
	{
		ArrayList<Illusion> illusions = getIllusions(avatarId);
		Illusion illusion = null;

		// 没有这个形象的数据
		if(illusions == null)
		{
			illusions = new ArrayList<Illusion>();
			illusion = new Illusion(illusionId);
			illusions.add(illusion);
			avatarId_illusions.put(avatarId, illusions);
			return illusion;
		}
		else
		{
			for (Illusion tmp : illusions)
			{
				if(tmp.getId() == illusionId)
				{
					return tmp;
				}
			}
			// 有形象(未激活)
			illusion = new Illusion(illusionId);
			illusions.add(illusion);
			return illusion;
		}
	}
	
	
	/**
	 * Writes one IllusionAvatar per avatar key, carrying all its illusions, into a single
	 * IllusionDB message.
	 */
	public DBProtocolsForServer.IllusionDB getIllusionDBProtoBuff()
	{
		DBProtocolsForServer.IllusionDB.Builder builder = DBProtocolsForServer.IllusionDB.newBuilder();
		for (Map.Entry<Integer, ArrayList<Illusion>> entry : avatarId_illusions.entrySet())
		{
			CommonProtocols.IllusionAvatar.Builder IlusionAvatarBuilder = CommonProtocols.IllusionAvatar.newBuilder();
			IlusionAvatarBuilder.setRecourseId(entry.getKey());

			for (Illusion illusion : entry.getValue())
			{
				IlusionAvatarBuilder.addIllusions(illusion.toProtocolBuf());
			}
			builder.addIllusionAvatars(IlusionAvatarBuilder.build());
		}
		return builder.build();
	}
	
	public Map<Integer, ArrayList<Illusion>> getAvatarId_illusions()
	{
		return avatarId_illusions;
	}

	
	/**
	 * Replaces the whole map, so any entries already held are discarded.
	 */
	public void setAvatarId_illusions(Map<Integer, ArrayList<Illusion>> avatarId_illusions)
	{
		this.avatarId_illusions = avatarId_illusions;
	}
}
