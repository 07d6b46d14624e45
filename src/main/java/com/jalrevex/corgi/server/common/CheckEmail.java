/*
 * matches needs the whole string to fit, and null fails.
 */
package com.jalrevex.corgi.server.common;

public class CheckEmail
{
	// 手机号: 11位数字
	public static boolean checkPhoneNum(String phoneNum)
	{
		return phoneNum != null && phoneNum.matches("[0-9]{11}");
	}
}
