/*
 * Picks a random digit for a number position, with each candidate weighted by the config's
 * NumberWeights list for that position type. turnNumberCreator copies the list into parallel
 * number and weight arrays, and turnNumber draws from them.
 */
package com.jalrevex.corgi.server.gameserver.sevenelevengifts.data;

import ClientServerCommon.SevenElevenGiftConfig;

import java.util.Random;

import system.Collections.Generic.List_1;

public class TurnNumberCreator
{
	/**
	 * 随机生成数字类型
	 * @param giftConfig
	 * @param position
	 * @return 随机出来的数字
	 */
	public static int turnNumberCreator(SevenElevenGiftConfig giftConfig, int position)
	{
		List_1 numberWeights = giftConfig.GetnumberPositionByType(position).get_NumberWeights();
		int[] numbers = new int[numberWeights.get_Count()];
		int[] weights = new int[numberWeights.get_Count()];

		for(int i = 0; i < numberWeights.get_Count(); i++)
		{
			SevenElevenGiftConfig.NumberWeight numberWeight = (SevenElevenGiftConfig.NumberWeight) numberWeights.get_Item(i);
			numbers[i] = numberWeight.get_Number();
			weights[i] = numberWeight.get_Weight();
			
		}
		
		int number = turnNumber(numbers, weights);
		
		return number;
	}

	private static int turnNumber(int[] a, int[] weight)
	{  
	    // 求出一共有多少权重  
	    int total = 0;  
	    for (int i = 0; i < weight.length; i++)  
	    {
	        total += weight[i];  
	    }
	    // 生成随机数  
	    Random random = new Random();  
	    // key runs from 1 to total; a zero total makes nextInt throw IllegalArgumentException.
	    int key = random.nextInt(total) + 1;  
	    // 开始验证权重比例  
	    for (int i = 0; i < weight.length; i++)  
	    {  
	        // Example: weights 3 and 1 give a total of 4. Keys 1 to 3 return a[0], while key 4
	        // drops to 1 after 3 is subtracted and returns a[1].
	        if (key <= weight[i])  
	        {  
	            return a[i];  
	        } 
	        key -= weight[i];  
	    }  
	    // 不应该运行到这里,如果有逻辑错误  
	    return 0;  
	}
}
