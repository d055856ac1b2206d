/*
 * Spinner-style adapter that shows BankArea names in the shared bank_item row, with the logo and
 * check mark hidden. refreshBankArea replaces the whole list and notifies observers. Drop-down
 * rows also get the keyboardnumber text colour.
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
import com.midario.zztong.hp.bean.BankArea;

import java.util.ArrayList;
import java.util.List;

public class AreaAdapter extends BaseAdapter {

	/**
	 * The adapter's own list; refresh copies the entries in, so later changes to the caller's list
	 * do not reach it.
	 */
	List<BankArea> mBankArea = new ArrayList<BankArea>(100);
	LayoutInflater mLI = null;
	Context hpcontext;
	public AreaAdapter(Context c) {
		mLI = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		hpcontext = c;
	}

	public synchronized void refreshBankArea(List<BankArea> bankArea) {
		// The clear runs first, so a null argument makes addAll throw and leaves the adapter empty
		// without any notify.
		mBankArea.clear();
		mBankArea.addAll(bankArea);
		notifyDataSetChanged();
	}

	public synchronized void clearBankAreas(){
		// Observers are not notified, so an attached view keeps its old rows until the next
		// refresh or notify.
		mBankArea.clear();
	}
	@Override
	public int getCount() {
		return mBankArea.size();
	}

	@Override
	public Object getItem(int position) {
		return mBankArea.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View container;
		// Recycled rows are reused as is; every shown field is set again below, so no stale name
		// or visibility carries over.
		if (convertView == null) {
			container = mLI.inflate(R.layout.bank_item, null);
		} else {
			container = convertView;
		}

		HPLog.i("BankProvinceAdapter", "getView:" + position);
		container.findViewById(R.id.ivBankLogo).setVisibility(View.GONE);
		TextView tvbankname = ((TextView) container.findViewById(R.id.tvBankName));
		tvbankname
				.setText(mBankArea.get(position).getBankAreaName());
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
				.setText(mBankArea.get(position).getBankAreaName());
		tvbankname.setTextColor(hpcontext.getResources().getColorStateList(
				R.color.keyboardnumber));
		container.findViewById(R.id.ivChecked).setVisibility(View.GONE);
		
		return container;
	}
}
