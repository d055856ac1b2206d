/*
 * A text field that opens a bank-picker dialog when tapped and reports the chosen bank to a
 * registered callback. The field cannot take focus, so a tap reaches the click listener, which
 * calls popDialog. popDialog builds a fresh dialog holding a search box and a bank list. Text
 * watchers passed to addTextChangedListener are not attached to this field. The last one given is
 * attached to each dialog's search box instead. One BankAdapter, created in init, is shared by
 * every dialog, refreshBanks and matchBank, and onStop dismisses any open dialog.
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
import com.midario.zztong.hp.adapter.BankAdapter;
import com.midario.zztong.hp.bean.Bank;

import java.util.List;

/**
 * 模块:开户银行控件
 * 功能描述:开户银行控件
 */
public class HPSubBankEditView extends EditText
{
	/**
	 * 内容view
	 */
	private View mContainer;
	/**
	 * 内容view:输入框
	 */
	private EditText mEt;
	/**
	 * 内容view:银行卡列表
	 */
	private ListView mBankListView;
	/**
	 * 弹出显示银行卡列表框
	 */
    private AlertDialog mAlertDialog;
    /**
     * 内部监听器
     */
    private TextWatcher mTextWatcher;
    /**
     * 外部监听器
     */
	private OnBankLisenter mListener;
	/**
	 * 银行卡列表适配器
	 */
	BankAdapter mBankAdapter = null;
	
	public HPSubBankEditView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}
	
	public HPSubBankEditView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	
	public HPSubBankEditView(Context context)
	{
		super(context);
		init();
	}
	
	/*弹出开户银行选择窗口框*/
	private void popDialog()
	{
		AlertDialog.Builder ab = new AlertDialog.Builder(getContext());
		ab.setTitle(R.string.public_opening_bank_hint);
		ab.setView(createContent());
		mAlertDialog = ab.create();
		mAlertDialog.show();
	}

	
	public void onStop()
	{
		closeDialog();
	}
	
	private void closeDialog()
	{
		// dismiss can throw if the window is already gone, so the reference is nulled on both
		// paths and a later call does nothing.
		try {
			if(mAlertDialog != null){
				mAlertDialog.dismiss();
				mAlertDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			mAlertDialog = null;
		}
	}
	
	/**
	 * 初始化
	 */
	public void init()
	{
		// Without focus the soft keyboard never opens on this field, and the click listener below
		// becomes the only way to change it.
		setFocusable(false);
		setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				popDialog();
			}
		});
		mBankAdapter = new BankAdapter(getContext());
	}
	
	/**
	 * 组建内容view
	 */
	private View createContent()
	{
		// Each dialog inflates a new layout, so the stored watcher is attached again to the new
		// search box every time.
		mContainer = inflate(getContext(), R.layout.pop_subbank_dialog, null);
		mEt = (EditText) mContainer.findViewById(R.id.et_subbank);
		if (mTextWatcher != null) {
			mEt.addTextChangedListener(mTextWatcher);
		}
		
		mBankListView = (ListView) mContainer.findViewById(R.id.sub_bank_list);
		// The list is given half the screen height, e.g. 1920 px gives 960 px.
		mBankListView.getLayoutParams().height = ZZTong.screenHeight / 2;
		mBankListView.setDivider(getResources().getDrawable(R.color.bank_list_view_divider));
		mBankListView.setDividerHeight(1);

		
		mBankListView.setAdapter(mBankAdapter);
		mBankListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				mAlertDialog.dismiss();
				if(mListener != null)
				{
					// Only when a listener is set is closeDialog called, which also clears
					// mAlertDialog before the bank is handed over.
					closeDialog();
					mListener.onBankSelected((Bank) parent.getAdapter().getItem(position));
				}
			}
		});
		mBankAdapter.clearBank();
		return mContainer;
	}
	
	/**
	 * 内部监听器
	 */
	@Override
	public void addTextChangedListener(TextWatcher watcher)
	{
		// Only one watcher is kept, and a later call replaces the earlier one.
		mTextWatcher = watcher;
	}
	
	/**
	 * 设置外部监听器和监听方法
	 * @param listener
	 */
	public void setLisenter(OnBankLisenter listener)
	{
		mListener = listener;
	}
	
	/**
	 * 接口:开户银行选择回调方法
	 */
	public interface OnBankLisenter
	{
		public void onBankSelected(Bank bankBean);
	}
	
	/**
	 * 刷新银行卡信息列表,更新数据源
	 * @param banks
	 */
	public synchronized void refreshBanks(List<Bank> banks){
        // Synchronized so that concurrent calls replace the adapter data one at a time.
        mBankAdapter.refreshBanks(banks);
	}
	
	/**
	 * 开户银行名称匹配
	 * @param bankName
	 */
	public Bank matchBank(String bankName){
		if(TextUtils.isEmpty(bankName)) return null;
		Bank bank = null;
		// Linear scan with a case-sensitive equals that stops at the first match. It returns null
		// for an empty name or when no bank matches.
		for(int i=0; i<mBankAdapter.getCount(); i++){
			Bank temp = (Bank)mBankAdapter.getItem(i);
			if(bankName.equals(temp.getBankName())){
				bank = temp;
				break;
			}
		}
		return bank;
	}
}
