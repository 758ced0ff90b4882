/*
 * Hands out six-digit random numbers drawn from one shared Random.
 */
package com.quaravex.mobileclient;

import java.util.Random;

/**
 * 生成加入团团圈时默认昵称所用的随机数字
 */
public class RandomNumberGenerator {

	private static final Random random = new Random();

	/** 返回一个六位随机数（100000～999999） */
	public static int generateNumber() {
		return 100000 + random.nextInt(900000);
	}
}
