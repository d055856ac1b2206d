/*
 * Dropdown bank picker: a row with a hidden logo, the bank name or a hint, a divider and an arrow.
 * A click opens a PopupWindow that lists the banks added through addBanks. Choosing a row stores
 * its index in mSelected, shows that bank's logo and name in the row and closes the popup.
 * BankAdapter reads mBanks and mSelected directly, and getSelectedBankId maps the index back to a
 * bank id.
 */
package com.midario.zztong.hp.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.midario.framework.HPLog;
import com.midario.vendor99.R;

import java.util.ArrayList;
import java.util.List;

public class HPSelectBankView extends LinearLayout {
	private ImageView mBankLogo;
	private ImageView mArrow;
	private TextView mBankName;

	private PopupWindow mPopup;
	/**
	 * Index into mBanks of the chosen bank. -1 means nothing is chosen, and getSelectedBankId then
	 * returns null.
	 */
	private int mSelected = -1;

	private class Bank {
		public Bank(String id, String name, int resId) {
			this.bankId = id;
			this.name = name;
			this.logoResId = resId;
		}

		String bankId;
		String name;
		int logoResId;
	}

	/**
	 * Banks in the order they were added; list positions index straight into this list.
	 */
	private List<Bank> mBanks = new ArrayList<Bank>(2);

	public HPSelectBankView(Context context) {
		super(context);
		init();
	}

	public HPSelectBankView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);

		mBankLogo = new ImageView(getContext());
		mBankLogo.setClickable(false);
		// The logo stays hidden until a bank is picked, so at first the row shows only the hint.
		mBankLogo.setVisibility(View.GONE);

		mArrow = new ImageView(getContext());
		mArrow.setClickable(false);
		mArrow.setImageResource(R.drawable.pull_down);

		mBankName = new TextView(getContext());
		mBankName.setClickable(false);
		mBankName.setTextColor(Color.BLACK);
		mBankName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimensionPixelSize(R.dimen.normal_text_size));
		mBankName.setHintTextColor(getResources().getColor(
				R.color.bank_name_hint_color));

		setGravity(Gravity.CENTER_VERTICAL);

		setBackgroundResource(R.drawable.block_bg);

		addView(mBankLogo, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Zero width with weight 1 gives the name all spare width, which pushes the divider and
		// arrow to the right edge.
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		ll.leftMargin = (int) getResources().getDimension(
				R.dimen.interval_controls);
		addView(mBankName, ll);

		ImageView ivDiv = new ImageView(getContext());
		ivDiv.setBackgroundColor(getResources().getColor(
				R.color.bank_list_view_divider));
		// A divider 2 pixels wide that spans the row height.
		addView(ivDiv, new LinearLayout.LayoutParams(2,
				LinearLayout.LayoutParams.MATCH_PARENT));

		LinearLayout.LayoutParams arrowLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		int margin = (int) getResources()
				.getDimension(R.dimen.interval_controls);
		arrowLayout.rightMargin = margin;
		arrowLayout.leftMargin = margin;
		addView(mArrow, arrowLayout);

		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBankSelect(v);
			}
		});

		mPopup = new PopupWindow(getContext());
		mPopup.setHeight(LayoutParams.WRAP_CONTENT);
		mPopup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pull_down_box));
		ListView lv = new ListView(getContext());
		lv.setDivider(getResources()
				.getDrawable(R.color.bank_list_view_divider));
		lv.setDividerHeight(1);
		// The adapter holds no copy of its own; it reads mBanks on each call.
		lv.setAdapter(new BankAdapter(getContext()));

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A position outside mBanks leaves the selection as it was, but the popup still
				// closes.
				if (mBanks != null && position >= 0
						&& mBanks.size() > position) {
					mSelected = position;
					mBankLogo.setVisibility(View.VISIBLE);
					mBankLogo.setImageResource(mBanks.get(position).logoResId);
					mBankName.setText(mBanks.get(position).name);
				}

				mPopup.dismiss();
			}
		});

		mPopup.setContentView(lv);

		// Focusable, so the popup takes input focus while it is open.
		mPopup.setFocusable(true);
		mPopup.setTouchable(true);
	}

	private void showBankSelect(View view) {
		if (!mPopup.isShowing()) {
			// The width is set to match the clicked row on every show. If the popup is already
			// showing, it is left alone.
			mPopup.setWidth(view.getWidth());
			mPopup.showAsDropDown(view);
		}
	}

	/**
	 * 
	 * @return true if dismiss popup window
	 * */
	public boolean dismissPopup() {
		// Returns true only when an open popup was closed by this call.
		if (mPopup.isShowing()) {
			mPopup.dismiss();
			return true;
		}

		return false;
	}

	public void setBankHints(int resId) {
		mBankName.setHint(resId);
	}

	public String getSelectedBankId() {
		// Covers the -1 default and any index past the list end; both return null.
		if (mSelected >= 0 && mSelected < mBanks.size()) {
			return mBanks.get(mSelected).bankId;
		}
		return null;
	}

	/**
	 * 
	 * @param bankId
	 *            the id map to our system ID
	 * */
	public void addBanks(String bankId, String bankName, int resourceId) {
		// Appends without checking for duplicate ids; the new bank goes to the end of the list.
		mBanks.add(new Bank(bankId, bankName, resourceId));
	}

	private class BankAdapter extends BaseAdapter {
		private LayoutInflater li;

		public BankAdapter(Context context) {
			li = LayoutInflater.from(context);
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

			HPLog.i("HPSelectBank", "get postion " + position);
			// Rows are recycled, so every field is set on each call, including hiding the check
			// mark on rows that are not selected.
			View container = (convertView == null) ? li.inflate(
					R.layout.bank_item, null) : convertView;

			((ImageView) container.findViewById(R.id.ivBankLogo))
					.setImageResource(mBanks.get(position).logoResId);
			((TextView) container.findViewById(R.id.tvBankName))
					.setText(mBanks.get(position).name);
			if (mSelected == position) {
				((ImageView) container.findViewById(R.id.ivChecked))
						.setVisibility(View.VISIBLE);
			} else {
				((ImageView) container.findViewById(R.id.ivChecked))
						.setVisibility(View.GONE);
			}

			return container;
		}
	}
}
