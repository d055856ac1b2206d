/*
 * Adapter that lists Bank names in the shared bank_item row, with the logo and check mark always
 * hidden. refreshBanks swaps in a new list and notifies observers. getDropDownView builds the same
 * row but also applies the keyboardnumber colour to the name.
 */
package com.midario.zztong.hp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midario.framework.HPLog;
import com.midario.vendor99.R;
import com.midario.zztong.hp.bean.Bank;

import java.util.ArrayList;
import java.util.List;

public class BankAdapter extends BaseAdapter {

	/**
	 * The adapter's own list; positions passed to getView and getItem index straight into it.
	 */
	List<Bank> mBanks = new ArrayList<Bank>(100);
	LayoutInflater mLI = null;
	Context hpcontext;

	public BankAdapter(Context c) {
		mLI = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		hpcontext = c;
	}

	public synchronized void refreshBanks(List<Bank> banks) {
		// The list is emptied before copying, so a null argument leaves the adapter empty after
		// addAll throws.
		mBanks.clear();
		mBanks.addAll(banks);
		notifyDataSetChanged();
	}

	public synchronized void clearBank(){
		// No notify here: views bound to this adapter show the old count until something calls
		// notifyDataSetChanged.
		mBanks.clear();
	}
	@Override
	public int getCount() {
		return mBanks.size();
	}

	@Override
	public Object getItem(int position) {
		return mBanks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View container;
		// A convertView is reused without checking its layout, so it is expected to come from
		// bank_item as well.
		if (convertView == null) {
			container = mLI.inflate(R.layout.bank_item, null);
		} else {
			container = convertView;
		}

		HPLog.i("BankAdapter", "getView:" + position);
		container.findViewById(R.id.ivBankLogo).setVisibility(View.GONE);
		TextView tvbankname = ((TextView) container.findViewById(R.id.tvBankName));
		tvbankname
				.setText(mBanks.get(position).getBankName());
		container.findViewById(R.id.ivChecked).setVisibility(View.GONE);
		
		return container;
		
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View container;
		if (convertView == null) {
			container = mLI.inflate(R.layout.bank_item, null);
		} else {
			container = convertView;
		}

		container.findViewById(R.id.ivBankLogo).setVisibility(View.GONE);
		TextView tvbankname = ((TextView) container.findViewById(R.id.tvBankName));
		tvbankname
				.setText(mBanks.get(position).getBankName());
		tvbankname.setTextColor(hpcontext.getResources().getColorStateList(
				R.color.keyboardnumber));
		container.findViewById(R.id.ivChecked).setVisibility(View.GONE);
		
		return container;
	}
}
