/*
 * Lets the host supply the count that MsgCollection reports as a FIVEMINPERSON message.
 */
package com.jalrevex.datatrans.logic;

public interface ICallBackFiveMinPersons {
	/**
	 * 获取5分钟内进入的最高人数
	 * @return
	 */
	public int getFiveMinPersons();
}
