/*
 * Keys for picture upload requests: check flag, picture type and picture data. For each picture
 * kind there is also a key for the returned picture and a key for its status.
 */
package com.midario.zztong.hp.protocol;

public class UploadProtocolConstant extends BaseProtocolKey {
	public static final String KEY_CHECK = "picCheck";
	public static final String KEY_PICTYPE = "picType";
	public static final String KEY_PIC = "pic";
	
	//上传成功回调key
	public static final String KEY_FRONTCCPIC = "frontCCPic";
	public static final String KEY_FRONTCCPICSTATUS = "frontCCPicStatus";
	
	public static final String KEY_BACKCCPIC = "backCCPic";
	public static final String KEY_BACKCCPICSTATUS = "backCCPicStatus";
	
	public static final String KEY_HOLDPIC = "holdPic";
	public static final String KEY_HOLDPICSTATUS = "holdPicStatus";
	
	public static final String KEY_COMPANYPIC = "companyPic";
	public static final String KEY_COMPANYPICSTATUS = "companyPicStatus";
	
	public static final String KEY_BLICENSEPIC = "BLicensePic";
	public static final String KEY_BLICENSEPICSTATUS = "BLicensePicStatus";
	
	/**
	 * Five picture kinds, as many as the picture and status key pairs above.
	 */
	public enum TYPE {
		FRONT, BACK, INHAND,SHOPPIC,BUS_LIC
	}
}
