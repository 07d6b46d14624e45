/*
 * Defines two enums, one of data categories and one of event categories, where each constant
 * overrides the abstract getName with a fixed lowercase key. Keys need not match constant names,
 * and they repeat across the enums: ACCOUNT and ACCOUNT_EVENTTYPE both return "account", and
 * RECHARGE and RECHARGE_CHARGEREQ both return "recharge", so a key alone does not show which enum
 * it came from.
 */
package com.jalrevex.commondata;

/**   
 * @Description: 基础数据
 */
public class BaseData
{
	/**
	 * 数据类型
	 *
	 */
	public enum DataType
	{
		ACCOUNT					//账户信息
		{
			public String getName() { return "account"; }
		},
		
		CONSUM					//消耗性道具
		{
			public String getName() { return "consum"; }
		},
		
		RECHARGE				//充值性道具
		{
			public String getName() { return "recharge"; }
		},
		
		VIRTUALCURRENCY				//虚拟货币
		{
			public String getName() { return "virtualcurrency"; }
		},
		
		CONFIG					//配置数据
		{
			public String getName() { return "config"; }
		},
		
		CONFIGDATA					//配置数据
		{
			public String getName() { return "configdata"; }
		},
		
		/**
		 * The key is "fiveminstatistics", not the constant name, so anything matching on getName
		 * must use that string.
		 */
		FIVEMINPERSON					//在线人数
		{
			public String getName() { return "fiveminstatistics"; }
		};
		
		/**
		 * Every constant supplies its own body; a new constant without one will not compile.
		 */
		public abstract String getName();
	}
	
	/**
	 * 事件类型
	 *
	 */
	public enum EventType
	{
		
		ACCOUNT_EVENTTYPE							//账户事件类型
		{
			public String getName() { return "account"; }
		},
		
		VIRTUALCURRENCY_REWARD_EVENTTYPE						//虚拟货币——获得
		{
			public String getName() { return "virtualreward"; }
		},
		
		VIRTUALCURRENCY_USED_EVENTTYPE							//虚拟货币——消耗
		{
			public String getName() { return "virtualused"; }
		},
		
		CONSUM_USED										//消耗性道具——使用
		{
			public String getName() { return "used"; }
		},
		
		CONSUM_PURCHASE										//消耗性道具——购买
		{
			public String getName() { return "purchase"; }
		},
		
		CONSUM_CREAT										//消耗性道具——生成
		{
			public String getName() { return "create"; }
		},
		
		RECHARGE_CHARGEREQ										//充值性道具——充值
		{
			public String getName() { return "recharge"; }
		},
		
		RECHARGE_RESULT										//充值性道具——结果
		{
			public String getName() { return "rechargeresult"; }
		};
		
		public abstract String getName();
	}   
}
