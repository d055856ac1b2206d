package com.midario.zztong.hp.bean;

import java.io.Serializable;

/**
 * One payment or transfer, handed between screens as the Intent extra "bill". Amounts and fees
 * are in cents; total is as the payments list gives it (yuan).
 */
public class Bill implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum APPCODE {
		TRANS
	}

	private APPCODE appcode;
	private int status;
	private long amount;
	private long fee;
	private double total;
	private String transSN;
	private String transTime;
	private String transStatus;
	private String cardNoIn;
	private String cardNoOut;
	private String merchantCode;
	private String terminalNo;
	private String shopName;
	private String issId;
	private String specialNumber;
	private String cardOrg;
	private String detailUrl;

	public APPCODE getAppcode() {
		return appcode;
	}

	public void setAppcode(APPCODE appcode) {
		this.appcode = appcode;
	}

	/** 1 succeeded, 0 failed */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getAmount() {
		return amount;
	}

	public void setAmount(long amount) {
		this.amount = amount;
	}

	public long getFee() {
		return fee;
	}

	public double getTotal() {
		return total;
	}

	public void setTotal(double total) {
		this.total = total;
	}

	public String getTransSN() {
		return transSN;
	}

	public void setTransSN(String transSN) {
		this.transSN = transSN;
	}

	/** yyyyMMddHHmmss */
	public String getTransTime() {
		return transTime;
	}

	public void setTransTime(String transTime) {
		this.transTime = transTime;
	}

	public String getTransStatus() {
		return transStatus;
	}

	public String getCardNoIn() {
		return cardNoIn;
	}

	public String getCardNoOut() {
		return cardNoOut;
	}

	public void setCardNoOut(String cardNoOut) {
		this.cardNoOut = cardNoOut;
	}

	public String getMerchantCode() {
		return merchantCode;
	}

	public void setMerchantCode(String merchantCode) {
		this.merchantCode = merchantCode;
	}

	public String getTerminalNo() {
		return terminalNo;
	}

	public void setTerminalNo(String terminalNo) {
		this.terminalNo = terminalNo;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getIssId() {
		return issId;
	}

	public String getSpecialNumber() {
		return specialNumber;
	}

	public String getCardOrg() {
		return cardOrg;
	}

	public String getDetailUrl() {
		return detailUrl;
	}
}
