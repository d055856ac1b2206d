/*
 * Serializable bank record built from a Lua table. It is either a full bank with province, area
 * and sub-bank flags, or a sub-bank carrying only a code and a name. Both factories read string
 * entries with rawget and return null instead of throwing, so callers must check for null.
 */
package com.midario.zztong.hp.bean;

import com.midario.framework.HPLog;

import java.io.Serializable;

import se.krka.kahlua.vm.LuaTable;

public class Bank implements Serializable{
    private static final long serialVersionUID = -1122576365916220535L;
    /**
     * Default code for a Bank whose code was never set. A cast of null to String succeeds, so a
     * factory that reads a null code stores null rather than this value.
     */
    public static final String INVALID_BANK_CODE = "-1";
	private String mBankCode = INVALID_BANK_CODE;
	private String mBankName = null;
	private String mSubBankFlag = null;
	private String mProvinceFlag = null;
	private String mAreaFlag = null;

	public String getBankCode() {
		return mBankCode;
	}
	public void setBankCode(String bankCode) {
		this.mBankCode = bankCode;
	}
	public String getBankName() {
		return mBankName;
	}
	public void setBankName(String bankName) {
		this.mBankName = bankName;
	}

	public String getSubBankFlag() {
        return mSubBankFlag;
    }
    public void setSubBankFlag(String subBankFlag) {
        this.mSubBankFlag = subBankFlag;
    }
    public String getProvinceFlag() {
        return mProvinceFlag;
    }
    public void setProvinceFlag(String provinceFlag) {
        this.mProvinceFlag = provinceFlag;
    }
    public String getAreaFlag() {
        return mAreaFlag;
    }
    public void setAreaFlag(String areaFlag) {
        this.mAreaFlag = areaFlag;
    }
    public static Bank generateBank(LuaTable data) {
        Bank bank = new Bank();
        // A non-string entry fails the cast and a null table fails the first rawget; either one is
        // logged and turns the result into null.
        try {
            bank.setBankCode((String)data.rawget("bankCode"));
            bank.setBankName((String)data.rawget("bankName"));
            bank.setSubBankFlag((String)data.rawget("subBankFlag"));
            bank.setProvinceFlag((String)data.rawget("provinceFlag"));
            bank.setAreaFlag((String)data.rawget("areaFlag"));
        } catch (Exception e) {
            HPLog.e("appdev", "generateSubBank", e);
            bank = null;
        }
        return bank;
    }
    /**
     * Sub-bank keys fill the same code and name fields, and the three flags stay null.
     */
    public static Bank generateSubBank(LuaTable data) {
        Bank bank = new Bank();
        try {
            bank.setBankCode((String)data.rawget("subBankCode"));
            bank.setBankName((String)data.rawget("subBankName"));
        } catch (Exception e) {
            HPLog.e("appdev", "generateSubBank", e);
            bank = null;
        }
        return bank;
    }
}
