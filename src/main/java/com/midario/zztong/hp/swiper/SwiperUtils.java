package com.midario.zztong.hp.swiper;

import android.text.TextUtils;

import com.midario.framework.ClientEngine;

/**
 * Swiper state is kept as ClientEngine globals, shared by every caller in the process.
 */
public class SwiperUtils {

	private static final String CSN = "CSN";
	private static final String SwiperOn = "SwiperOn";
	
	private static final String SwiperStatus = "SwiperStatus";
	private static final String SwiperDes = "SwiperDescription";
	
	/**
	 * 
	 * @param csn
	 *            if new swiper, pass ""
	 **/
	public static void saveCsn(String csn) {
		// An empty csn also clears status and description, so isNeedGetSwiperStatus returns true
		// afterwards.
		if(TextUtils.isEmpty(csn)){
			setSwiperStatus("", "");
		}
		ClientEngine.getInstance().saveGlobal(CSN, csn);
	}

	/**
	 * 
	 * @return csn, could be "" or other value
	 * */
	public static String getCsn() {
		// The cast throws ClassCastException if anything other than a String is stored under CSN.
		return (String) ClientEngine.getInstance().getGlobal(CSN);
	}

	/**
	 * 
	 * @param on true is on
	 * */
	public static void setAudioPortStatus(boolean on) {
		ClientEngine.getInstance().saveGlobal(SwiperOn, on);
	}

	/**
	 * 
	 * @return true is audio port is plugined
	 * */
	public static boolean isAudioPortPlugined() {
		// Defaults to false when the port status was never set.
		return ((Boolean) ClientEngine.getInstance().getGlobal(SwiperOn, Boolean.valueOf(false))).booleanValue();
	}
	
	/**
	 * 
	 * @param status used by protocol
	 * @param des description of status
	 * */
	public static void setSwiperStatus(String status, String des) {
		ClientEngine.getInstance().saveGlobal(SwiperStatus, status);
		ClientEngine.getInstance().saveGlobal(SwiperDes, des); 
	}

	public static void setSwiperSuccess(){
		// "0" is the status isAccountSwiper checks for; the description is cleared.
		ClientEngine.getInstance().saveGlobal(SwiperStatus, "0");
		ClientEngine.getInstance().saveGlobal(SwiperDes, ""); 
	}
	
	/**
	 * is swiper saved in server and bind to current user.
	 * 
	 * @return true if swiper is saved 
	 * */
	public static boolean isSwiperOK() {
		String csn = (String) ClientEngine.getInstance().getGlobal(CSN);
		return !TextUtils.isEmpty(csn);
	}
	
	/**
	 * this method not check swipe csn. just user for check if
	 * need other operation.  
	 * */
	public static boolean isNeedGetSwiperStatus(){
		// An empty or unset status means it still has to be fetched.
		String ss = (String) ClientEngine.getInstance().getGlobal(SwiperStatus);
		return TextUtils.isEmpty(ss);
	}

	public static boolean canBind() {
		String ss = (String) ClientEngine.getInstance().getGlobal(SwiperStatus);
		// Only status "1" allows binding.
		return "1".equals(ss);
	}
	
	
	public static boolean isAccountSwiper() {
		String ss = (String) ClientEngine.getInstance().getGlobal(SwiperStatus);
		return "0".equals(ss);
	}
	/**
	 * pass isSwiperOK first
	 * */
	public static String getSwiperDes() {
			return (String) ClientEngine.getInstance().getGlobal(SwiperDes); 
	}
}
