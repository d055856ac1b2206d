package com.midario.zztong.hp.config;

/**
 * UnionPay settings: the gateway that ZZTConfig's environment picks.
 */
public class UPConfig {
	public static String UPHost = ZZTConfig.ENV.UPHOST;
}
