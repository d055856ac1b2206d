/*
 * Runs the merchant base-info form: name, ID number, shop name, optional ckNo, bank card, and a
 * bank chosen from a main-bank spinner with an optional province spinner, area field and sub-bank
 * field. Picking a main bank reads its province, area and sub-bank flags, which show or hide those
 * rows and reset them. Typing in the area or sub-bank field is debounced through RefreshHandler
 * into lookups whose results come back through the onBank...Load callbacks. The next button runs
 * checkField, then checkInfoInBackend posts zztUCInfo.do, and netResponse copies the form into the
 * same intent and starts PrepareImage. When opened with the recompose action, autoFill restores
 * earlier values from the intent extras and leaves one-shot markers so the first spinner
 * selections do not wipe them.
 */
package com.midario.zztong.hp;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.midario.framework.ClientEngine;
import com.midario.framework.HPLog;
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
import java.text.ParseException;
import java.util.Hashtable;
import java.util.List;

/**
 * Implements the sub-bank and bank-area picker callbacks, so an item chosen in those edit views
 * lands in mSubSelectedBank or mSelectBankArea.
 */
public class ComposeBaseInfo extends ZZTong implements HPSubBankEditView.OnBankLisenter,HPBankAreaEditView.OnBankAreaLisenter {
	
	private final String TAG = ComposeBaseInfo.class.getSimpleName();
	
	private ImageView mIvWenhao;
	//姓名
	private EditText mName;
	//身份证号
	private EditText mCertNo;
	//店铺名称
	private EditText mShopName;
	//催款号
	private EditText mCKNo;
	//主行spinner
	private Spinner mMainSpinner;
	//支行edittext
	private HPSubBankEditView mSubBank;
	
	private Spinner mProvincesFlagSpinner;
	
	private HPBankAreaEditView mAreaFlag;
	private View mProvinceTable;
	private View mAreaTable;
	private View mSubBankTable;
	private View open_provinces_line;
	private View open_areaflag_line;
	private View open_subbank_line;
	
	//银行卡号
	private EditText mCardNo;
	
	private BankAdapter mMainAdapter;
	private ProvinceAdapter mProvinceAdapter;
	
	/**
	 * Current selections, where null means nothing is chosen; the flags of mMainBank decide which
	 * of the other three rows are shown and required.
	 */
	private Bank mMainBank = null;
	private Bank mSubSelectedBank = null;
	private BankProvince mBankProvince = null;
	private BankArea mSelectBankArea = null;
	
	/**
	 * Message codes for the two debounced lookups; each watcher removes pending messages of its
	 * own code before posting, so at most one of each is queued.
	 */
	private static final int HANDLER_MSG_TYPE_QUERY_SUBBANKLIST = 1001;
	private static final int HANDLER_MSG_TYPE_QUERY_BANKAREALIST = 1002;
	private RefreshHandler refreshHandler;
	// Runs the delayed sub-bank and bank-area lookups posted by the text watchers
	private static class RefreshHandler extends Handler {
	    /**
	     * Held weakly so that a queued delayed message does not keep a finished activity alive.
	     */
	    private WeakReference<ComposeBaseInfo> mActivity;
	    
	    private RefreshHandler(ComposeBaseInfo activity) {
	        mActivity = new WeakReference<ComposeBaseInfo>(activity);
	    }
	    
	    @Override
	    public void handleMessage(Message msg) {
	        String tips = null;
	        ComposeBaseInfo activity = null;
	        switch (msg.what) {
	        case HANDLER_MSG_TYPE_QUERY_SUBBANKLIST:
	            // Text is trimmed, so whitespace-only input sends no query; the sub-bank lookup is
	            // scoped by the main bank's code.
	            tips = (String)msg.obj;
	            if (tips != null) {
	                tips = tips.trim();
	            }
	            activity = mActivity.get();
	            if (activity != null && !TextUtils.isEmpty(tips)) {
	                activity.querySubBankList(activity.mMainBank.getBankCode(), tips);
	            }
	            break;
	        case HANDLER_MSG_TYPE_QUERY_BANKAREALIST:
	            tips = (String)msg.obj;
	            if (tips != null) {
	                tips = tips.trim();
	            }
	            activity = mActivity.get();
	            if (activity != null && !TextUtils.isEmpty(tips)) {
	            	// The province id is sent only when a province is chosen; otherwise the area
	            	// query goes out with null.
	            	if(activity.mBankProvince!=null){
	            		activity.queryAreaFlag(activity.mMainBank.getBankCode(), tips,String.valueOf(activity.mBankProvince.getBankProvinceId()));
	            	}else{
	            		activity.queryAreaFlag(activity.mMainBank.getBankCode(), tips,null);
	            	}
	                
	            }
	            break;
	        }
	    }
	}

	/**
	 * Extras keys that autoFill writes and the spinner listeners read as one-shot markers.
	 */
	private final String KEY_SUBBANKNAME_BACKUP = "sub_bank_name_backup";
	private final String KEY_BANKNAME_BACKUP = "bank_name_backup";
	private final String KEY_BANKPROVINCENAME_BACKUP = "bankprovince_name_backup";

	private TextWatcher mTextWatch = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// A lookup is scheduled only when a real main bank (not Bank.INVALID_BANK_CODE) is
			// chosen; otherwise the user is told to pick a bank first.
			if (mMainBank != null && !Bank.INVALID_BANK_CODE.equals(mMainBank.getBankCode())) {
				// Drops the pending query and posts a new one 1000 ms later, so typing "abc"
				// quickly sends one query for "abc" after a second with no typing.
				refreshHandler.removeMessages(HANDLER_MSG_TYPE_QUERY_SUBBANKLIST);
				Message msg = refreshHandler.obtainMessage();
				msg.what = HANDLER_MSG_TYPE_QUERY_SUBBANKLIST;
				msg.obj = s.toString();
				refreshHandler.sendMessageDelayed(msg, 1000);
			} else {
				String title = getString(R.string.tip);
				String message = getString(R.string.select_bank_tip);
				showAlertDialog(ComposeBaseInfo.this, title, message);
			}
		}
    };
    private TextWatcher mBankAreaTextWatch = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			HPLog.e("bankinfo", "s"+mMainBank.getProvinceFlag());
			// When a bank's province flag is "1", a valid province is needed before its areas can
			// be searched; without one the alert shows and nothing is queued.
			if(mMainBank.getProvinceFlag().equals("1") && (mBankProvince==null || mBankProvince.getBankProvinceId()==BankProvince.INVALID_BANKPROVINCE_ID)){
				String title = getString(R.string.tip);
				String message = getString(R.string.select_Province_tip);
				showAlertDialog(ComposeBaseInfo.this, title, message);
			}else{
			refreshHandler.removeMessages(HANDLER_MSG_TYPE_QUERY_BANKAREALIST);
			Message msg = refreshHandler.obtainMessage();
			msg.what = HANDLER_MSG_TYPE_QUERY_BANKAREALIST;
			msg.obj = s.toString();
			refreshHandler.sendMessageDelayed(msg, 1000);
			}
		
		}
    };

	@Override
	protected void onStop() {
		super.onStop();
		mSubBank.onStop();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		HPLog.i(TAG, newConfig);
		super.onConfigurationChanged(newConfig);
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.base_info_edit);
		super.onCreate(savedInstanceState);
		
		mIvWenhao = (ImageView) findViewById(R.id.iv_wenhao);
		mIvWenhao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAlertDialog(ComposeBaseInfo.this, "", getString(R.string.tip_correct_merchant), true);
			}
		});
		
		mName = (EditText)findViewById(R.id.name);
		mCertNo = (EditText)findViewById(R.id.certNo);
		mShopName = (EditText)findViewById(R.id.shop_name);
		mCKNo = (EditText)findViewById(R.id.ckNo);
		
		mMainSpinner = (Spinner)findViewById(R.id.main_bank_spinner);
		mSubBank = (HPSubBankEditView)findViewById(R.id.sub_bank);
		
		mProvincesFlagSpinner = (Spinner)findViewById(R.id.opening_provinces_spinner);
		mAreaFlag=(HPBankAreaEditView)findViewById(R.id.opening_city_edit);
		mProvinceTable = findViewById(R.id.opening_provinces);
		mAreaTable=findViewById(R.id.opening_city_view);
		mSubBankTable=findViewById(R.id.opening_sub_bank);
		open_provinces_line=findViewById(R.id.opening_provinces_line);
		open_areaflag_line=findViewById(R.id.opening_city_line);
		open_subbank_line=findViewById(R.id.opening_sub_bank_line);
		
		mCardNo = (EditText)findViewById(R.id.card_no);
		
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(R.string.compose_base_info_title);
		// The recompose action marks a resubmission, so the warning and the stored failure
		// description are shown and the form is refilled from extras. autoFill runs before the
		// text watchers are attached below, so its setText calls schedule no lookups.
		if (getIntent()!=null && "com.android.hpzztong.recomposebaseinfo".equals(getIntent().getAction())) {
			findViewById(R.id.reupload_warning).setVisibility(View.VISIBLE);
			TextView tvFailDes = (TextView)findViewById(R.id.tv_failDes);
			tvFailDes.setText(AccountUtils.getAccountFailDes());
			autoFill();
		} else {
			findViewById(R.id.reupload_warning).setVisibility(View.GONE);
		}
		
		// The wrapper ignores clicks that come within 1000 ms of the last one, and the backend
		// check runs only when every field passes checkField.
		findViewById(R.id.nextButton).setOnClickListener(CommonUtils.createNoQuickResponseViewListener(1000, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (checkField()) {
					checkInfoInBackend();
				}
			}
		}));
		
		mMainAdapter = new BankAdapter(this);
		mMainSpinner.setAdapter(mMainAdapter);
		mMainSpinner.setOnItemSelectedListener(mSelectedListener);

		mProvinceAdapter=new ProvinceAdapter(this);
		mProvincesFlagSpinner.setAdapter(mProvinceAdapter);
		mProvincesFlagSpinner.setOnItemSelectedListener(mSelectedProvinceListener);
		
		mAreaFlag.addTextChangedListener(mBankAreaTextWatch);
		mAreaFlag.setLisenter(this);
		
		mSubBank.addTextChangedListener(mTextWatch);
		mSubBank.setLisenter(this);
		
		// Created after the watchers are attached, since they post to it only on later edits.
		refreshHandler = new RefreshHandler(ComposeBaseInfo.this);
		
	}
	
	/**
	 * The watcher is detached while the field is cleared, so emptying it schedules no lookup;
	 * clearBankAreaInfo uses the same pattern.
	 */
	private void clearSubBankInfo() {
		mSubBank.removeTextChangedListener(mTextWatch);
		mSubBank.setText("");
		mSubSelectedBank = null;
		mSubBank.addTextChangedListener(mTextWatch);
	}
	private void clearBankAreaInfo() {
		mAreaFlag.removeTextChangedListener(mBankAreaTextWatch);
		mAreaFlag.setText("");
		mSelectBankArea = null;
		mAreaFlag.addTextChangedListener(mBankAreaTextWatch);
	}
	@Override
	protected boolean isShownTabs() {
		return false;
	}
	
	
	/**
	 * Builds the zztUCInfo.do request from the form. It returns false without posting when no
	 * account phone is stored; true only means a post was sent, and the reply arrives in
	 * netResponse.
	 */
	private boolean checkInfoInBackend() {

		String phone = AccountUtils.getAccountPhone(); // 校验是否已登录
		    if (TextUtils.isEmpty(phone)) {
		        HPLog.e(TAG, "phone null");
		        return false;
		    } 
		    
		    String url = "zztUCInfo.do";
		    Hashtable<String, String> nameValuePairs = new Hashtable<String, String>();
		    
		    
		    String name = mName.getText().toString();
		    String certNo = mCertNo.getText().toString();
		    String shopName = mShopName.getText().toString().trim();
		    String ckNo = mCKNo.getText().toString();
		    String cardNo = mCardNo.getText().toString();
		    // Spaces are stripped, so "1234 5678 9012 3456" is sent as 16 digits.
		    cardNo = cardNo.replace(" ", "");
		    String bankCode = mMainBank.getBankCode();
		    String subBankCode = null;
		    if(mSubSelectedBank!=null){
		    	subBankCode = mSubSelectedBank.getBankCode();
		    }
		    String provinceId = null;
		    if(mBankProvince!=null){
		    	provinceId = String.valueOf(mBankProvince.getBankProvinceId());
		    }
		    String areaId = null;
		    if(mSelectBankArea!=null){
		    	areaId = String.valueOf(mSelectBankArea.getBankAreaId());
		    }
		    String channel = ClientEngine.CHANNEL;
		    String type = "0";
		    
		    // Personal fields go through SecureManager des with mode 1; bank codes and ids are
		    // sent as they are.
		    nameValuePairs.put("phone", SecureManager.getInstance().des(phone, 1, null));
		    nameValuePairs.put("name", SecureManager.getInstance().des(name, 1, null));
		    nameValuePairs.put("certNo", SecureManager.getInstance().des(certNo, 1, null));
		    // ckNo, sub-bank, province and area are put only when present, because Hashtable
		    // rejects null values; the province is also put only for banks whose province flag is
		    // "1".
		    if (!TextUtils.isEmpty(ckNo)) {
		    	nameValuePairs.put("ckNo", SecureManager.getInstance().des(ckNo, 1, null));
		    }
		    nameValuePairs.put("shopName", SecureManager.getInstance().des(shopName, 1, null));
		    nameValuePairs.put("cardNum", SecureManager.getInstance().des(cardNo, 1, null));
		    nameValuePairs.put("bankCode", bankCode);
		    if (!TextUtils.isEmpty(subBankCode)) {
		    	nameValuePairs.put("subBankCode", subBankCode);
			}
		    if (mMainBank.getProvinceFlag().equals("1") && !TextUtils.isEmpty(provinceId)) {
		    	nameValuePairs.put("provinceId", provinceId);
			}
		   
		    if (!TextUtils.isEmpty(areaId)) {
		    	nameValuePairs.put("areaId", areaId);
			}
		    nameValuePairs.put("newBankFlag", newBankFlag);
		    nameValuePairs.put("channel", channel);
		    nameValuePairs.put("type", type);
		    appendAddress(nameValuePairs, false);
		    doPost(this, url, nameValuePairs);

		    return true;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * Fills the form from the extras of a recompose intent. The main bank and province spinners
	 * cannot be set yet, so their ids stay in the extras for onBanksLoad and onBankProvincesLoad.
	 * The backup markers written here stop the first selection events from clearing the restored
	 * area and sub-bank.
	 */
	private void autoFill() {
		Intent intent = getIntent();
		String name = intent.getStringExtra("name");
		String certNo = intent.getStringExtra("certNo");
		String shopName = intent.getStringExtra("shopName");
		String cardNo = intent.getStringExtra("cardNum");
		String ckNo = intent.getStringExtra("ckNo");
		
		mName.setText(name);
		
		mCertNo.setText(certNo);
		
		mShopName.setText(shopName);
		
		mCardNo.setText(cardNo);
		
		mCKNo.setText(ckNo);
		
		String subBankCode = intent.getStringExtra("subBankCode");
		HPLog.e("bankinfo", "autoFill:"+subBankCode);
		String subBankName = intent.getStringExtra("subBankName");
		// A sub-bank is restored only when both its code and its name are present.
		if(!TextUtils.isEmpty(subBankCode) && !TextUtils.isEmpty(subBankName)){
			mSubSelectedBank = new Bank();
			mSubSelectedBank.setBankCode(subBankCode);
			mSubSelectedBank.setBankName(subBankName);
			mSubBank.setText(subBankName);
		}
		String provinceId  = intent.getStringExtra("provinceId");
		String provinceName = intent.getStringExtra("provinceName");
		
		if(!TextUtils.isEmpty(provinceId) && !TextUtils.isEmpty(provinceName)){
			HPLog.e("autoFill", "provinceId:"+provinceId);
			mBankProvince = new BankProvince();
			// Integer.parseInt throws on a non-numeric id.
			mBankProvince.setBankProvinceId(Integer.parseInt(provinceId));
			mBankProvince.setBankProvinceName(provinceName);
			intent.putExtra("bankprovince_name_backup", provinceName);
		}
		
		String areaId = intent.getStringExtra("areaId");
		String areaName = intent.getStringExtra("areaName");
		HPLog.e("autoFill", "areaId:"+areaId);
		if(!TextUtils.isEmpty(areaId) && !TextUtils.isEmpty(areaName)){
			mSelectBankArea = new BankArea();
			mSelectBankArea.setBankAreaId((Integer.parseInt(areaId)));
			mSelectBankArea.setBankAreaName(areaName);
			mAreaFlag.setText(areaName);
		}
		String bankName = intent.getStringExtra("bankName");
		intent.putExtra("bank_name_backup", bankName);
	}

	
	/**
	 * Checks the fields in screen order and stops at the first failure with a toast; it returns
	 * true only when all of them pass.
	 */
	private boolean checkField() {
		boolean valid = false;
		String userName = mName.getText().toString();
		if (CommonUtils.isNameLegal(userName) == false) {
			Toast.makeText(this, R.string.input_right_user_name_tip, Toast.LENGTH_SHORT).show();
			return valid;
		}
		
		String idNo = mCertNo.getText().toString();
		try {
			// A non-null result from IDCardValidate counts as a failure; a ParseException is
			// printed and the remaining checks still run.
			if (CommonUtils.IDCardValidate(idNo) != null) {
				Toast.makeText(this, R.string.input_right_id_no_tip, Toast.LENGTH_SHORT).show();
				return valid;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		String shopName = mShopName.getText().toString();
		if (TextUtils.isEmpty(shopName)) {
			Toast.makeText(this, R.string.input_shop_name_tip_please, Toast.LENGTH_SHORT).show();
			return valid;
		}
		if (!CommonUtils.isShopNameLegal(shopName)) {
			Toast.makeText(this, R.string.input_right_shop_name_tip, Toast.LENGTH_SHORT).show();
			return valid;
		}
		
		// Both a spinner position and a mMainBank object are required; the province check follows
		// the same rule, but only for banks whose province flag is "1".
		boolean hasBank = mMainSpinner.getSelectedItemPosition() != Spinner.INVALID_POSITION;
		if (!hasBank || mMainBank == null) {
			Toast.makeText(this, R.string.select_bank_tip, Toast.LENGTH_SHORT).show();
			return valid;
		}
		if("1".equals(mMainBank.getProvinceFlag())){
			boolean hasProvince = mProvincesFlagSpinner.getSelectedItemPosition()!= Spinner.INVALID_POSITION;
			if(!hasProvince || mBankProvince ==null){
				Toast.makeText(this, R.string.select_bankProvince_tip, Toast.LENGTH_SHORT).show();
				return valid;
			}
		}
		
		// For the area and the sub-bank, either a picked item or any typed text satisfies the
		// check.
		if("1".equals(mMainBank.getAreaFlag())){
			if(mSelectBankArea == null && TextUtils.isEmpty(mAreaFlag.getText().toString())){
				Toast.makeText(this, R.string.select_bankArea_tip, Toast.LENGTH_SHORT).show();
				return valid;
			}
		}
		
		if("1".equals(mMainBank.getSubBankFlag())){
			if(mSubSelectedBank == null && TextUtils.isEmpty(mSubBank.getText().toString())){
				Toast.makeText(this, R.string.select_sub_bank_tip, Toast.LENGTH_SHORT).show();
				return valid;
			}
		}
	    
	    
	    String cardNo = mCardNo.getText().toString();
	    cardNo = cardNo.replace(" ", "");
	    // After spaces are removed, the length must be 16 to 19 digits before isLegalCard is
	    // asked, so 15 digits fail without calling it.
	    if (cardNo == null || cardNo.length() < 16 || cardNo.length() > 19 || !CommonUtils.isLegalCard(cardNo)) {
	    	Toast.makeText(this, R.string.input_right_card_no_tip, Toast.LENGTH_SHORT).show();
	    	return valid;
		}

		
		valid = true;
		return valid;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The main bank list is fetched only while the adapter is empty, so returning to the
		// screen keeps the loaded list; onBanksLoad then calls requestCurrentLocation once the
		// list arrives.
		if (mMainAdapter.getCount() == 0) {			
			queryMainBankList();
		} else {
			requestCurrentLocation(true);
		}
	}
	
	@Override
	public boolean netResponse(String action, Hashtable<String, Object> resp,
			boolean showAlert) {
		// Only when the base handler returns false does the zztUCInfo.do reply lead on to
		// PrepareImage.
		boolean result = super.netResponse(action, resp, showAlert);
		if (!result) {
			if ("zztUCInfo.do".equals(action)) {
				// The incoming intent is reused with its action cleared, so its existing extras
				// travel along and the next screen no longer carries the recompose action.
				Intent i = getIntent();
				i.setAction(null);
				i.setClass(ComposeBaseInfo.this, PrepareImage.class);
				String name = mName.getText().toString();
				String certNo = mCertNo.getText().toString();
				String shopName = mShopName.getText().toString();
				String cardNo = mCardNo.getText().toString();
				String ckNo = mCKNo.getText().toString().trim();
				cardNo = cardNo.replace(" ", "");
				
				String bankCode =mMainBank.getBankCode();
				String subBankCode = null;
				String subBankName = null;
				mSubBank = (HPSubBankEditView)findViewById(R.id.sub_bank);
				if(mSubSelectedBank!=null){					
					subBankCode = mSubSelectedBank.getBankCode();
					subBankName = mSubSelectedBank.getBankName();
				}
				
				String provinceId = null;
				String provinceName = null;
				if(mBankProvince!=null){
					provinceId =String.valueOf(mBankProvince.getBankProvinceId());
					provinceName = mBankProvince.getBankProvinceName();
				}
				
				String areaId = null;
				String areaName = null;
				if(mSelectBankArea!=null){
					areaId = String.valueOf(mSelectBankArea.getBankAreaId());
					areaName = mSelectBankArea.getBankAreaName();
				}
				
				i.putExtra("name", name);
		    	i.putExtra("certNo", certNo);
		    	i.putExtra("shopName", shopName);
		    	i.putExtra("ckNo", ckNo);
		    	i.putExtra("cardNum", cardNo);
				i.putExtra("bankCode", bankCode);
				i.putExtra("bankName", mMainBank.getBankName());
				// Rows that the bank does not use get empty strings, which overwrite any values
				// the reused intent carried from earlier.
				if (mMainBank.getProvinceFlag().equals("1")) {
					i.putExtra("provinceName", provinceName);
					i.putExtra("provinceId", provinceId);
				} else {
					i.putExtra("provinceName", "");
					i.putExtra("provinceId", "");
				}
				if (mMainBank.getAreaFlag().equals("1")) {
					i.putExtra("areaId", areaId);
					i.putExtra("areaName", areaName);
				} else {
					i.putExtra("areaId", "");
					i.putExtra("areaName", "");
				}
		    	if (mMainBank.getSubBankFlag().equals("1")) {
		    		i.putExtra("subBankCode", subBankCode);
		    		i.putExtra("subBankName", subBankName);
				} else {
					i.putExtra("subBankCode", "");
					i.putExtra("subBankName", "");
				}
				
				startActivity(i);
			}
		}
		return result;
	}

	@Override
	public void onBanksLoad(List<Bank> banks, String action) {
		// Main-bank and sub-bank list replies arrive here, told apart by action.
		if ("zztBankList.do".equals(action)) {
			requestCurrentLocation(true);
			String bankCode = getIntent().getStringExtra("bankCode");
			mMainAdapter.refreshBanks(banks);
			// A pending bankCode extra picks the matching bank; with no match the index falls back
			// to 0, so three banks and no match give i == 3 and then 0. The extra is emptied
			// afterwards so later loads do not reselect.
			if (!TextUtils.isEmpty(bankCode)) {	
				HPLog.i("sss", "onBanksLoad-------"+bankCode);
				int i = 0;
				for (; i < banks.size(); i++) {
					if ( banks.get(i).getBankCode().equals(bankCode)) {
						break;
					}
				}
				
				if (i == banks.size()) {
					i = 0;
				}
				
				mMainBank = banks.get(i);
				mMainSpinner.setSelection(i);
				getIntent().putExtra("bankCode", "");
			}
		}else if ("zztSubBankList.do".equals(action)) {
			mSubBank.refreshBanks(banks);
			
		}
		
	}

	@Override
	public void onBankProvincesLoad(List<BankProvince> province, String action) {
	 // Uses the same matching as onBanksLoad, but compares province ids as strings. The adapter is
	 // set on the spinner again after the refresh, and the provinceName and provinceId extras are
	 // emptied after use; with no stored id the first province is selected.
	 if ("zztBankProvinceList.do".equals(action)){
		 requestCurrentLocation(true);
		String bankProvinceId = getIntent().getStringExtra("provinceId");
		HPLog.e("bankinfo", "bankProvinceName:"+bankProvinceId);
		mProvinceAdapter.refreshBankProvinces(province);
		mProvincesFlagSpinner.setAdapter(mProvinceAdapter);
		if (!TextUtils.isEmpty(bankProvinceId)) {	
			int i = 0;
			for (; i < province.size(); i++) {
				if ( String.valueOf(province.get(i).getBankProvinceId()).equals(bankProvinceId)) {
					break;
				}
			}
			
			if (i == province.size()) {
				i = 0;
			}
			
			mBankProvince = province.get(i);
			mProvincesFlagSpinner.setSelection(i);
			getIntent().putExtra("provinceName", "");
			getIntent().putExtra("provinceId", "");
			
		}else{
			mProvincesFlagSpinner.setSelection(0);
		}
	}
	}
	@Override
	public void onBankAreaLoad(List<BankArea> area, String action) {
			if ("zztBankAreaList.do".equals(action)) {
				// The matched areas go to the area edit view, which offers them for picking.
				mAreaFlag.refreshBankArea(area);
			} 
		}

	@Override
	public void onBankSelected(Bank bank) {
		// The watcher is off during setText, so showing the chosen name schedules no new lookup
		// for it; a null bank clears both the text and the selection.
		mSubBank.removeTextChangedListener(mTextWatch); //解决死循环bug
		if (bank != null) {
			mSubSelectedBank = bank;
			mSubBank.setText(bank.getBankName());
		} else {
			mSubSelectedBank = null;
			mSubBank.setText("");
		}
		mSubBank.addTextChangedListener(mTextWatch);
	}
	private AdapterView.OnItemSelectedListener mSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				mMainBank = (Bank)parent.getAdapter().getItem(position);
				HPLog.e("bankinfo", "mMainBank:"+mMainBank.getBankName());
				// Each flag equal to "1" shows its row, and a province row also starts a province
				// list query; an unused area or sub-bank row is cleared as it hides.
				if(mMainBank.getProvinceFlag().equals("1")){
					mProvinceTable.setVisibility(View.VISIBLE);
					open_provinces_line.setVisibility(View.VISIBLE);
					queryBankProvinceFlag(mMainBank.getBankCode());
				} else {
					mBankProvince = null;
					mProvinceTable.setVisibility(View.GONE);
					open_provinces_line.setVisibility(View.GONE);
				}
				if(mMainBank.getAreaFlag().equals("1")){
					mAreaTable.setVisibility(View.VISIBLE);
					open_areaflag_line.setVisibility(View.VISIBLE);
				}else{
					clearBankAreaInfo();
					mAreaTable.setVisibility(View.GONE);
					open_areaflag_line.setVisibility(View.GONE);
				}
				
				if(mMainBank.getSubBankFlag().equals("1")){
					mSubBankTable.setVisibility(View.VISIBLE);
					open_subbank_line.setVisibility(View.VISIBLE);
				}else{
					clearSubBankInfo();
					mSubBankTable.setVisibility(View.GONE);
					open_subbank_line.setVisibility(View.GONE);
				}

				// A non-empty bank-name marker from autoFill is consumed once, which keeps the
				// restored area, sub-bank and province; every other selection change clears all
				// three.
				Intent intent = getIntent();
				String bankNameBackup = intent.getStringExtra(KEY_BANKNAME_BACKUP);
				if (!TextUtils.isEmpty(bankNameBackup)) {
					intent.putExtra(KEY_BANKNAME_BACKUP, "");
				} else {
					
					clearSubBankInfo();
					clearBankAreaInfo();
					mBankProvince = null;
				}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// With no bank selected, every dependent selection is reset too.
			mMainBank = null;
			mBankProvince = null;
			mSelectBankArea = null;
			clearSubBankInfo();
			clearBankAreaInfo();
		}
	};
	
	private AdapterView.OnItemSelectedListener mSelectedProvinceListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				mBankProvince = (BankProvince)parent.getAdapter().getItem(position);
				HPLog.e("bankinfo", "mSelectedProvinceListener---position:"+position);
				HPLog.e("bankinfo", "ComposeBaseInfo:"+mBankProvince.getBankProvinceName());
				Intent intent = getIntent();
				// As with the main bank, a non-empty province marker is consumed once, so the
				// restored area survives the first province selection; later changes clear the
				// area.
				String bankProvinceName = intent.getStringExtra(KEY_BANKPROVINCENAME_BACKUP);
				HPLog.e("ComposeBaseInfo", "bankProvinceName:"+bankProvinceName);
				if (!TextUtils.isEmpty(bankProvinceName)) {
					intent.putExtra(KEY_BANKPROVINCENAME_BACKUP, "");
				}else{
					clearBankAreaInfo();
				}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			mSelectBankArea = null;
			clearBankAreaInfo();
		}
	};
	@Override
	protected void goBack() {
		// When the screen was opened from the registration result, back goes to the account tab
		// instead of the default behaviour.
		boolean fromReg = getIntent().getBooleanExtra("from_reg_result", false);
		if (fromReg) {
			onAccountTab(null);
		} else {		
			super.goBack();
		}
	}
	@Override
	public void onBankAreaSelected(BankArea bank) {
		// Mirrors onBankSelected for the area field and mSelectBankArea.
		mAreaFlag.removeTextChangedListener(mBankAreaTextWatch); //解决死循环bug
		if (bank != null) {
			mSelectBankArea = bank;
			mAreaFlag.setText(bank.getBankAreaName());
		} else {
			mSelectBankArea= null;
			mAreaFlag.setText("");
		}
		mAreaFlag.addTextChangedListener(mBankAreaTextWatch);
	}

}
