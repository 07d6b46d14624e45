/*
 * Bundles costs, a reward, a not-enough-cost notice and two view rewards, and converts them to and
 * from the CommonProtocols protobuf message. Every field starts null, and null means absent, so
 * toProtobuf skips null fields. fromProtoBuf, copy and the merge methods fill or extend this
 * object in place and return it for chaining.
 */
package com.jalrevex.gamedata.player.costandreward;

import com.jalrevex.corgi.protocol.CommonProtocols;

import java.util.ArrayList;

public class CostAndRewardAndSync
{

	/** 消耗
	 */
	private ArrayList<Cost> 	costs;

	/** 物品奖励
	 */
	private Reward 				reward;
	
	/** 物品不足时的提醒
	 */
	private Cost 				notEnoughCost;
	
	/**
	 * There is no getter; this and viewRandomReward leave the object only through toProtobuf, copy
	 * or merge.
	 */
	private Reward				viewFixReward;
	
	private Reward				viewRandomReward;
	
	

	public CostAndRewardAndSync()
	{
		costs			= null;
		reward 			= null;
		notEnoughCost	= null;
		viewFixReward	= null;
		viewRandomReward= null;
	}

	public ArrayList<Cost> getCosts()
	{
		return costs;
	}

	public void setCosts(ArrayList<Cost> costs)
	{
		this.costs = costs;
	}

	public Cost getNotEnoughCost()
	{
		return notEnoughCost;
	}

	public void setNotEnoughCost(Cost notEnoughCost)
	{
		this.notEnoughCost = notEnoughCost;
	}
	
	public void setViewFixReward(Reward viewFixReward)
	{
		this.viewFixReward = viewFixReward;
	}

	public void setViewRandomReward(Reward viewRandomReward)
	{
		this.viewRandomReward = viewRandomReward;
	}

	public CommonProtocols.CostAndRewardAndSync toProtobuf()
	{
		CommonProtocols.CostAndRewardAndSync.Builder builder	= CommonProtocols.CostAndRewardAndSync.newBuilder();

		if (null != costs) {
			for(Cost cost : costs)
			{
				builder.addCosts(cost.toProtobuf());
			}
		}
		if (null != reward) {
			builder.setReward(reward.toProtobuf());
		}
		if (null != notEnoughCost) {
			builder.setNotEnoughCost(notEnoughCost.toProtobuf());
		}
		if(viewFixReward != null)
			builder.setViewFixReward(viewFixReward.toProtobuf());
		if(viewRandomReward != null)
			builder.setViewRandomreward(viewRandomReward.toProtobuf());
		
		return builder.build();
	}

	
	/** 从协议初始化
	 * @param proto
	 * @return
	 */
	public CostAndRewardAndSync fromProtoBuf(CommonProtocols.CostAndRewardAndSync proto)
	{
		// Generated protobuf getters return an empty list or a default message when a field is
		// unset, so these branches run even for missing fields.
		if (null != proto.getCostsList()) {
			costs	= new ArrayList<Cost>();
			for (CommonProtocols.Cost oneCost : proto.getCostsList()) {
				Cost cost	= new Cost();
				costs.add(cost.fromProtobuf(oneCost));
			}
		}
		if (null != proto.getReward()) {
			reward = new Reward();
			reward.fromProtobuf(proto.getReward());
		}
		if(null != proto.getNotEnoughCost())
		{
			notEnoughCost = new Cost();
			notEnoughCost.fromProtobuf(proto.getNotEnoughCost());
			// This is why an empty notice (id 0, count 0, null guid) is turned back into null, so
			// it is treated as absent.
			if(null != notEnoughCost && notEnoughCost.getId() == 0 && notEnoughCost.getCount() == 0 && null == getNotEnoughCost().getGuid())
				notEnoughCost = null;
		}
		if (null != proto.getViewFixReward()) {
			viewFixReward = new Reward();
			viewFixReward.fromProtobuf(proto.getViewFixReward());
		}
		if (null != proto.getViewRandomreward()) {
			viewRandomReward = new Reward();
			viewRandomReward.fromProtobuf(proto.getViewRandomreward());
		}

		return this;
	}

	
	/** 复制
	 * @param costAndRewardAndSync
	 * @return
	 */
	public CostAndRewardAndSync copy(CostAndRewardAndSync costAndRewardAndSync)
	{
		// Builds new Cost and Reward objects rather than sharing the source's; fields that are
		// null in the source keep this object's current values.
		if (null != costAndRewardAndSync.costs) {
			costs	= new ArrayList<Cost>();
			for (Cost cost : costAndRewardAndSync.costs) {
				Cost _temp = new Cost();
				_temp.copy(cost);
				costs.add(_temp);
			}
		}
		if (null != costAndRewardAndSync.reward) {
			reward = new Reward();
			reward.copy(costAndRewardAndSync.reward);
		}
		if(null != costAndRewardAndSync.getNotEnoughCost())
		{
			notEnoughCost = new Cost();
			notEnoughCost.copy(costAndRewardAndSync.getNotEnoughCost());
		}
		if (null != costAndRewardAndSync.viewFixReward) {
			viewFixReward = new Reward();
			viewFixReward.copy(costAndRewardAndSync.viewFixReward);
		}
		if (null != costAndRewardAndSync.viewRandomReward) {
			viewRandomReward = new Reward();
			viewRandomReward.copy(costAndRewardAndSync.viewRandomReward);
		}
		
		return this;
	}

	
	/** 合并任务信息 
	 * @param _temp
	 * @return
	 */
	public CostAndRewardAndSync megerCostAndRewardAndSync(CostAndRewardAndSync _temp)
	{
		CostAndRewardAndSync result	= new CostAndRewardAndSync();
		result.copy(_temp);

		// Merges _temp's reward, costs and view rewards into this object, creating empty
		// containers first; notEnoughCost is not merged.
		if(null != _temp.reward)
		{
			if (null == reward) {
				reward = new Reward();
			}
			reward.megerReward(_temp.reward);
		}
		
		if (null != _temp.costs) {
			if (null == costs) {
				costs	= new ArrayList<Cost>();
			}
			// How matching costs are combined is left to Cost.mergeCost.
			Cost.mergeCost(costs, _temp.costs);
		}

		if (null != _temp.viewFixReward)
		{
			if (null == viewFixReward) {
				viewFixReward = new Reward();
			}
			viewFixReward.megerReward(_temp.viewFixReward);
		}
		if (null != _temp.viewRandomReward)
		{
			if (null == viewRandomReward) {
				viewRandomReward = new Reward();
			}
			viewRandomReward.megerReward(_temp.viewRandomReward);
		}
		
		return this;
	}

	
	/** 透传函数，合并两套任务信息中的奖励消息
	 * @param _reward
	 */
	public void mergeReward( Reward _reward )
	{
		if (null != _reward) {
			if (null == reward) {
				reward = new Reward();
			}
			reward.megerReward(_reward);
		}

		// After this call reward is never null, even when _reward is null.
		if(null == reward)
			reward = new Reward();
	}
	
	
	/** 只供读取奖励消息
	 * @return
	 */
	public Reward getRewardForRead()
	{
		// Returns the field itself, so changes to the result change this object.
		return this.reward;
	}
	
	public void setRewardForWrite(Reward _reward)
	{
		reward = _reward;
	}
}
