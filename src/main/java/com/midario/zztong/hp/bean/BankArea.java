/*
 * Serializable area record with an int id and a name, built from a Lua table whose entries are
 * strings.
 */
package com.midario.zztong.hp.bean;

import java.io.Serializable;

import se.krka.kahlua.vm.LuaTable;

public class BankArea implements Serializable{
    private static final long serialVersionUID = -1122576365916220535L;
    public static final int INVALID_BANKAREA_ID = -1;
	private int mBankAreaId = INVALID_BANKAREA_ID;
	private String mBankAreaName = null;
	public int getBankAreaId() {
        return mBankAreaId;
    }
    public void setBankAreaId(int bankAreaId) {
        this.mBankAreaId = bankAreaId;
    }
    public String getBankAreaName() {
        return mBankAreaName;
    }
    public void setBankAreaName(String bankAreaName) {
        this.mBankAreaName = bankAreaName;
    }
    public static BankArea generateBank(LuaTable data) {
        BankArea bankArea = new BankArea();
        try {
            bankArea.setBankAreaName((String)data.rawget("areaName"));
            // The id string must be decimal, so "12" gives 12. A null or non-numeric id, or a
            // non-string entry, makes the factory return null without logging.
            bankArea.setBankAreaId(Integer.parseInt((String)data.rawget("areaId")));
        } catch (Exception e) {
            bankArea = null;
        }
        return bankArea;
    }
}
