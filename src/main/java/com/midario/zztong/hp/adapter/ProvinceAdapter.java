/*
 * Adapter for BankProvince entries, drawn in the shared bank_item row showing only the province
 * name. Callers replace the data through refreshBankProvinces, which notifies attached views, or
 * empty it through clearBankProvinces, which does not. Closed and drop-down rows differ only in
 * the text colour the drop-down applies.
 */
package com.midario.zztong.hp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.midario.framework.HPLog;
import com.midario.vendor99.R;
import com.midario.zztong.hp.bean.BankProvince;

import java.util.ArrayList;
import java.util.List;

public class ProvinceAdapter extends BaseAdapter {

	/**
	 * Holds copied references to the provinces; its size drives getCount and its indexes match row
	 * positions.
	 */
	List<BankProvince> mBankProvinces = new ArrayList<BankProvince>(100);
	LayoutInflater mLI = null;
	Context hpcontext;
	public ProvinceAdapter(Context c) {
		mLI = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		hpcontext = c;
	}

	public synchronized void refreshBankProvinces(List<BankProvince> bankProvinces) {
		mBankProvinces.clear();
		// Replaces the contents wholesale, so the spinner's positions refer to the new order
		// afterwards.
		mBankProvinces.addAll(bankProvinces);
		notifyDataSetChanged();
	}
	private Spinner mSpinner;
	public synchronized void clearBankProvinces(){
		// Leaves observers un-notified; an attached spinner may still ask for old positions until
		// a notify follows.
		mBankProvinces.clear();
	}
	@Override
	public int getCount() {
		return mBankProvinces.size();
	}

	@Override
	public Object getItem(int position) {
		return mBankProvinces.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View container;
		// Only a null convertView inflates a new row; otherwise the recycled one is filled in
		// again.
		if (convertView == null) {
			container = mLI.inflate(R.layout.bank_item, null);
		} else {
			container = convertView;
		}

		HPLog.i("BankProvinceAdapter", "getView:" + position);
		container.findViewById(R.id.ivBankLogo).setVisibility(View.GONE);
		TextView tvbankname = ((TextView) container.findViewById(R.id.tvBankName));
		tvbankname
				.setText(mBankProvinces.get(position).getBankProvinceName());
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
				.setText(mBankProvinces.get(position).getBankProvinceName());
		// The colour comes from a colour state list, so it can vary with the row's pressed or
		// selected state.
		tvbankname.setTextColor(hpcontext.getResources().getColorStateList(
				R.color.keyboardnumber));
		container.findViewById(R.id.ivChecked).setVisibility(View.GONE);
		
		return container;
	}
}
