/*
 * Resolves a bank's display name to the drawable resource id of its logo, using a fixed table
 * filled once when the class loads. getBankIcon does an exact-key lookup and falls back to the
 * default icon.
 */
package com.midario.zztong.hp.utils;

import android.text.TextUtils;

import com.midario.vendor99.R;

import java.util.HashMap;

public class BankUtils {

	/**
	 * Keyed by exact display name; the shown code writes it only in the static block below.
	 */
	private static HashMap<String, Integer> mBanks;
	static{
		mBanks = new HashMap<String, Integer>();
		mBanks.put("农业银行", R.drawable.abc);
		mBanks.put("中国银行", R.drawable.bc);
		mBanks.put("北京银行", R.drawable.bob);
		mBanks.put("交通银行", R.drawable.boc);
		mBanks.put("宁波银行", R.drawable.bon);
		mBanks.put("上海银行", R.drawable.bos);
		mBanks.put("包商银行", R.drawable.bsb);
		mBanks.put("建设银行", R.drawable.ccb);
		mBanks.put("光大银行", R.drawable.ceb);
		mBanks.put("广发银行", R.drawable.cgb);
		mBanks.put("招商银行", R.drawable.cmb);
		mBanks.put("民生银行", R.drawable.cmbc);
		mBanks.put("邮政储蓄银行", R.drawable.cp);
		mBanks.put("东亚银行", R.drawable.dy);
		mBanks.put("农村信用合作社", R.drawable.gzls);
		mBanks.put("哈尔滨银行", R.drawable.hrb);
		mBanks.put("华夏银行", R.drawable.hx);
		mBanks.put("工商银行", R.drawable.icbc);
		mBanks.put("兴业银行", R.drawable.isb);
		mBanks.put("平安银行", R.drawable.pa);
		mBanks.put("深圳发展银行", R.drawable.sdb);
		mBanks.put("上海农商银行", R.drawable.shns);
		mBanks.put("浦发银行", R.drawable.spdb);
		mBanks.put("浙江泰融商业银行", R.drawable.zjtl);
		mBanks.put("中信银行", R.drawable.zx);
		mBanks.put("南京银行", R.drawable.njcb);
		// The placeholder name maps to the same default drawable that getBankIcon returns for
		// misses.
		mBanks.put("未知银行", R.drawable.bankdefault);
	}
	
	
	
	public static int getBankIcon(String bankName){
		// The default covers null, empty and unknown names alike. A name with extra spaces or
		// different wording misses the exact key and also gets the default.
		int id = R.drawable.bankdefault;
		if(!TextUtils.isEmpty(bankName)){
			Integer i = mBanks.get(bankName);
			if (i == null) {
				id = R.drawable.bankdefault;
			}else{
				id = i;
			}
		}
	            
		return id;
	}
}
