package com.jalrevex.corgi.server.gameserver.zentia.data.struct;

import ClientServerCommon.ZentiaConfig;

import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.gamedata.player.costandreward.Reward;

/**
 * One slot of the player's zentia exchange list: the exchange id at a slot index, whether it was
 * exchanged, and for a slot filled by a counter, the counter and the refresh type it came from.
 */
public class ZentiaExchange
{
	private int exchangeId;
	private int index;
	private int comeFrom;
	private int counterId;
	private boolean alreadyExchanged;

	public ZentiaExchange(int exchangeId, int index)
	{
		this.exchangeId = exchangeId;
		this.index = index;
	}

	public ZentiaExchange(int exchangeId, int index, int comeFrom, int counterId)
	{
		this(exchangeId, index);
		this.comeFrom = comeFrom;
		this.counterId = counterId;
	}

	public int getExchangeId()
	{
		return exchangeId;
	}

	public int getIndex()
	{
		return index;
	}

	public int getComeFrom()
	{
		return comeFrom;
	}

	public int getCounterId()
	{
		return counterId;
	}

	/**
	 * Only the four-value constructor (a counter's slot) sets a counter id.
	 */
	public boolean isGenByCounter()
	{
		return counterId != 0;
	}

	public boolean isAlreadyExchanged()
	{
		return alreadyExchanged;
	}

	public void setAlreadyExchanged(boolean alreadyExchanged)
	{
		this.alreadyExchanged = alreadyExchanged;
	}

	/**
	 * The reward is taken from the exchange's config; an exchange id the config lacks sends none.
	 */
	public CommonProtocols.ZentiaExchange toProtoBuf(ZentiaConfig zentiaCfg)
	{
		CommonProtocols.ZentiaExchange.Builder builder = CommonProtocols.ZentiaExchange.newBuilder();
		builder.setExchangeId(exchangeId);
		builder.setIndex(index);
		builder.setAlreadyExchanged(alreadyExchanged);
		ZentiaConfig.ZentiaExchange exchangeCfg = zentiaCfg.GetZentiaExchangeByExchangeId(exchangeId);
		if (exchangeCfg != null)
		{
			Reward reward = new Reward();
			reward.fromClientServerCommon(exchangeCfg.get_Reward());
			builder.setReward(reward.toProtobuf());
		}
		return builder.build();
	}

	public DBProtocolsForServer.ZentiaExchangeInfoDB toDBProtoBuf()
	{
		DBProtocolsForServer.ZentiaExchangeInfoDB.Builder builder = DBProtocolsForServer.ZentiaExchangeInfoDB.newBuilder();
		builder.setExchangeId(exchangeId);
		builder.setIndex(index);
		builder.setComeFrom(comeFrom);
		builder.setCounterId(counterId);
		builder.setAlreadyExchanged(alreadyExchanged);
		return builder.build();
	}

	public static ZentiaExchange fromDBProtoBuf(DBProtocolsForServer.ZentiaExchangeInfoDB proto)
	{
		ZentiaExchange zentiaExchange = new ZentiaExchange(proto.getExchangeId(), proto.getIndex(), proto.getComeFrom(), proto.getCounterId());
		zentiaExchange.setAlreadyExchanged(proto.getAlreadyExchanged());
		return zentiaExchange;
	}
}
