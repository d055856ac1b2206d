/*
 * Keeps one in-memory account record shared across the process, checks account and password
 * strings, and persists the last account name through the client engine's stored data. saveAccount
 * creates or overwrites the record; the other setters and getters act only once it exists, and
 * ClearAccount drops it so later reads return null. The getters and setters are synchronized on
 * the class.
 */
package com.midario.zztong.hp.utils;

import android.text.TextUtils;

import com.midario.framework.ClientEngine;
import com.midario.framework.utils.CommonUtils;

public class AccountUtils {
	/**
	 * Inclusive length bounds used by isAccountLegal: a 6-character value can pass, while a
	 * 21-character one always fails.
	 */
	public final static int MAXLEN = 20;
	public final static int MINLEN = 6;

	public enum AccountStatus {
		SUCCESS, CHECKING, FAIL, NOUPLOAD
	}

	public static class Account {
		String account;
		String phone;
		String shopName;
		String merchantCode;
		AccountStatus status;
		String failDes;
	}

	/**
	 * One cached account shared by every caller; it stays null until saveAccount runs. Until then
	 * the getters return null and the setters do nothing.
	 */
	private static Account account = null;

	/**
	 * Creates the record on the first call and otherwise reuses it, so shopName and merchantCode
	 * from an earlier save survive; the other four fields are overwritten, nulls included.
	 */
	public synchronized static void saveAccount(String acc, String phone,
			AccountStatus status, String failDes) {
		if (account == null) {
			account = new Account();
		}
		account.account = acc;
		account.phone = phone;
		account.status = status;
		account.failDes = failDes;
	}

	public synchronized static String getShopName() {
		return account == null ? null : account.shopName;
	}

	public synchronized static void setShopName(String name) {
		// Blank names are ignored: a value of only spaces trims to length 0 and leaves the old
		// shop name in place.
		if (account != null && name != null && name.trim().length() > 0)
			account.shopName = name;
	}

	public synchronized static String getAccountName() {
		return account == null ? null : account.account;
	}

	public synchronized static void setAccountName(String name) {
		if (account != null && name != null && name.trim().length() > 0) {
			account.account = name;
		}
	}

	public synchronized static void setAccountPhone(String strPhone) {
		if (account != null && strPhone != null && strPhone.trim().length() > 0) {
			account.phone = strPhone;
		}
	}

	public synchronized static void setMerchantCode(String merCode) {
		// Unlike the name setters, this rejects only null or empty strings, so a whitespace-only
		// code is stored.
		if (account != null && !TextUtils.isEmpty(merCode)) {
			account.merchantCode = merCode;
		}
	}
	
	public synchronized static String getMerchantCode() {
		return account == null ? null : account.merchantCode;
	}

	public synchronized static void setAccountStatus(AccountStatus status) {
		if (account != null)
			account.status = status;
	}

	public synchronized static String getAccountPhone() {
		return account == null ? null : account.phone;
	}

	public synchronized static AccountStatus getAccountStatus() {
		return account == null ? null : account.status;
	}

	public synchronized static String getAccountFailDes() {
		return account == null ? null : account.failDes;
	}

	public synchronized static void setAccountFailDes(String failDes) {
		if (account != null)
			account.failDes = failDes;
	}

	public static AccountStatus convertStatus(String status) {
		AccountStatus as = null;
		// Maps the two-digit status code: "00" to SUCCESS, "01" to NOUPLOAD, "02" to CHECKING and
		// "03" to FAIL. Null or any other string gives null, because equals is called on the
		// literal and cannot throw.
		if ("00".equals(status)) {
			as = AccountStatus.SUCCESS;
		} else if ("01".equals(status)) {
			as = AccountStatus.NOUPLOAD;
		} else if ("02".equals(status)) {
			as = AccountStatus.CHECKING;
		} else if ("03".equals(status)) {
			as = AccountStatus.FAIL;
		}
		return as;
	}

	public static void ClearAccount() {
		if (null != account)
			account = null;
	}

	/**
	 * 账号合法性检查
	 * 
	 * @param account
	 * @return true表示合法
	 */
	public static boolean isAccountLegal(String account) {
		boolean result = CommonUtils.isNumAndChar(account);
		// The character check and a length from MINLEN to MAXLEN inclusive must both hold; a
		// 5-character value fails on length alone.
		return result && account.length() >= MINLEN
				&& account.length() <= MAXLEN;
	}

	/**
	 * 密码合法性检查
	 * 
	 * @param pwd
	 */
	public static boolean isPwdLegal(String pwd) {
		// Passwords follow the account rule exactly, so any value isAccountLegal accepts is a
		// legal password.
		return AccountUtils.isAccountLegal(pwd);
	}
	
	private static final String RMS_ACCOUNT_KEY = "rms_account";
	
	
	/**
	 * A null or empty name is not stored and returns false; otherwise it is saved under
	 * RMS_ACCOUNT_KEY and true is returned.
	 */
	public static boolean saveRMSAccountName(String account) {
		boolean ret = false;
		if (!TextUtils.isEmpty(account)) {
			ClientEngine.getInstance().saveRMSData(RMS_ACCOUNT_KEY, account);
			ret = true;
		}
		return ret;
	}
	
	public static String getRMSAccountName() {
		Object obj = ClientEngine.getInstance().getRMSData(RMS_ACCOUNT_KEY);
		if (obj != null) {
			// The stored value is cast to String, so anything else saved under this key throws
			// ClassCastException here.
			return (String)obj;
		}
		return null;
	}
	
	
}
