/*
 * A field that takes no typing and, when tapped, opens a dialog with a search box and a list of
 * bank areas from one shared AreaAdapter. Picking a row closes the dialog and passes the BankArea
 * to the registered OnBankAreaLisenter. Watchers given to this view are attached to the dialog's
 * search box, not to the view. refreshBankArea fills the adapter, and matchBankArea searches it.
 */
package com.midario.zztong.hp.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.midario.vendor99.R;
import com.midario.zztong.hp.ZZTong;
import com.midario.zztong.hp.adapter.AreaAdapter;
import com.midario.zztong.hp.bean.BankArea;

import java.util.List;

public class HPBankAreaEditView extends EditText {
	private ListView mBankAreaListView;
	private View mContainer;
	private EditText mEt;
	private AlertDialog mAlertDialog;
	private OnBankAreaLisenter mAreaListener;
	private TextWatcher mTextWatcher;
	
	/**
	 * One adapter for the view's lifetime, reused by every dialog createContent builds and read by
	 * matchBankArea.
	 */
	AreaAdapter mBankAreaAdapter = null;

	public HPBankAreaEditView(Context context) {
		super(context);
		init();
	}

	
	public HPBankAreaEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HPBankAreaEditView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void areaDialog() {
		AlertDialog.Builder ab = new AlertDialog.Builder(getContext());
		ab.setTitle(R.string.public_opening_bankProvince_hint);
		ab.setView(createContent());
		mAlertDialog = ab.create();
		mAlertDialog.show();
	}

	
	public void onStop(){
		closeDialog();
	}
	
	/**
	 * Clears mAlertDialog even when dismiss throws, so a later call does not act on a dead dialog.
	 */
	private void closeDialog(){
		try{
			if (mAlertDialog != null) {
				mAlertDialog.dismiss();
				mAlertDialog = null;
			}
		}catch(Exception e){
			e.printStackTrace();
			mAlertDialog = null;
		}
		
	}

	public void init() {
		// Not focusable, so a tap goes to the click listener and opens the dialog instead of
		// starting text entry.
		setFocusable(false);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				areaDialog();
			}
		});
		
		mBankAreaAdapter = new AreaAdapter(getContext());
	}

	private View createContent() {
		mContainer = View.inflate(getContext(),
				R.layout.pop_subbank_dialog, null);
		mEt = (EditText)mContainer.findViewById(R.id.et_subbank);
		// Only the last watcher passed in is attached, and only if it was set before this dialog
		// is built.
		if (mTextWatcher != null) {
			mEt.addTextChangedListener(mTextWatcher);
		}
		mBankAreaListView = (ListView) mContainer.findViewById(R.id.sub_bank_list);
		// List height is half of ZZTong.screenHeight whatever the item count, e.g. 1920 gives 960.
		mBankAreaListView.getLayoutParams().height = ZZTong.screenHeight / 2;

		mBankAreaListView.setDivider(getResources().getDrawable(
				R.color.bank_list_view_divider));
		mBankAreaListView.setDividerHeight(1);
		mBankAreaListView.setAdapter(mBankAreaAdapter);

		mBankAreaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mAlertDialog.dismiss();
				
				if (null != mAreaListener) {
					closeDialog();
					mAreaListener.onBankAreaSelected((BankArea)parent.getAdapter().getItem(position));
				}
			}
		});
		mBankAreaAdapter.clearBankAreas();
		return mContainer;
	}
	
	@Override
	public void addTextChangedListener(TextWatcher textWatcher) {
		// Keeps the watcher instead of registering it on this view, and replaces any earlier one.
		mTextWatcher = textWatcher;
	}
	
	public void setLisenter(OnBankAreaLisenter listener){
		this.mAreaListener = listener;
	} 
	
	public interface OnBankAreaLisenter {
		void onBankAreaSelected(BankArea bankArea);
	}
	
	public synchronized void refreshBankArea(List<BankArea> data) {
		mBankAreaAdapter.refreshBankArea(data);
	}

	/**
	 * bank area match with bank area list, return null if not match any one.
	 * */
	public BankArea matchBankArea(String bankAreaName) {
		// A null or empty name returns null without scanning. Otherwise the first item whose name
		// equals the argument exactly is returned, or null if none does.
		if (!TextUtils.isEmpty(bankAreaName)) {
			BankArea bankArea = null;
			for (int i = 0; i < mBankAreaAdapter.getCount(); i++) {
				BankArea temp = (BankArea)mBankAreaAdapter.getItem(i);
				if (bankAreaName.equals(temp.getBankAreaName())) {
					return temp;
				}
			}
			return bankArea;
		}
		return null;
	}
}
