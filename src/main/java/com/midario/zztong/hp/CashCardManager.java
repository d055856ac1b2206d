/*
 * Shows the merchant's settlement bank card and lets the user open ModifyCashCard to change it.
 * Every onResume posts zztGetMerchantInfo.do. netResponse parses the reply's respData into a
 * LuaTable, stores the bank code, card number and optional province, area and sub-branch fields,
 * and fills the views. onClick reads those stored fields, so the modify button only opens the
 * editor after a successful response has set mBankCode. A failed response that carries no
 * errMessage closes the screen.
 */
package com.midario.zztong.hp;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.midario.framework.ClientEngine;
import com.midario.framework.LuaTableUtil;
import com.midario.framework.SecureManager;
import com.midario.framework.utils.CommonUtils;
import com.midario.vendor99.R;
import com.midario.zztong.hp.utils.AccountUtils;
import com.midario.zztong.hp.utils.BankUtils;

import java.util.Hashtable;

import se.krka.kahlua.vm.LuaTable;

/**
 * 商户资金结算-设置商户-现金卡管理
 * @see ModifyCashCard
 */
public class CashCardManager extends ZZTong {

	/**
	 * 修改提现卡
	 */
	private Button modify_card;

	/**
	 * 银行名称
	 */
	private TextView bank_name;

	/**
	 * 银行所的地区
	 */
	private TextView bank_address;

	/**
	 * 结算账户户名
	 */
	private TextView cardholder_name;

	/**
	 * 结算银行簿号
	 */
	private TextView cardNotv;

	/**
	 * 银行标识
	 */
	private ImageView bank_type_logo;

	/**
	 * 银行编号
	 */
	private String mBankCode;

	/**
	 * 结算银行卡号
	 */
	private String cardNum;

	private String mBankProvinceId;
	private String mBankProvinceName;
	private String mBankAreaId;
	private String mBankAreaName;
	private String mSubBankCode;
	private String mSubBankName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.cashcardmanager);
		super.onCreate(savedInstanceState);

		((TextView) findViewById(R.id.title)).setText(getString(R.string.Receivables_management));

		bank_name = (TextView) findViewById(R.id.bank_name);
		cardholder_name = (TextView) findViewById(R.id.cardholder_name);
		cardNotv = (TextView) findViewById(R.id.cardNotv);
		bank_address = (TextView) findViewById(R.id.bank_address);
		bank_type_logo = (ImageView) findViewById(R.id.bank_type_logo);
		modify_card = (Button) findViewById(R.id.modify_cardbt);
		modify_card.setOnClickListener(this);

		// Only an account whose status is SUCCESS may change its card, so for any other status the
		// button is removed from the layout.
		if (AccountUtils.getAccountStatus() != AccountUtils.AccountStatus.SUCCESS) {
			modify_card.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The info is fetched on every resume, not once in onCreate, so the card details are
		// reloaded whenever the user comes back to this screen, for example after returning from
		// ModifyCashCard.
		getMerchantInfo();
	}

	private void getMerchantInfo() {
		Hashtable<String, String> params = new Hashtable<String, String>();
		// The account name goes through des with mode 1 before sending. newBankFlag is an
		// inherited field.
		params.put("account", SecureManager.getInstance().des(AccountUtils.getAccountName(), 1, null));
		params.put("channel", ClientEngine.CHANNEL);
		params.put("newBankFlag", newBankFlag);
		doPost(this, "zztGetMerchantInfo.do", params);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.modify_cardbt:
			// mBankCode stays null until a successful netResponse has run. A null, empty or
			// whitespace-only code shows a tip instead of opening the editor.
			if (mBankCode == null || mBankCode.trim().length() == 0) {
				showAlertDialog(this, getString(R.string.tip), getString(R.string.update_Bank_message),
						true, null);
				return;
			}
			Intent intent = new Intent(this, ModifyCashCard.class);
			intent.putExtra("bankCode", mBankCode);
			intent.putExtra("name", cardholder_name.getText());
			intent.putExtra("bankName", bank_name.getText());
			intent.putExtra("cardNum", cardNum);
			// The optional location extras are added only in complete pairs. If only the id or
			// only the name is present, neither is sent.
			if (!TextUtils.isEmpty(mBankProvinceId) && !TextUtils.isEmpty(mBankProvinceName)) {
				intent.putExtra("provinceId", mBankProvinceId);
				intent.putExtra("provinceName", mBankProvinceName);
			}
			if (!TextUtils.isEmpty(mBankAreaId) && !TextUtils.isEmpty(mBankAreaName)) {
				intent.putExtra("areaId", mBankAreaId);
				intent.putExtra("areaName", mBankAreaName);
			}
			if (!TextUtils.isEmpty(mSubBankCode) && !TextUtils.isEmpty(mSubBankName)) {
				// The sub-branch name is taken from the label, which netResponse set to the
				// transformed mSubBankName.
				intent.putExtra("subBankName", bank_address.getText());
				intent.putExtra("subBankCode", mSubBankCode);
			}
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected boolean isShownTabs() {
		return false;
	}

	@Override
	public boolean netResponse(String action, Hashtable<String, Object> resp, boolean showAlert) {
		// A false return from super means success. Only then is respData parsed as the merchant
		// record.
		boolean error = super.netResponse(action, resp, showAlert);
		// 过滤
		if (!error) {
			byte[] data = (byte[]) resp.get("respData");
			LuaTable luaTable = LuaTableUtil.stringToLuaTable(data);
			String bankName = (String) luaTable.rawget("bankName");
			mSubBankName = (String) luaTable.rawget("subBranchName");
			cardNum = (String) luaTable.rawget("cardNum");
			String name = (String) luaTable.rawget("name");
			mBankProvinceId = (String)luaTable.rawget("provinceId");
			mBankProvinceName = (String)luaTable.rawget("provinceName");
			// Province and area names go through des mode 0 only when they are non-empty. Their
			// ids are kept exactly as received.
			if (!TextUtils.isEmpty(mBankProvinceName)) {
				mBankProvinceName = SecureManager.getInstance().des(mBankProvinceName, 0, null);
			}
			mBankAreaId = (String)luaTable.rawget("areaId");
			mBankAreaName = (String)luaTable.rawget("areaName");
			if (!TextUtils.isEmpty(mBankAreaName)) {
				mBankAreaName = SecureManager.getInstance().des(mBankAreaName, 0, null);
			}
			mBankCode = (String) luaTable.rawget("bankCode");
			mSubBankCode = (String) luaTable.rawget("subBankCode");
			// The holder name, card number and bank name are transformed unconditionally, unlike
			// the optional fields above.
			name = SecureManager.getInstance().des(name, 0, null);
			cardNum = SecureManager.getInstance().des(cardNum, 0, null);
			// Without a sub-branch name, bank_address keeps whatever text it already had.
			if (!TextUtils.isEmpty(mSubBankName)) {
				mSubBankName = SecureManager.getInstance().des(mSubBankName, 0, null);
				bank_address.setText(mSubBankName);
			}
			bankName = SecureManager.getInstance().des(bankName, 0, null);

			cardholder_name.setText(name);
			bank_name.setText(bankName);
			// The card number is only formatted for display. The unformatted value in cardNum is
			// what onClick passes on.
			cardNotv.setText(CommonUtils.formattingCard(cardNum));
			bank_type_logo.setImageResource(BankUtils.getBankIcon(bankName));
		} else {
			byte[] data = (byte[]) resp.get("respData");
			if (data != null) {
				// On error, a non-empty errMessage returns without closing the screen, leaving it
				// open. Missing data, an unparseable table or an empty message all fall through to
				// finish().
				LuaTable luaTable = LuaTableUtil.stringToLuaTable(data, isDataCompiled);
				if (luaTable != null) {
					String em = (String) luaTable.rawget("errMessage");
					if (!TextUtils.isEmpty(em)) {
						return error;
					}
				}
			}
			finish();
		}
		return error;
	}

}
