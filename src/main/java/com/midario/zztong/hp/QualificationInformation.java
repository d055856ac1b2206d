/*
 * Fetches the account's qualification audit result from the server and shows it in one of three
 * panels. onStart calls Initialization, which posts "zztGetAuditInfo.do" with the DES-encrypted
 * account name; netResponse parses the reply into a LuaTable, decrypts the personal and bank
 * fields into member state, calls SettingState, and stores the status, audit text and shop name in
 * AccountUtils. Status 2 shows the in-review panel, 0 the approved details, and 3 the rejection
 * panel, whose tap runs sendComposeBseInfo to forward the stored fields for re-editing. Because
 * the request is sent from onStart, the screen refreshes each time it becomes visible.
 */
package com.midario.zztong.hp;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.midario.framework.ClientEngine;
import com.midario.framework.HPLog;
import com.midario.framework.LuaTableUtil;
import com.midario.framework.SecureManager;
import com.midario.framework.utils.CommonUtils;
import com.midario.vendor99.R;
import com.midario.zztong.hp.utils.AccountUtils;

import java.util.Hashtable;

import se.krka.kahlua.vm.LuaTable;

/**
 * <p>
 * 
 * 企业认证信息页面
 * 
 * </p>
 */
public class QualificationInformation extends ZZTong implements View.OnClickListener{

	/**
	 * The in-review panel; SettingState shows at most one of this panel, sv_Success and
	 * ll_CheckingFailure.
	 */
	private LinearLayout ll_Checking;
	private TextView tv_Checking;
	
	private ScrollView sv_Success;
	private TextView tv_SuccessDate;
	private TextView tb_user_name;// 用户名
	private TextView tb_certno;// 身份证
	private TextView tb_ckno;// 支票号
	private TextView tb_shop_name;// 店铺名

	private TextView tb_main_bank_name;// 开户行
	// 开户省
	private TextView open_province;
	// 开户市
	private TextView open_city;

	// 开户支行
	private TextView open_subBank;

	// 结算卡
	private TextView tb_sub_bank_name;// 结算卡银行名称
	private TextView tb_card_no;// 结算卡卡号
	
	private LinearLayout ll_CheckingFailure;
	private TextView tv_CheckingFailure;

	// 开户省标签
	private View mProvinceTable;

	// 开户地区标签
	private View mAreaTable;
	
	// 开户支行标签
	private View mSubBankTable;
	/**
	 * Divider lines shown together with the province, city and sub-bank rows.
	 */
	private ImageView open_province_line;
	private ImageView open_city_line;
	private ImageView open_subbank_line;
	
	private TextView title;

	// 状态
	private int status = -1;
	// 姓名
	private String name = null;
	// 身份证
	private String certNo = null;
	// 支票号
	private String ckNo = null;
	// 店铺
	private String shopName = null;
	// 银行
	private String bankName = null;

	// 开户省Id
	private String mProvinceId = null;

	// 开户地区Id
	private String mAreaId = null;

	// 开户省名称
	private String mProvinceName = null;

	// 开户地区名称
	private String mAreaName = null;

	// 卡号
	private String cardNum = null;
	// 开户支行
	private String bankOfDeposit = null;

	/**
	 * Picture URLs and their statuses are copied from the reply as received and used only to pass
	 * on in sendComposeBseInfo.
	 */
	private String frontCCPicStatus = null;
	private String frontCCPic = null;
	private String backCCPicStatus = null;
	private String backCCPic = null;
	private String holdPicStatus = null;
	private String holdPic = null;
	private String companyPicStatus = null;
	private String companyPic = null;
	private String BLicensePicStatus = null;
	private String BLicensePic = null;

	// 银行Id
	private String mBankId;
	// 支行Id
	private String mSubBankId;
	// 审核意见
	private String mAuditDes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.qualification_information);
		super.onCreate(savedInstanceState);

		ll_Checking = (LinearLayout) findViewById(R.id.ll_Checking);
		tv_Checking = (TextView) findViewById(R.id.tv_Checking);
		
		sv_Success = (ScrollView) findViewById(R.id.sv_Success);
		tv_SuccessDate = (TextView) findViewById(R.id.tv_SuccessDate);
		tb_user_name = (TextView) findViewById(R.id.tb_user_name);
		tb_certno = (TextView) findViewById(R.id.tb_certno);
		tb_ckno = (TextView) findViewById(R.id.tb_ckno);
		tb_shop_name = (TextView) findViewById(R.id.tb_shop_name);
		tb_main_bank_name = (TextView) findViewById(R.id.tb_main_bank_name);
		tb_sub_bank_name = (TextView) findViewById(R.id.tb_sub_bank_name);
		tb_card_no = (TextView) findViewById(R.id.tb_card_no);

		ll_CheckingFailure = (LinearLayout) findViewById(R.id.ll_CheckingFailure);
		tv_CheckingFailure = (TextView) findViewById(R.id.tv_CheckingFailure);
		
		open_province = (TextView) findViewById(R.id.tb_opening_province);
		open_city = (TextView) findViewById(R.id.tb_opening_city);
		open_subBank = (TextView)findViewById(R.id.tb_sub_bank_name);
		mProvinceTable = findViewById(R.id.opening_province);
		mAreaTable = findViewById(R.id.opening_city);
		mSubBankTable = findViewById(R.id.open_sub_bank);
		open_province_line = (ImageView)findViewById(R.id.opening_province_line);
		open_city_line = (ImageView)findViewById(R.id.opening_city_line);
		open_subbank_line = (ImageView) findViewById(R.id.opening_sub_bank_line);
		//设置标题
		title = (TextView)findViewById(R.id.title);
		title.setText(getString(R.string.QualityInformation));
		
		// Tapping the refusal panel or its reason opens the re-edit.
		ll_CheckingFailure.setOnClickListener(this);
		tv_CheckingFailure.setOnClickListener(this);

	}

	@Override
	protected boolean isShownTabs() {

		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, not just on creation, so returning from the re-edit flow fetches a
		// fresh status.
		this.Initialization();

	}

	private void Initialization() {
		// 发去服务器查询客户信息
		DozztGetAuditInfo();
	}

	private void DozztGetAuditInfo() {
		// Nothing is posted when the account phone is null, leaving every panel as the layout
		// defines it.
		if (AccountUtils.getAccountPhone() != null) {
			Hashtable<String, String> props = new Hashtable<String, String>(2);

			// 1 = 加密
			props.put("account",
					SecureManager.getInstance().des(
							AccountUtils.getAccountName(),
							1, null));
			props.put("channel", ClientEngine.CHANNEL);
			props.put("newBankFlag", newBankFlag);

			// The reply arrives asynchronously in netResponse under the same action name.
			doPost(this, "zztGetAuditInfo.do", props);
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	/**
	 * 刷新视图
	 */
	private void SettingState(String name, String certNo, String ckNo,
			String shopName, String bankName, String cardNum,
			String bankOfDeposit, String mAuditDes) {
		
			// -1 means no reply has been parsed yet; statuses other than 0, 2 and 3 leave the
			// panels as they are.
			if (status != -1) {
				if (status == 2) {
					ll_Checking.setVisibility(View.VISIBLE);
					ll_CheckingFailure.setVisibility(View.GONE);
					sv_Success.setVisibility(View.GONE);
					
					((TextView)findViewById(R.id.checking_tip)).setText(getString(R.string.QualityAudit));;
					// An empty audit description keeps the layout's default text in tv_Checking.
					if (mAuditDes != null && mAuditDes.toString().length() > 0) {
						tv_Checking.setText(mAuditDes);
					}
					
				} else if (status == 0) {
					
					ll_Checking.setVisibility(View.GONE);
					ll_CheckingFailure.setVisibility(View.GONE);
					sv_Success.setVisibility(View.VISIBLE);
					
					// For status 0 the audit text field is shown in the success-date view.
					tv_SuccessDate.setText(mAuditDes);
					
					if (name != null) {
						tb_user_name.setText(name);
					}
					if (certNo != null) {
						// Keeps the first three and last four characters with a fixed
						// nine-asterisk middle; a 10-character value ABCDEFGHIJ shows "ABC
						// ********* GHIJ".
						String start = certNo.substring(0, 3);
						String end = certNo.substring(certNo.length() - 4);

						tb_certno.setText(start + " ********* " + end);
					}
					if (shopName != null) {
						tb_shop_name.setText(shopName);
					}
					if (ckNo != null) {
						tb_ckno.setText(ckNo);
					}
					if (bankName != null) {
						tb_main_bank_name.setText(bankName);
					}
					
					// Optional rows appear only when both the id and the name are non-empty,
					// matching the conditions sendComposeBseInfo uses for the same extras.
					if (!TextUtils.isEmpty(mProvinceId)
							&& !TextUtils.isEmpty(mProvinceName)) {
						this.mProvinceTable.setVisibility(View.VISIBLE);
						open_province_line.setVisibility(View.VISIBLE);
						open_province
						.setText(mProvinceName);
					}
					HPLog.i("QualificationInfomation", "mAreaId" + mAreaId);					
					if (!TextUtils.isEmpty(mAreaId)
							&& !TextUtils.isEmpty(mAreaName)) {
						this.mAreaTable.setVisibility(View.VISIBLE);
						open_city_line.setVisibility(View.VISIBLE);
						HPLog.i("QualificationInfomation", "mAreaName" + mAreaName);	
						open_city
						.setText(mAreaName);
					}
					
					if (!TextUtils.isEmpty(mSubBankId)
							&& !TextUtils.isEmpty(bankOfDeposit)) {
						this.mSubBankTable.setVisibility(View.VISIBLE);
						open_subbank_line.setVisibility(View.VISIBLE);
						open_subBank.setText(bankOfDeposit);
					}
					if (cardNum != null) {
						// The decrypted card number is displayed through
						// CommonUtils.formattingCard rather than as received.
						tb_card_no.setText(CommonUtils
								.formattingCard(cardNum));
					}

				} else if (status ==3) {
					ll_Checking.setVisibility(View.GONE);
					ll_CheckingFailure.setVisibility(View.VISIBLE);
					sv_Success.setVisibility(View.GONE);
					tv_CheckingFailure.setText(mAuditDes);
					
				}
			}
	}

	@Override
	public boolean netResponse(String action,
			Hashtable<String, Object> response, boolean showAlert) {

		// The base handler is called with alerts on and a dialog listener that calls goBack, so
		// dismissing its alert leaves this screen.
		boolean is = super.netResponse(action, response, true,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						goBack();
					}
				});

		// When the base handler returns true, this screen reports RESULT_CANCELED, closes the
		// progress dialog, and skips parsing.
		if (is) {
			this.setResult(RESULT_CANCELED);
			this.closeProgressDialog();
			return true;
		}

		if (action.equals("zztGetAuditInfo.do")) {
			byte[] data = (byte[]) response.get("respData");
			LuaTable table = LuaTableUtil
					.stringToLuaTable(data);
			// Fields are read only when the reply carries a status; otherwise the screen is left
			// untouched and only RESULT_OK is set.
			if (table.rawget("status") != null) {
				String tempStatus = (String) table.rawget("status");
				// status is a numeric string in the reply and is parsed into the int that
				// SettingState and sendComposeBseInfo branch on.
				status = Integer.parseInt(tempStatus);
				
				
				name = (String) table.rawget("name");
				certNo = (String) table.rawget("certNo");
				ckNo = (String) table.rawget("ckNo");
				shopName = (String) table.rawget("shopName");
				bankName = (String) table.rawget("bankName");
				cardNum = (String) table.rawget("cardNum");
				bankOfDeposit = (String) table.rawget("bankOfDeposit");
				
				
				

				// 0 = 解密
				name = SecureManager.getInstance().des(name,
						0, null);
				cardNum = SecureManager.getInstance().des(cardNum,
						0, null);
				bankName = SecureManager.getInstance().des(bankName,
						0, null);
				certNo = SecureManager.getInstance().des(certNo,
						0, null);
				if (!TextUtils.isEmpty(ckNo)) {
					ckNo = SecureManager.getInstance().des(ckNo,
							0, null);
				} else {
					// An empty check number becomes "" so later display and intent code get a
					// string rather than null.
					ckNo = "";

				}

				shopName = SecureManager.getInstance().des(shopName,
						0, null);

				// 银行Id
				mBankId = (String) table.rawget("bankCode");
				// 支行Id
				mSubBankId = (String) table.rawget("subBankCode");

				// 审核意见
				mAuditDes = (String) table.rawget("auditInfo");
				frontCCPicStatus = (String) table.rawget("frontCCPicStatus");
				frontCCPic = (String) table.rawget("frontCCPic");
				backCCPicStatus = (String) table.rawget("backCCPicStatus");
				backCCPic = (String) table.rawget("backCCPic");
				holdPic = (String) table.rawget("holdPic");
				holdPicStatus = (String) table.rawget("holdPicStatus");
				companyPicStatus = (String) table.rawget("companyPicStatus");
				companyPic = (String) table.rawget("companyPic");
				
				BLicensePicStatus = (String) table.rawget("BLicensePicStatus");
				BLicensePic = (String) table.rawget("BLicensePic");

				

				if (!TextUtils.isEmpty(bankOfDeposit)) {
					bankOfDeposit = SecureManager.getInstance().des(
							bankOfDeposit, 0, null);
					
				}
				mProvinceId = (String) table.rawget("provinceId");
				mProvinceName = (String) table.rawget("provinceName");
				if(!TextUtils.isEmpty(mProvinceName))
					mProvinceName = SecureManager.getInstance().des(
						mProvinceName, 0, null);
				mAreaId = (String) table.rawget("areaId");
				mAreaName = (String) table.rawget("areaName");
				if(!TextUtils.isEmpty(mAreaName))
					mAreaName = SecureManager.getInstance().des(
						mAreaName, 0, null);
			
				
				// Fields are passed explicitly, though SettingState also reads the province, area
				// and sub-bank members directly.
				this.SettingState(name, certNo, ckNo, shopName, bankName,
						cardNum, bankOfDeposit, mAuditDes);
				
				// Stores the audit outcome in AccountUtils, which PrepareImage queries for the
				// status and failure description in its onCreate.
				AccountUtils.setAccountFailDes(mAuditDes);
				AccountUtils.setAccountStatus(AccountUtils.convertStatus(tempStatus));
				AccountUtils.setShopName(shopName);
			}

			setResult(RESULT_OK);
			closeProgressDialog();
		}

		// Both the parsed-reply path and any other action end here with false.
		return false;
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first; only the two rejection views reach
		// sendComposeBseInfo.
		super.onClick(v);
		switch (v.getId()) {
		
		case R.id.ll_CheckingFailure:
		case R.id.tv_CheckingFailure:
			sendComposeBseInfo();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 修改企业基本信息
	 */
    public void sendComposeBseInfo(){
       
		// Acts only when the last parsed status is 3 (rejected); clicks in any other state do
		// nothing.
		if(status == 3)
		{
			// An implicit intent by action string; the receiving screen gets the decrypted values,
			// not the encrypted ones from the reply.
			Intent intent = new Intent("com.android.hpzztong.recomposebaseinfo");
			intent.putExtra("name", name);
			intent.putExtra("certNo", certNo);
			intent.putExtra("ckNo", ckNo);
			intent.putExtra("shopName", shopName);
			intent.putExtra("bankName", bankName);
			intent.putExtra("bankCode", mBankId);
			// Sub-bank, province and area extras are each sent as an id-and-name pair, and only
			// when both parts are non-empty.
			if (!TextUtils.isEmpty(mSubBankId)
					&& !TextUtils.isEmpty(bankOfDeposit)) {

				intent.putExtra("subBankCode",
						mSubBankId);
				intent.putExtra("subBankName", bankOfDeposit);
			}
			if (!TextUtils.isEmpty(mProvinceId)
					&& !TextUtils.isEmpty(mProvinceName)) {
				intent.putExtra("provinceId",
						mProvinceId);
				intent.putExtra("provinceName",
						mProvinceName);
			}
			if (!TextUtils.isEmpty(mAreaId)
					&& !TextUtils.isEmpty(mAreaName)) {
				intent.putExtra("areaId",
						mAreaId);
				intent.putExtra("areaName",
						mAreaName);
			}
			intent.putExtra("cardNum", cardNum);
			// Picture and status keys match those PrepareImage reads in its failure branch, so
			// earlier uploads can be preloaded there.
			intent.putExtra("frontCCPicStatus", frontCCPicStatus);
			intent.putExtra("frontCCPic", frontCCPic);
			intent.putExtra("backCCPicStatus", backCCPicStatus);
			intent.putExtra("backCCPic", backCCPic);
			intent.putExtra("holdPic", holdPic);
			intent.putExtra("holdPicStatus", holdPicStatus);
			intent.putExtra("companyPicStatus", companyPicStatus);
			intent.putExtra("companyPic", companyPic);
			intent.putExtra("BLicensePicStatus", BLicensePicStatus);
			intent.putExtra("BLicensePic", BLicensePic);
			startActivity(intent);
		}
	}
	
	
}
