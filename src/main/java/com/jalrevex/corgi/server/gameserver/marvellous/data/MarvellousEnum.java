/*
 * Three progress states of a marvellous run, from needing a reload to a finished step.
 */
package com.jalrevex.corgi.server.gameserver.marvellous.data;

public enum MarvellousEnum
{
	// 需要重新获取存档
	NEED_REFRESH,

	// 剧本中
	IN_MARVELLOUS_ONE_STEP_NOT_FINISH,

	// 剧本步骤完成，可挑战下一步
	IN_MARVELLOUS_ONE_STEP_FINISH,

}
