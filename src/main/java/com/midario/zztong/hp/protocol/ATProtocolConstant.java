/*
 * Adds an amount key to the card request keys from CardProtocolKey.
 */
package com.midario.zztong.hp.protocol;

public class ATProtocolConstant extends CardProtocolKey {
	public static final String AMOUNT_KEY = "amount";
}
