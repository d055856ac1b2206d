/*
 * Lets the user edit a saved withdrawal card: the screen is prefilled from the launching Intent,
 * and the save button sends the changed details to the server. The bank chosen in the main spinner
 * drives everything else. Its province, area and sub-bank flags decide which extra rows are shown,
 * which of them are required and which are sent. Typing in the area or sub-bank field posts a
 * delayed query through RefreshHandler, and results come back through onBanksLoad,
 * onBankProvincesLoad and onBankAreaLoad. Intent extras are used once to restore the saved
 * selection, then blanked, so later user changes clear the dependent fields.
 */
package com.midario.zztong.hp;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.midario.framework.ClientEngine;
import com.midario.framework.HPLog;
import com.midario.framework.LuaTableUtil;
import com.midario.framework.SecureManager;
import com.midario.framework.utils.CommonUtils;
import com.midario.vendor99.R;
import com.midario.zztong.hp.adapter.BankAdapter;
import com.midario.zztong.hp.adapter.ProvinceAdapter;
import com.midario.zztong.hp.bean.Bank;
import com.midario.zztong.hp.bean.BankArea;
import com.midario.zztong.hp.bean.BankProvince;
import com.midario.zztong.hp.ui.HPBankAreaEditView;
import com.midario.zztong.hp.ui.HPSubBankEditView;
import com.midario.zztong.hp.utils.AccountUtils;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.List;

import se.krka.kahlua.vm.LuaTable;

public class ModifyCashCard extends ZZTong implements HPSubBankEditView.OnBankLisenter,
		HPBankAreaEditView.OnBankAreaLisenter {
	private static final String TAG = ModifyCashCard.class.getSimpleName();
	/**
	 * Message codes for RefreshHandler; each type is removed before it is posted again, so only
	 * the last text typed within one second causes a query.
	 */
	private static final int HANDLER_MSG_TYPE_QUERY_SUBBANKLIST = 1001;
	private static final int HANDLER_MSG_TYPE_QUERY_BANKAREALIST = 1002;
	private TextView mName;
	private EditText mCardNo;
	private Button SaveChanges;
	private Spinner mMainSpinner;
	private Spinner mProvincesFlagSpinner;
	private HPBankAreaEditView mAreaFlag;
	private HPSubBankEditView mSubBank;
	private View mAreaTable;
	private View mProvinceTable;
	private View mSubBankTable;
	private View open_provinces_line;
	private View open_areaflag_line;
	private View open_subbank_line;
	private BankAdapter mMainAdapter;
	private BankProvince mBankProvince = null;
	private ProvinceAdapter mProvinceAdapter;
	
	private BankArea mSelectBankArea = null;
    /**
     * Bank currently picked in the main spinner, or null when nothing is selected; a flag value of
     * "1" marks the province, area or sub-bank row as used for this bank.
     */
    public Bank mMainBank = null;
	private Bank mSubSelectedBank = null;
	/**
	 * cardNum is kept in step with the card field by its watcher and may hold the display spaces,
	 * which are stripped before validation and sending.
	 */
	private String mSubBankName = null, cardNum;
	private String subBankId = null;
	/**
	 * Read from the Intent in onCreate only to decide whether the province row starts visible.
	 */
	private String provinceId, provinceName ;

	/* Handler that delays the sub-bank and bank-area queries while the user types */
	private RefreshHandler refreshHandler;

	/**
	 * Debounces sub-bank lookups: typing "abc" quickly posts three messages, but each removes the
	 * one before, so one query for "abc" runs 1000 ms after the last key.
	 */
	private TextWatcher mTextWatch = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			// The placeholder entry with INVALID_BANK_CODE counts as no bank, so the user gets an
			// alert instead of a query.
			if (mMainBank == null || Bank.INVALID_BANK_CODE.equals(mMainBank.getBankCode())) {
				String title = getString(R.string.tip);
				String message = getString(R.string.select_bank_tip);
				showAlertDialog(ModifyCashCard.this, title, message);
			} else {
				refreshHandler.removeMessages(HANDLER_MSG_TYPE_QUERY_SUBBANKLIST);
				Message msg = refreshHandler.obtainMessage();
				msg.what = HANDLER_MSG_TYPE_QUERY_SUBBANKLIST;
				msg.obj = s.toString();
				refreshHandler.sendMessageDelayed(msg, 1000);
			}

		}
	};

	private TextWatcher mBankAreaTextWatch = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			// A province must be chosen first only when the main bank's province flag is "1";
			// otherwise the area query runs without one.
			if (mMainBank.getProvinceFlag().equals("1") && (mBankProvince == null || (BankProvince.INVALID_BANKPROVINCE_ID == mBankProvince.getBankProvinceId()))) {
				String title = getString(R.string.tip);
				String message = getString(R.string.select_bankProvince_tip);
				showAlertDialog(ModifyCashCard.this, title, message);
			} else {
				refreshHandler.removeMessages(HANDLER_MSG_TYPE_QUERY_BANKAREALIST);
				Message msg = refreshHandler.obtainMessage();
				msg.what = HANDLER_MSG_TYPE_QUERY_BANKAREALIST;
				msg.obj = s.toString();
				refreshHandler.sendMessageDelayed(msg, 1000);
			}

		}
	};

	/**
	 * Tracks the province choice; since areas depend on the province, a new province normally
	 * discards the chosen area.
	 */
	private AdapterView.OnItemSelectedListener mSelectedProvinceListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(android.widget.AdapterView<?> parent,
				View view, int position, long id) {

			mBankProvince = ((BankProvince) parent.getAdapter().getItem(position));
			
			// The first selection after the province list loads is the restored saved province;
			// while the provinceName extra is non-empty the saved area is kept and the extra is
			// blanked, so only later selections clear it.
			Intent i = getIntent();
			String bankProvinceName = i.getStringExtra("provinceName");
			
			HPLog.e("mSelectedProvince", "bankProvinceName" + bankProvinceName);
			if(!TextUtils.isEmpty(bankProvinceName)) {
				i.putExtra("provinceName", "");
			} else {
				clearBankAreaInfo();
			}
		}

		@Override
		public void onNothingSelected(android.widget.AdapterView<?> parent) {
			// With no province, any area chosen for the old one no longer applies.
			mSelectBankArea = null;
			clearBankAreaInfo();

		}
	};

	@Override
	protected void onStop() {
		super.onStop();
		// Passes the stop event on to the sub-bank view.
		mSubBank.onStop();
	}

	@Override
	protected boolean isShownTabs() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.modify_cashcard);
		super.onCreate(savedInstanceState);
		((TextView)findViewById(R.id.title)).setText(getString(R.string.ModifyCard));
		mName = (TextView) this.findViewById(R.id.Payee);
		mCardNo = (EditText) this.findViewById(R.id.cardNO);

		// Extras carry the card's current values: holder name, number, bank, province, area and
		// sub-bank ids and names.
		Intent i = getIntent();
		provinceId = i.getStringExtra("provinceId");
		provinceName = i.getStringExtra("provinceName");
		
		HPLog.e("devlog", "provinceId:" + provinceId);
		HPLog.e("devlog", "provinceName:" + provinceName);
		
		String areaId = i.getStringExtra("areaId");
		String areaName = i.getStringExtra("areaName");
		
		
		
		HPLog.e("devlog", "areaId:" + areaId);
		HPLog.e("devlog", "areaName:" + areaName);
		
		String subBankCode = i.getStringExtra("subBankCode");
		String subBankName = i.getStringExtra("subBankName");
		mName.setText(i.getStringExtra("name"));
		cardNum = i.getStringExtra("cardNum");
		// The number is shown in its formatted, spaced form, and the cursor is placed at the end
		// of that formatted text.
		mCardNo.setText(CommonUtils.formattingCard(cardNum));
		mCardNo.setSelection(CommonUtils.formattingCard(cardNum).length());

		mMainSpinner = (Spinner) this.findViewById(R.id.spinner1);
		SaveChanges = (Button) findViewById(R.id.saveChangebt);
		// The activity itself is the click listener; saving is handled in onClick.
		SaveChanges.setOnClickListener(this);

		mProvincesFlagSpinner = (Spinner) findViewById(R.id.opening_provinces_spinner);
		mAreaFlag = (HPBankAreaEditView) findViewById(R.id.opening_city_edit);
		mSubBank = (HPSubBankEditView) findViewById(R.id.sub_bank);

		mProvinceTable = findViewById(R.id.opening_provinces);
		mAreaTable = findViewById(R.id.opening_city_view);
		mSubBankTable = findViewById(R.id.opening_sub_bank);

		open_provinces_line = findViewById(R.id.opening_provinces_line);
		open_areaflag_line = findViewById(R.id.opening_city_line);
		open_subbank_line = findViewById(R.id.subBank_line);

		mMainAdapter = new BankAdapter(this);
		mMainSpinner.setAdapter(mMainAdapter);
		// Shows or hides the province, area and sub-bank rows from the new bank's flags, clearing
		// the values of any hidden row.
		mMainSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(android.widget.AdapterView<?> parent,
					View view, int position, long id) {


				HPLog.e("------", "=====" + mSubBankName);
				mMainBank = (Bank) parent.getAdapter().getItem(position);

				if (mMainBank.getProvinceFlag().equals("1")) {
					mProvinceTable.setVisibility(View.VISIBLE);
					open_provinces_line.setVisibility(View.VISIBLE);

					// Loads the province list for this bank; the result arrives in
					// onBankProvincesLoad.
					queryBankProvinceFlag(mMainBank.getBankCode());
				} else {
					mBankProvince = null;
					mProvinceTable.setVisibility(View.GONE);
					open_provinces_line.setVisibility(View.GONE);
				}

				if (mMainBank.getAreaFlag().equals("1")) {
					mAreaTable.setVisibility(View.VISIBLE);
					open_areaflag_line.setVisibility(View.VISIBLE);
				} else {
					clearBankAreaInfo();
					mAreaTable.setVisibility(View.GONE);
					open_areaflag_line.setVisibility(View.GONE);
				}

				if (mMainBank.getSubBankFlag().equals("1")) {
					mSubBankTable.setVisibility(View.VISIBLE);
					open_subbank_line.setVisibility(View.VISIBLE);
				} else {
					clearSubBankInfo();
					mSubBankTable.setVisibility(View.GONE);
					open_subbank_line.setVisibility(View.GONE);
				}

				// The same consume-once rule as for provinces: while the bankName extra is set,
				// the restored sub-bank, area and province survive the first selection, and after
				// that every bank change wipes them.
				Intent i = getIntent();
				String bankName = i.getStringExtra("bankName");
				HPLog.e("------", "==dd===" + bankName );
				
				if(!TextUtils.isEmpty(bankName)) {
					i.putExtra("bankName", "");
				} else {
					clearSubBankInfo();
					clearBankAreaInfo();
					mBankProvince = null;
				}
			}

			@Override
			public void onNothingSelected(android.widget.AdapterView<?> parent) {

				HPLog.e("================", "==" + mSubBankName);
				mMainBank = null;
				mBankProvince = null;
				mSelectBankArea = null;

				clearSubBankInfo();
				clearBankAreaInfo();
			}
		});

		mProvinceAdapter = new ProvinceAdapter(this);
		mProvincesFlagSpinner.setAdapter(mProvinceAdapter);
		mProvincesFlagSpinner.setOnItemSelectedListener(mSelectedProvinceListener);

		mAreaFlag.addTextChangedListener(mBankAreaTextWatch);
		mAreaFlag.setLisenter(this);

		// The saved sub-bank is rebuilt from its code and name alone, so saveCard can send
		// subBankCode without a new lookup.
		if (!TextUtils.isEmpty(subBankCode) && !TextUtils.isEmpty(subBankName)) {
			mSubSelectedBank = new Bank();
			mSubSelectedBank.setBankCode(subBankCode);
			mSubSelectedBank.setBankName(subBankName);
		}

		mSubBank.setLisenter(this);
		mSubBank.addTextChangedListener(mTextWatch);

		// Created before the prefill setText calls below, which fire the watchers already
		// attached, and those watchers post to this handler.
		refreshHandler = new RefreshHandler(this);

		if (!TextUtils.isEmpty(areaId) && !TextUtils.isEmpty(areaName)) {
			mSelectBankArea = new BankArea();
			// parseInt throws NumberFormatException if the areaId extra is not numeric.
			mSelectBankArea.setBankAreaId(Integer.parseInt(areaId));
			mSelectBankArea.setBankAreaName(areaName);
		}

		if (!TextUtils.isEmpty(provinceId) && !TextUtils.isEmpty(provinceName)) {
			mProvinceTable.setVisibility(View.VISIBLE);
			open_provinces_line.setVisibility(View.VISIBLE);
		}

		if (!TextUtils.isEmpty(areaId) && !TextUtils.isEmpty(areaName)) {
			mAreaTable.setVisibility(View.VISIBLE);
			open_areaflag_line.setVisibility(View.VISIBLE);

			mAreaFlag.setText(areaName);
		}

		if (!TextUtils.isEmpty(subBankCode) && !TextUtils.isEmpty(subBankName)) {
			mSubBankTable.setVisibility(View.VISIBLE);
			open_subbank_line.setVisibility(View.VISIBLE);

			mSubBank.setText(subBankName);
		}

		// Keeps cardNum current so onClick validates what is actually on screen.
		mCardNo.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				cardNum = s.toString();

			}
		});
	}

	/**
	 * The watcher is removed while the field is emptied in code, so clearing neither schedules a
	 * query nor raises the "select" alert; it is attached again afterwards.
	 */
	private void clearBankAreaInfo() {
		mAreaFlag.removeTextChangedListener(mBankAreaTextWatch);
		mAreaFlag.setText("");
		mSelectBankArea = null;
		mAreaFlag.addTextChangedListener(mBankAreaTextWatch);
	}

	/**
	 * Same detach, clear, reattach order as clearBankAreaInfo, for the sub-bank field.
	 */
	private void clearSubBankInfo() {
		mSubBank.removeTextChangedListener(mTextWatch);
		mSubBank.setText("");
		mSubSelectedBank = null;
		mSubBank.addTextChangedListener(mTextWatch);
	}


	@Override
	protected void onStart() {
		super.onStart();
		// Fetches the main bank list only while the adapter is empty, so coming back to the screen
		// does not reload it or reset the selection.
		if (mMainAdapter.getCount() == 0) {
			queryMainBankList();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.saveChangebt:
			// Spaces are removed and then the number must be 16 to 19 digits and pass isLegalCard;
			// for example, four groups of four digits plus three more give 19 and pass the length
			// test.
			cardNum = cardNum.replace(" ", ""); 
			if(cardNum==null||cardNum.length()<16||cardNum.length()>19||!CommonUtils.isLegalCard(cardNum)){
				Toast.makeText(this, R.string.input_right_card_no_tip,Toast.LENGTH_SHORT).show();
				mCardNo.requestFocus();
			} else if (mMainBank == null) {
				Toast.makeText(this, R.string.select_bank_tip, Toast.LENGTH_SHORT).show();
			} else {
				// Each row flagged "1" is required; `break` leaves the switch without saving and
				// shows only the first missing field.
				if("1".equals(mMainBank.getProvinceFlag())){
					if (mProvincesFlagSpinner.getSelectedItemPosition() == AdapterView.INVALID_POSITION || mBankProvince == null) {
						Toast.makeText(this, R.string.select_bankProvince_tip,Toast.LENGTH_SHORT).show();
						break;
					}
				}
				// Area and sub-bank pass if an item was picked from the list or if the field holds
				// any typed text.
				if("1".equals(mMainBank.getAreaFlag())){
					if(mSelectBankArea == null&&TextUtils.isEmpty(mAreaFlag.getText().toString())){
						Toast.makeText(this, R.string.select_bankArea_tip,Toast.LENGTH_SHORT).show();
						break;
					}
				}
				if("1".equals(mMainBank.getSubBankFlag())){
					if(mSubSelectedBank==null&&TextUtils.isEmpty(mSubBank.getText().toString())){
						Toast.makeText(this, R.string.select_sub_bank_tip,Toast.LENGTH_SHORT).show();
						break;
					}
				}
				saveCard();
			}
			break;
		}
	}
	
	/**
	 * Builds the update request; phone, account, name and card number go through
	 * SecureManager.des, and the optional ids are added only when the bank's flag is "1" and a
	 * value exists. Returns false only when no account phone is stored; onClick ignores the
	 * result, and the reply is handled in netResponse.
	 */
	private boolean saveCard(){
		boolean result  = true;
		Hashtable<String, String> params = new Hashtable<String, String>();
		String phone = AccountUtils.getAccountPhone();
		if (TextUtils.isEmpty(phone)) {
			HPLog.e(TAG, "phone null");
			result = false;
		} else {
			String subBankCode = null;
			if (mSubSelectedBank != null) {
				subBankCode = mSubSelectedBank.getBankCode();
			}
			String provinceId = null;
			if(mBankProvince != null) {
				provinceId = String.valueOf(mBankProvince.getBankProvinceId());
			}
			
			String areaId = null;
			if(mSelectBankArea != null) {
				areaId = String.valueOf(mSelectBankArea.getBankAreaId());
			}
			// Spaces are stripped again here because cardNum can change after validation.
			String cardNo = cardNum.replace(" ", "");
			String bankId = mMainBank.getBankCode();
			String channel = ClientEngine.CHANNEL;

			params.put("phone", SecureManager.getInstance().des(phone, 1, null));
			params.put("account", SecureManager.getInstance().des(AccountUtils.getAccountName(), 1, null));
			params.put("name", SecureManager.getInstance().des(mName.getText().toString(), 1, null));
			params.put("cardNum", SecureManager.getInstance().des(cardNo, 1, null));
			if (mMainBank.getSubBankFlag().equals("1") && !TextUtils.isEmpty(subBankCode)) {
				params.put("subBankCode", subBankCode);
			}
			if(mMainBank.getProvinceFlag().equals("1") && !TextUtils.isEmpty(provinceId)) {
				params.put("provinceId", provinceId);
			}
			if(mMainBank.getAreaFlag().equals("1") && !TextUtils.isEmpty(areaId)) {
				params.put("areaId", areaId);
			}
			
			params.put("bankCode", bankId);
			params.put("channel", channel);
			params.put("newBankFlag", newBankFlag);
			doPost(this, "zztModifyCardNum.do", params);
		}
		return result;
	}
	
	@Override
	public void onBanksLoad(List<Bank> banks, String action) {
		// One callback serves two requests: the main bank list and the sub-bank search results.
		if ("zztBankList.do".equals(action)) {
			Intent i = getIntent();
			String bankCode = i.getStringExtra("bankCode");
			HPLog.e("devlog", "ModifyCashCard----bankCode:" + bankCode);
			mMainAdapter.refreshBanks(banks);
			if (!TextUtils.isEmpty(bankCode)) {
				// Finds the saved bank by code: with codes [A, B, C], a saved B gives index 1,
				// while an unknown code ends the loop at 3, equal to size, and falls back to index
				// 0.
				int i_index = 0;
				for (; i_index < banks.size(); i_index++) {
					if (banks.get(i_index).getBankCode().equals(bankCode)) {
						break;
					}

				}
				if (i_index == banks.size()) {
					i_index = 0;
				}
				mMainBank = banks.get(i_index);
				mMainSpinner.setSelection(i_index);
				// Blanked so a later reload of the list does not force the saved bank again.
				i.putExtra("bankCode", "");
			}
		} else if ("zztSubBankList.do".equals(action)) {
			mSubBank.refreshBanks(banks);
		}

	}
	
	@Override
	public void onBankProvincesLoad(List<BankProvince> province, String action) {
		// zztBankProvinceList.do
		if("zztBankProvinceList.do".equals(action)) {
			requestCurrentLocation(true);
			Intent i = getIntent();
			String bankProvinceid = i.getStringExtra("provinceId");
			HPLog.e("devlog", "ModifyCashCard----bankProvinceName:" + bankProvinceid);
			mProvinceAdapter.refreshBankProvinces(province);
			// The adapter is set again after its data changes, so the spinner rebuilds from the
			// new list.
			mProvincesFlagSpinner.setAdapter(mProvinceAdapter);
			
			// Same lookup as for banks, but ids are compared as strings, and an unmatched id falls
			// back to the first province.
			if (!TextUtils.isEmpty(bankProvinceid)) {
				int j = 0;
				for (; j < province.size(); j++) {
					if (String.valueOf(province.get(j).getBankProvinceId()).equals(bankProvinceid)) {
						break;
					}
					
				}
				
				if (j == province.size()) {
					j = 0;
				}
				
				mBankProvince = province.get(j);
				mProvincesFlagSpinner.setSelection(j);
				
				i.putExtra("provinceId", "");
			} else {
				// With no saved province the first entry is selected, which fires the province
				// listener and clears any area.
				mProvincesFlagSpinner.setSelection(0);
			}
		}
	}

	@Override
	public void onBankAreaLoad(List<BankArea> area, String action) {
		if("zztBankAreaList.do".equals(action)){
			// Area search results fill the area field's suggestion list.
			mAreaFlag.refreshBankArea(area);
		}

	}

	@Override
	public boolean netResponse(String action,
			Hashtable<String, Object> resp, boolean showAlert) {
		
		// A true return from the base class means it has already handled the reply, so the screen
		// reports cancel and closes the progress dialog.
		if(super.netResponse(action, resp, showAlert)){
			setResult(RESULT_CANCELED);
			closeProgressDialog();
		} else if(action.equals("zztModifyCardNum.do")){
			byte[] data = (byte[])resp.get("respData");
			LuaTable luaTable = LuaTableUtil.stringToLuaTable(data);
			
			Object rc = luaTable.rawget("responseCode");
			String errMessage = (String) luaTable.rawget("errMessage");
			int isResponseCode = -1;
			// responseCode may be a string or a Lua number, which arrives as a Double; if it is
			// missing it stays -1 and counts as a failure showing errMessage.
			if(rc != null){
				if(rc instanceof String){
					isResponseCode = Integer.parseInt((String)rc);
				}else{
					isResponseCode = ((Double)rc).intValue();
				}
			}
			if(isResponseCode!=0){
				showAlertDialog(ModifyCashCard.this, getString(R.string.tip),errMessage, true, null);
			}else{
				// Only the success dialog gets AlertOKButton, so the screen closes only after a
				// successful update.
				showAlertDialog(ModifyCashCard.this, getString(R.string.tip), getString(R.string.update_ModifyCashCard_Success), true, AlertOKButton);
			}
		}
		return true;
	}
	


	/**
	 * Closes the activity when the success dialog is confirmed.
	 */
	DialogInterface.OnClickListener AlertOKButton =  new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
       		finish();
        };
	};


	/**
	 * Called when a sub-bank is picked from the list; the watcher is detached so writing the
	 * chosen name into the field does not start another search.
	 */
	@Override
	public void onBankSelected(Bank bank) {
		mSubBank.removeTextChangedListener(mTextWatch);
		if (bank != null) {
			mSubSelectedBank = bank;
			mSubBank.setText(bank.getBankName());
		} else {
			mSubSelectedBank = null;
			mSubBank.setText("");
		}
		mSubBank.addTextChangedListener(mTextWatch);

	}

	/**
	 * The area counterpart of onBankSelected, with the same detach and reattach around setText.
	 */
	@Override
	public void onBankAreaSelected(BankArea area) {
		mAreaFlag.removeTextChangedListener(mBankAreaTextWatch);
		if (area != null) {
			mSelectBankArea = area;
			mAreaFlag.setText(area.getBankAreaName());
		} else {
			mSelectBankArea = null;
			mAreaFlag.setText("");
		}
		mAreaFlag.addTextChangedListener(mBankAreaTextWatch);

	}


	/**
	 * Static, and holds only a weak reference, so a pending delayed message does not keep a closed
	 * activity alive; if the activity is gone, the message is dropped.
	 */
	private static class RefreshHandler extends Handler {
		private WeakReference<ModifyCashCard> mActivity;

		private RefreshHandler(ModifyCashCard activity) {
			mActivity = new WeakReference<ModifyCashCard>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_MSG_TYPE_QUERY_SUBBANKLIST:
				String subBankName = (String) msg.obj;
				if (subBankName != null) {
					subBankName = subBankName.trim();
				}
				ModifyCashCard c = mActivity.get();
				// Text that is empty after trimming triggers no query.
				if (c != null && !TextUtils.isEmpty(subBankName)) {
					c.querySubBankList(c.mMainBank.getBankCode(), subBankName);
				}
				break;
			case HANDLER_MSG_TYPE_QUERY_BANKAREALIST:
				String areaName = (String) msg.obj;
				if (areaName != null) {
					areaName = areaName.trim();
				}
				ModifyCashCard activity = mActivity.get();
				if (activity != null && !TextUtils.isEmpty(areaName)) {
					// The province id is sent only when a province is chosen; otherwise the area
					// query gets null.
					if(activity.mBankProvince != null) {
						activity.queryAreaFlag(activity.mMainBank.getBankCode(), areaName, String.valueOf(activity.mBankProvince.getBankProvinceId()));
					} else {
						activity.queryAreaFlag(activity.mMainBank.getBankCode(), areaName, null);
					}
				}

			default:
				break;
			}
		}
	}
}
