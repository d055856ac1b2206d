/*
 * Serializable province record with an int id and a name, built from a Lua table by generateBank,
 * which returns null when the table cannot be read.
 */
package com.midario.zztong.hp.bean;

import com.midario.framework.HPLog;

import java.io.Serializable;

import se.krka.kahlua.vm.LuaTable;

public class BankProvince implements Serializable{
    private static final long serialVersionUID = -1122576365916220535L;
    public static final int INVALID_BANKPROVINCE_ID = -1;
	private int mBankProvinceId = INVALID_BANKPROVINCE_ID;
	private String mBankProvinceName = null;
	public int getBankProvinceId() {
        return mBankProvinceId;
    }
    public void setBankProvinceId(int bankProvinceId) {
        this.mBankProvinceId = bankProvinceId;
    }
    public String getBankProvinceName() {
        return mBankProvinceName;
    }
    public void setBankProvinceName(String bankProvinceName) {
        this.mBankProvinceName = bankProvinceName;
    }
    public static BankProvince generateBank(LuaTable data) {
        BankProvince bankProvince = new BankProvince();
        try {
            bankProvince.setBankProvinceName((String)data.rawget("provinceName"));
            // The provinceId entry must be a decimal string. A missing, non-numeric or non-string
            // value is logged and yields null, even though the name was already set.
            bankProvince.setBankProvinceId(Integer.parseInt((String)data.rawget("provinceId")));
        } catch (Exception e) {
            HPLog.e("BankProvince", "", e);
            bankProvince = null;
        }
        return bankProvince;
    }
}
