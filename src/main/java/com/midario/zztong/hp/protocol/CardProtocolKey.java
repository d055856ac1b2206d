/*
 * Adds card field keys to the base keys: track2, factor, cardNo, pin and csn.
 */
package com.midario.zztong.hp.protocol;

public class CardProtocolKey extends BaseProtocolKey {
	public static final String TRACK2_KEY = "track2";
	public static final String FACTOR_KEY = "factor";
	public static final String OUT_CARD_KEY = "cardNo";
	public static final String PWD_KEY = "pin";
	public static final String CSN_KEY = "csn";
}
