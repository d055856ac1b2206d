/*
 * Keys for bank card requests, built on the base keys. They cover the holder and card number, bank
 * and branch codes and names, province and area, and store details. The type field picks the
 * request kind, and TYPE_CHECK and TYPE_UPLOAD are its two values.
 */
package com.midario.zztong.hp.protocol;

public class UCProtocolKey extends BaseProtocolKey {
	public static final String KEY_TYPE = "type";
	public static final String KEY_IMAGE_TYPE = "imageType";
	public static final String KEY_BANKNAME = "bankName";
	public static final String KEY_NAME = "name";
	public static final String KEY_CKNO = "ckNo";
	public static final String KEY_CARDNUM = "cardNum";
	public static final String KEY_PROVINCENAME = "provinceName";
	public static final String KEY_AREANAME = "areaName";
	public static final String KEY_BANKCODE = "bankCode";
	public static final String KEY_SUBBANKCODE = "subBankCode";
	public static final String KEY_SUBBANKNAME = "subBankName";
	public static final String KEY_CERTNO= "certNo";	
	
	//for store information
	public static final String KEY_AREAID = "areaId";
	/**
	 * Each area, province and branch value has a flag key beside its id or name.
	 */
	public static final String KEY_AREAFLAG= "areaFlag";
	public static final String KEY_PROVIVCEID = "provinceId";
	public static final String KEY_PROVIVCEFLAG= "provinceFlag";
	public static final String KEY_SHOPNAME = "shopName";
	public static final String KEY_SUBBANKFLAG= "subBankFlag";
	
	
	//type 	: 0:判断卡是否重复 1: 保存银行卡;
	public static final String TYPE_CHECK = "0";
	public static final String TYPE_UPLOAD = "1";
	
}
