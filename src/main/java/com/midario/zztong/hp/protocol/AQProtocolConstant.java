/*
 * Keys for fields read from a card query response: card number, bank name, bank type and balance.
 */
package com.midario.zztong.hp.protocol;

public class AQProtocolConstant extends CardProtocolKey {
	public static final String OUT_CARD_NO = OUT_CARD_KEY;
	public static final String OUT_BANKNAME = "bankName";
	public static final String OUT_BANKTYPE = "bankType";
	public static final String OUT_BALANCE = "balance";

}
