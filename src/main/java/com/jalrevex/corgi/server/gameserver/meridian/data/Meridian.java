/*
 * Holds one meridian belonging to one avatar: its config id, the buff that is applied, a rolled
 * buff that is not yet applied, a count kept in times, and the owning avatar's guid. The other
 * classes in this package create and fill these objects, store them and write them to the
 * database. toProtoBuf builds the client message. It copies the id, times and buff id, then looks
 * up the config for both the meridian and the buff and appends each of the buff's property
 * modifiers.
 */
package com.jalrevex.corgi.server.gameserver.meridian.data;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.MeridianConfig;

import com.jalrevex.common.Guid;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.CommonProtocols;

public class  Meridian
{
	
	/**
	 * Only the id is set here; buff ids and times start at 0 and guid at null until the setters
	 * run, as fromDBProtoBuf in MeridianData does right after construction.
	 */
	public Meridian(int meridianId)
	{
		this.meridianId = meridianId;
	}

	public int getBuffId()
    {
        return buffId;
    }

	public Guid getGuid()
	{
        return guid;
    }
    
    public void setGuid(Guid guid)
    {
        this.guid = guid;
    }
    
    public void setBuffId(int buffId)
    {
        this.buffId = buffId;
    }

    public int getUnsavedBuffId()
    {
        return unsavedBuffId;
    }

    /**
     * A nonzero value marks a rolled buff that is waiting to be applied; 0 means nothing is
     * pending.
     */
    public void setUnsavedBuffId(int unsavedBuffId)
    {
        this.unsavedBuffId = unsavedBuffId;
    }

    public int getMeridianId()
    {
        return meridianId;
    }

    public void setMeridianId(int meridianId)
    {
        this.meridianId = meridianId;
    }

    public int getTimes()
    {
        return times;
    }

    public void setTimes(int times)
    {
        this.times = times;
    }

    /**
     * Adds one; MeridianData calls this when it applies a pending buff on load.
     */
    public void addTimes()
    {
        ++this.times;
    }

    public CommonProtocols.MeridianData toProtoBuf()
    {
        ConfigDatabase cd = CfgDB.getDefautConfig();
        CommonProtocols.MeridianData.Builder builder = CommonProtocols.MeridianData.newBuilder();
        builder.setId(meridianId);
        builder.setTimes(times);
        builder.setBufferId(getBuffId());

        MeridianConfig.Meridian meridianCfg = cd.get_MeridianConfig().GetMeridianById(meridianId);
        MeridianConfig.Buff buffCfg = cd.get_MeridianConfig().GetBuffById(buffId);
        // If either lookup fails, the message still carries the id, times and buff id but has no
        // modifiers, for example when the buff id is not in config.
        if (meridianCfg == null || buffCfg == null)
        {
            return builder.build();
        }

        // Modifiers are copied in config order, and each config field maps one to one onto the
        // protocol field.
        for (int i = 0; i < buffCfg.get_modifierSet().Get_modifiersCount(); i++)
        {
            ClientServerCommon.PropertyModifier modifierCfg = buffCfg.get_modifierSet().Get_modifiersByIndex(i);

            CommonProtocols.PropertyModifier.Builder modifierBuilder = CommonProtocols.PropertyModifier.newBuilder();
            modifierBuilder.setType(modifierCfg.get_type());
            modifierBuilder.setModifyType(modifierCfg.get_modifyType());
            modifierBuilder.setAttributeType(modifierCfg.get_attributeType());
            modifierBuilder.setAttributeValue(modifierCfg.get_attributeValue());

            builder.addModifiers(modifierBuilder);
        }
        return builder.build();
    }

	private int buffId;
	private int unsavedBuffId;
	private int meridianId;
	private int times;
	private Guid guid;
}
