/*
 * Request keys shared by every protocol key class here, such as action, phone, app code, channel,
 * location and password fields. It also holds the two allowed values for the app code field.
 */
package com.midario.zztong.hp.protocol;

public class BaseProtocolKey {
	public static final String KEY_ACTION = "action";
	public static final String PHONE = "phone";
	public static final String KEY_APPCODE = "appCode";
	public static final String NEWBANKFLAG = "newBankFlag";
	public static final String CHANNEL = "channel";
	public static final String KEY_ADDRESS = "address";
	public static final String KEY_LOCATION = "location";
	public static final String KEY_OLDPWD = "oldPwd";
	public static final String KEY_NEWPWD = "newPwd";
	public static final String KEY_LATITUDE = "latitude";
	public static final String KEY_LONGTITUDE = "longtitude";
	public static final String ACCOUNT = "account";
	/**
	 * Values for the appCode field: "1" for transfer and "3" for super transfer.
	 */
	public static final String APPCODE_TRANSFER  ="1";
	public static final String APPCODE_SUPER_TRANSFER  ="3";

}
