/*
 * Holds two payment status codes and a mutable conversion ratio.
 */
package com.veltania.sdk.util;

public class Variable {

	public static final int YWPAYSTATUS = 703;
	public static final int YWPAYERROR = 704;

	// 钱兑换域玩币的比例
	public static int menoyToyuwan = 1;
}
