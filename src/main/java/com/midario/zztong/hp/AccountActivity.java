/*
 * Shows the merchant's account tab: account and shop names, today's amount, menu rows whose
 * visibility follows the stored account status, and a payment QR code for an amount the user
 * types. onStart reads the stored account data and calls SettingState, which toggles the rows, may
 * request limits and redraws the code. Server replies come back through netResponse. The limit
 * reply fills the amount and four limit strings that isCashLimit reads later. For a CHECKING
 * account it then asks for merchant info, whose reply stores the new status and reruns
 * SettingState without asking for limits, so the chain stops there. Drawing and saving the code
 * are posted to a Handler and share QRCodeBitmap and transferAmount.
 */
package com.midario.zztong.hp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midario.framework.ClientEngine;
import com.midario.framework.LuaTableUtil;
import com.midario.framework.SecureManager;
import com.midario.framework.ui.AmountEditText;
import com.midario.framework.utils.CommonUtils;
import com.midario.framework.utils.QRCodeUtil;
import com.midario.vendor99.R;
import com.midario.zztong.hp.utils.AccountUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Hashtable;

import se.krka.kahlua.vm.LuaTable;

public class AccountActivity extends ZZTong {
	private TextView account, shopName;//账户、店铺
	private TextView money;
	private TextView Infomanagement_basic, Qualification, status;
	private TextView Receivables_management, Cash_limit, Help_center;
	private LinearLayout llReceivables_management, llline_Receivables_management;
	private LinearLayout llmoney, llPrompt, llNoupload;
	private LinearLayout layoutQRCode;
	private Button btnuploade, btnCreateCode, btnSaveCode;
	private ImageView ivout, ivout_noupload;
	private ImageView ivQRCode;
	private AmountEditText etTransferAmount;
	/**
	 * Created in onCreate on the main thread, so every Runnable posted to it runs on the main
	 * thread, where the views may be touched.
	 */
	private Handler handler;

	/**
	 * Raw limit values from the limit reply. isCashLimit opens the limit screen only when the
	 * first four are non-blank.
	 */
	String dayLimit = null;
	String monthLimit = null;
	String debitCardLimit = null;
	String creditCardLimit = null;
	String dayTotalLimit = null;
	String monthTotalLimit = null;
	String icDebitCardLimit = null;
	String icCreditCardLimit = null;

	private LinearLayout ll_basicinfo = null, ll_Quali_fication = null,
			ll_Cash_limit = null, ll_Help_center = null,ll_line_Cash_limit = null,
			llline_Quali_fication = null;

	/**
	 * The code most recently drawn; saveQRCode writes exactly this bitmap. A failed draw stores
	 * null here, and a later save then does nothing.
	 */
	private Bitmap QRCodeBitmap = null;
	/**
	 * Amount in yuan, kept as typed. It starts at "0", so the code drawn on first start carries
	 * amount 0, and saving is refused until an amount from 1 to 8000 is accepted.
	 */
	private String transferAmount = "0";

	@Override
	protected boolean isShownTopBar() {
		return false;
	}

	@Override
	protected boolean isShownTabs() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.p_account);
		hightTab(TABPOS.LEFT);
		super.onCreate(savedInstanceState);

		handler = new Handler();
		account = (TextView) findViewById(R.id.textview_account);
		shopName = (TextView) findViewById(R.id.textview_shopName);
		money = (TextView) findViewById(R.id.textview_money);

		Infomanagement_basic = (TextView) findViewById(R.id.tv_Infomanagement_basic);
		Qualification = (TextView) findViewById(R.id.tv_Qualification);
		status = (TextView) findViewById(R.id.tv_status);
		Receivables_management = (TextView) findViewById(R.id.tv_Receivables_management);
		Cash_limit = (TextView) findViewById(R.id.tv_Cash_limit);
		Help_center = (TextView) findViewById(R.id.tv_Help_center);
		llReceivables_management = (LinearLayout) findViewById(R.id.ll_Receivables_management);
		llline_Receivables_management = (LinearLayout) findViewById(R.id.ll_line_Receivables_management);
		llPrompt = (LinearLayout) findViewById(R.id.ll_Prompt);
		llmoney = (LinearLayout) findViewById(R.id.ll_money);
		llNoupload = (LinearLayout) findViewById(R.id.ll_Nouploade);
		layoutQRCode = (LinearLayout) findViewById(R.id.layout_qrcode);
		btnuploade = (Button) findViewById(R.id.btn_upload);
		btnCreateCode = (Button) findViewById(R.id.btn_createCode);
		btnSaveCode = (Button) findViewById(R.id.btn_saveCode);
		ivout = (ImageView) findViewById(R.id.iv_out);
		ivQRCode = (ImageView) findViewById(R.id.iv_qrcode);
		ivout_noupload = (ImageView) findViewById(R.id.iv_out2);
		etTransferAmount = (AmountEditText) findViewById(R.id.et_transferAmount);

		// Receivables rows start hidden. Only the SUCCESS branch of SettingState shows them.
		HiddenOrDisplayReceivables(false);

		Infomanagement_basic.setOnClickListener(this);
		Qualification.setOnClickListener(this);
		Receivables_management.setOnClickListener(this);
		Cash_limit.setOnClickListener(this);
		Help_center.setOnClickListener(this);
		btnuploade.setOnClickListener(this);
		ivout.setOnClickListener(this);
		ivout_noupload.setOnClickListener(this);
		btnCreateCode.setOnClickListener(this);
		btnSaveCode.setOnClickListener(this);

		mIsMainPage = true;

		ll_basicinfo = (LinearLayout) findViewById(R.id.ll_basicinfo);
		ll_Quali_fication = (LinearLayout) findViewById(R.id.ll_Quali_fication);
		llline_Quali_fication = (LinearLayout) findViewById(R.id.llline_Quali_fication);
		ll_Cash_limit = (LinearLayout) findViewById(R.id.ll_Cash_limit);
		ll_line_Cash_limit = (LinearLayout) findViewById(R.id.ll_line_Cash_limit);
		ll_Help_center = (LinearLayout) findViewById(R.id.ll_Help_center);
		// Qualification and limit rows start hidden. CHECKING, SUCCESS and FAIL show them;
		// NOUPLOAD leaves them as they are.
		HiddenOrDisplayQuali(false);
		HiddenOrDisplayLimit(false);
		ll_basicinfo.setOnClickListener(this);
		ll_Quali_fication.setOnClickListener(this);
		ll_Cash_limit.setOnClickListener(this);
		ll_Help_center.setOnClickListener(this);
		llReceivables_management.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so coming back from another screen re-reads the stored account data
		// and, through SettingState, requests the limits again.
		Initialization();
	}

	private void Initialization() {
		if (AccountUtils.getAccountName() != null) {
			account.setText(AccountUtils.getAccountName());
		}
		if (AccountUtils.getShopName() != null) {
			shopName.setText(AccountUtils.getShopName());
		}

		// Without a stored status the panels stay as onCreate left them and no request is sent.
		if(AccountUtils.getAccountStatus() != null)
			SettingState(AccountUtils.getAccountStatus(), true);
	}

	/**
	 * The account name goes through SecureManager's des call before it is sent. newBankFlag is not
	 * declared here and comes from the superclass. netResponse handles the reply under the same
	 * action name.
	 */
	private void getMerchantInfo(){
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("account", SecureManager.getInstance().des(AccountUtils.getAccountName(), 1, null));
		params.put("channel", ClientEngine.CHANNEL);
		params.put("newBankFlag", newBankFlag);

		doPost(this, "zztGetMerchantInfo.do", params);
	}

	/**
	 * CHECKING, SUCCESS and FAIL differ only in the status text and in SUCCESS also showing the
	 * receivables rows. Each of them hides the upload panel, shows the qualification and limit
	 * rows and the QR area, and silently redraws the code for the current transferAmount. NOUPLOAD
	 * only sets the text and shows the upload panel. queryLimit is false when called from the
	 * merchant-info reply, which prevents a loop of limits, then merchant info, then limits again.
	 */
	private void SettingState(AccountUtils.AccountStatus status, boolean queryLimit) {
		if (status.equals(AccountUtils.AccountStatus.CHECKING)) {
			this.status.setText(getString(R.string.Checking));
			HiddenOrDisplayNoupLoad(false);
			HiddenOrDisplayQuali(true);
			HiddenOrDisplayLimit(true);
			if(queryLimit)
				dozztGetLimit();

			layoutQRCode.setVisibility(View.VISIBLE);
			createQRCode(false, transferAmount);
		} else if (status.equals(AccountUtils.AccountStatus.SUCCESS)) {
			HiddenOrDisplayReceivables(true);
			HiddenOrDisplayQuali(true);
			HiddenOrDisplayLimit(true);
			HiddenOrDisplayNoupLoad(false);

			// Clears any text that an earlier state left on the label.
			this.status.setText("");

			if(queryLimit)
				dozztGetLimit();

			layoutQRCode.setVisibility(View.VISIBLE);
			createQRCode(false, transferAmount);
		} else if (status.equals(AccountUtils.AccountStatus.FAIL)) {
			this.status.setText(getString(R.string.Fail));
			HiddenOrDisplayNoupLoad(false);
			HiddenOrDisplayQuali(true);
			HiddenOrDisplayLimit(true);
			if(queryLimit)
				dozztGetLimit();

			layoutQRCode.setVisibility(View.VISIBLE);
			createQRCode(false, transferAmount);
		} else if (status.equals(AccountUtils.AccountStatus.NOUPLOAD)) {
			this.status.setText(getString(R.string.Noupload));
			HiddenOrDisplayNoupLoad(true);
		}
	}

	private void HiddenOrDisplayQuali(boolean HiddenOrdisplay) {

		ll_Quali_fication.setVisibility(HiddenOrdisplay ? View.VISIBLE
				: View.GONE);
		llline_Quali_fication.setVisibility(HiddenOrdisplay ? View.VISIBLE
				: View.GONE);
	}

	private void HiddenOrDisplayLimit(boolean HiddenOrdisplay) {
		ll_Cash_limit.setVisibility(HiddenOrdisplay ? View.VISIBLE : View.GONE);
		ll_line_Cash_limit.setVisibility(HiddenOrdisplay ? View.VISIBLE : View.GONE);

	}

	private void HiddenOrDisplayReceivables(boolean HiddenOrdisplay) {

		llReceivables_management.setVisibility(HiddenOrdisplay ? View.VISIBLE
				: View.GONE);
		llline_Receivables_management
				.setVisibility(HiddenOrdisplay ? View.VISIBLE : View.GONE);
	}

	/**
	 * The two views are exclusive: true shows only the upload panel, and false shows the prompt
	 * and money panels instead.
	 */
	private void HiddenOrDisplayNoupLoad(boolean HiddenOrdisplay) {
		if (HiddenOrdisplay) {
			llNoupload.setVisibility(View.VISIBLE);
			llPrompt.setVisibility(View.GONE);
			llmoney.setVisibility(View.GONE);
		} else {
			llNoupload.setVisibility(View.GONE);
			llPrompt.setVisibility(View.VISIBLE);
			llmoney.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Without a stored phone no request is sent. The money field then keeps its old text, and the
	 * merchant-info refresh that follows the limit reply never runs.
	 */
	private void dozztGetLimit() {
		if(AccountUtils.getAccountPhone() != null){
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("phone", SecureManager.getInstance().des(AccountUtils.getAccountPhone(), 1, null));
			params.put("account", SecureManager.getInstance().des(AccountUtils.getAccountName(), 1, null));
			params.put("channel", ClientEngine.CHANNEL);
			params.put("appCode", "mspay");

			doPost(this, "zztGetLimit.do", params);
		}
	}

	/**
	 * Without a stored phone nothing is sent. With a phone, the account is exited only when the
	 * reply's responseCode is 0.
	 */
	private void doOut() {
		if(AccountUtils.getAccountPhone() != null){
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("phone", SecureManager.getInstance().des(AccountUtils.getAccountPhone(), 1, null));
			params.put("channel", ClientEngine.CHANNEL);

			doPost(this, "zztAccountExit.do", params);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean netResponse(String action, Hashtable<String, Object> resp, boolean isStop) {
		// When the superclass handles the reply, the result is set to RESULT_CANCELED, the dialog
		// is closed and true is returned. Otherwise the action's own branch runs and false is
		// returned in every case.
		if (super.netResponse(action, resp, isStop)) {
			setResult(RESULT_CANCELED);
			closeProgressDialog();
			return true;
		} else {
			if (action.equals("zztGetLimit.do")) {
				byte[] data = (byte[]) resp.get("respData");
				LuaTable respTable = LuaTableUtil.stringToLuaTable(data);

				String availableAmount = (String) respTable.rawget("dayTraffic");

				if(availableAmount != null) {
					// dayTraffic is in cents, for example "123456" gives 1234.56, shown with two
					// decimals.
					double amount = Long.parseLong(availableAmount)/100d;
					money.setText(""+String.format("%1$.2f", amount));
				}

				dayLimit = String.valueOf(respTable.rawget("dayLimit"));
				monthLimit = (String) respTable.rawget("monthLimit");
				debitCardLimit = (String) respTable.rawget("debitCardLimit");
				creditCardLimit = (String) respTable.rawget("creditCardLimit");

				setResult(RESULT_OK);
				closeProgressDialog();
				// Only an account still under CHECKING asks for merchant info after the limits
				// arrive, so a pending review is rechecked on each start.
				if(AccountUtils.AccountStatus.CHECKING.equals(AccountUtils.getAccountStatus())){
					getMerchantInfo();
				}
			} else if (action.equals("zztAccountExit.do")) {
				// Stays -1 when responseCode is absent, so only an explicit 0 leads to
				// exitAccount.
				int rc = -1;
				byte[] data = (byte[]) resp.get("respData");
				LuaTable respTable = LuaTableUtil.stringToLuaTable(data);
				Object obj = respTable.rawget("responseCode");

				if(obj != null) {
					// Kahlua tables hold numbers as Double, so a numeric code is read through
					// Double and a string code is parsed. Both "0" and 0.0 give 0.
					if(obj instanceof String){
						rc = Integer.parseInt((String) obj);
					}else{
						rc = ((Double)obj).intValue();
					}
				}

				if(rc == 0){
					exitAccount();
				}
			} else if (action.equals("zztGetMerchantInfo.do")){
				byte[] data = (byte[]) resp.get("respData");
				LuaTable respTable = LuaTableUtil.stringToLuaTable(data);

				String status = (String) respTable.rawget("status");
				String failDes = (String) respTable.rawget(FAIL_DESCRIPTION);

				// The new status is stored before SettingState reads it back. Passing false keeps
				// this reply from starting another limit request.
				AccountUtils.setAccountStatus(AccountUtils.convertStatus(status));
				AccountUtils.setAccountFailDes(failDes);
				SettingState(AccountUtils.getAccountStatus(), false);
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.iv_out:
			// Both logout icons, one in the normal panel and one in the upload panel, send the
			// same exit request.
			case R.id.iv_out2: {
				doOut();
				break;
			}
			case R.id.btn_createCode: {
				// Empty input becomes "0" and is rejected as below 1. Accepted amounts are 1 to
				// 8000 inclusive. transferAmount keeps only an accepted amount, so the code drawn
				// again on coming back and a later save use the code on screen.
				String amount = etTransferAmount.getText().toString().trim();
				if(TextUtils.isEmpty(amount))
					amount = "0";
				if(Double.valueOf(amount) < 1){
					Toast.makeText(this, R.string.transfer_amount_min_tips, Toast.LENGTH_SHORT).show();
					break;
				}else if(Double.valueOf(amount) > 8000){
					Toast.makeText(this, R.string.transfer_amount_max_tips, Toast.LENGTH_SHORT).show();
					break;
				}
				transferAmount = amount;
				createQRCode(true, transferAmount);
				break;
			}
			case R.id.btn_saveCode: {
				saveQRCode();
				break;
			}
			case R.id.btn_upload: {
				// Opens the upload screen through an implicit action string instead of a class
				// reference.
				Intent intent = new Intent("com.android.hpzztong.composebaseinfo");
				startActivity(intent);
				break;
			}
			case R.id.ll_basicinfo:
			case R.id.tv_Infomanagement_basic: {
				Intent intent = new Intent(this, BaseInfo.class);
				startActivity(intent);
				break;
			}
			case R.id.ll_Quali_fication:
			case R.id.tv_Qualification: {
				// The qualification screen is never opened while the status is NOUPLOAD, even if
				// the row is still visible.
				if(AccountUtils.getAccountStatus() != AccountUtils.AccountStatus.NOUPLOAD){
					Intent intent = new Intent(this, QualificationInformation.class);
					startActivity(intent);
				}
				break;
			}
			case R.id.ll_Receivables_management:
			case R.id.tv_Receivables_management: {
				Intent intent = new Intent(this, CashCardManager.class);
				startActivity(intent);
				break;
			}
			case R.id.ll_Cash_limit:
			case R.id.tv_Cash_limit: {
				isCashLimit();
				break;
			}
			case R.id.ll_Help_center:
			case R.id.tv_Help_center: {
				Intent intent = new Intent(this, ShowHtml.class);
				// The title and page address are passed to ShowHtml under these two extra keys.
				intent.putExtra("ShowHtml_Title_Key", getString(R.string.Help_center));
				intent.putExtra("ShowHtml_Html_Path_Key", "http://www.payhelp.example/web/help.html");
				startActivity(intent);
				break;
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Restores the left tab highlight when the activity is brought back with a new intent.
		hightTab(TABPOS.LEFT);
	}

	/**
	 * Opens only when all four limits are non-blank. "-1" is shown as unlimited; any other value is
	 * the server's amount in cents, shown in yuan, e.g. 2000000 becomes 20,000.00.
	 */
	public void isCashLimit() {
		if (dayLimit != null && dayLimit.trim().length() > 0 && monthLimit != null
			&& monthLimit.trim().length() > 0 && debitCardLimit != null
			&& debitCardLimit.trim().length() > 0 && creditCardLimit != null
			&& creditCardLimit.trim().length() > 0) {

			Intent intent = new Intent(this, TransferCashLimitManagement.class);

			intent.putExtra("dayLimit",
				dayLimit.equals("-1")? getString(R.string.Unlimited) : CommonUtils.formatMoney(Double.valueOf(dayLimit) / 100));
			intent.putExtra("monthLimit",
				monthLimit.equals("-1")? getString(R.string.Unlimited) : CommonUtils.formatMoney(Double.valueOf(monthLimit) / 100));

			intent.putExtra("debitCardLimit",
					debitCardLimit.equals("-1")? getString(R.string.Unlimited) : CommonUtils.formatMoney(Double.valueOf(debitCardLimit) / 100));
			intent.putExtra("creditCardLimit",
					creditCardLimit.equals("-1")? getString(R.string.Unlimited) : CommonUtils.formatMoney(Double.valueOf(creditCardLimit) / 100));
			startActivity(intent);
		}
	}

	private void createQRCode(final boolean isTips, final String amount){
		// Posting delays the drawing until the current main-thread work has finished, for example
		// until onStart returns.
		handler.post(new Runnable(){
			@Override
			public void run() {
				//拼接字符串
				String shopNameEncodeString = AccountUtils.getShopName();
				// A merchant without a stored shop name gets an empty shop field.
				if (shopNameEncodeString == null) {
					shopNameEncodeString = "";
				}
				String currentAmountString = amount;
				try {
					// Percent-encodes the shop name as UTF-8; a space, for example, becomes "+".
					shopNameEncodeString = URLEncoder.encode(shopNameEncodeString, "utf-8");
				} catch (UnsupportedEncodingException e) {

				}
				// Converts yuan to cents. Math.round absorbs the float error, so 12.34 times 100
				// comes out at about 1234.0 and rounds to 1234, and "0" gives 0.
				float money = (Float.parseFloat(currentAmountString)*Float.parseFloat("100"));
				currentAmountString = ""+Math.round(money);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("channel", "MSF");
				params.put("account", AccountUtils.getMerchantCode());
				params.put("shop", shopNameEncodeString);
				params.put("amount", currentAmountString);
				// Builds an 800 by 800 pixel bitmap from the four parameters and stores it for
				// saveQRCode, even when the result is null.
				QRCodeBitmap = QRCodeUtil.createQRCode("", 800, 800, params);

				if(QRCodeBitmap != null){
					ivQRCode.setImageBitmap(QRCodeBitmap);
					// Only a draw started from the button shows the success toast. A failure
					// always shows a toast, including during the silent redraw on start.
					if(isTips)
						Toast.makeText(AccountActivity.this, R.string.create_qrcode_success, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(AccountActivity.this, R.string.create_qrcode_failed, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void saveQRCode(){
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Does nothing until a code has been drawn.
				if(QRCodeBitmap != null){
					// Applies the same 1 to 8000 range as the button. Before any amount has been
					// accepted, transferAmount is still "0", so saving shows the minimum message.
					if(Double.parseDouble(transferAmount)<1){
						Toast.makeText(AccountActivity.this, R.string.save_qrcode_money_min, Toast.LENGTH_SHORT).show();
					}else if(Double.parseDouble(transferAmount)>8000){
						Toast.makeText(AccountActivity.this, R.string.save_qrcode_money_max, Toast.LENGTH_SHORT).show();
					}else{
						// The amount is embedded as typed, so an amount of 50 gives a name ending
						// in _50.png.
						String fileName = "收款金额_"+transferAmount+".png";
						boolean isSaved = QRCodeUtil.saveBitmap("", fileName, QRCodeBitmap);
						if(isSaved){
							// Asks the media scanner to index the saved file under
							// QRCodeUtil.getCameraPath(), so that gallery apps can list it.
							Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							Uri uri = Uri.fromFile(new File(QRCodeUtil.getCameraPath() + fileName));
							intent.setData(uri);
							sendBroadcast(intent);

							Toast.makeText(AccountActivity.this, R.string.save_qrcode_success, Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(AccountActivity.this, R.string.save_qrcode_failed, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
	}
}
