/*
 * Presents a list of Bill records as rows of the bill_item layout, one row per list entry in list
 * order. getCount and getItem read the list given to the constructor. getView inflates a row only
 * once and caches its views in a BillPojo kept as the row's tag. On every call it rewrites all
 * fields and visibilities, so a recycled row never keeps data from its previous bill.
 */
package com.midario.zztong.hp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midario.framework.utils.CommonUtils;
import com.midario.framework.utils.DateUtils;
import com.midario.vendor99.R;
import com.midario.zztong.hp.ZZTong;
import com.midario.zztong.hp.bean.Bill;

import java.util.List;

public class QueryBillsAdapter extends BaseAdapter{
	/**
	 * Held by reference, not copied, so changes to the caller's list show up here; a null list
	 * makes getCount throw.
	 */
	private List<Bill>                    bills    =null;
	private LayoutInflater inflater = null;
	public QueryBillsAdapter(ZZTong zzTong, List<Bill> billsOrig){
		bills = billsOrig;
		inflater = LayoutInflater.from(zzTong) ;
	}
	@Override
	public int getCount() {
		return bills.size();
	}

	@Override
	public Object getItem(int position) {
		return bills.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not stay with a bill if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new holder is built on every call but is replaced by the cached one when the recycled
		// row already carries a tag.
		BillPojo billPojo=new BillPojo();
		if (convertView != null && convertView.getTag() != null) {
			billPojo = (BillPojo) convertView.getTag();
		} else {
			convertView = (LinearLayout) inflater.inflate(R.layout.bill_item, null);
			billPojo.transTimeTextView=(TextView) convertView.findViewById(R.id.transTime);
			billPojo.transStatusTextView=(TextView) convertView.findViewById(R.id.transStatus);
			billPojo.transSNTextView=(TextView) convertView.findViewById(R.id.transSn);
			billPojo.cardNoInTextView=(TextView) convertView.findViewById(R.id.cardNoIn);
			billPojo.cardNoOutTextView=(TextView) convertView.findViewById(R.id.cardNoOut);
			billPojo.amountTextView=(TextView) convertView.findViewById(R.id.amount);
			billPojo.feeTextView=(TextView) convertView.findViewById(R.id.fee);
			billPojo.totalTextView=(TextView) convertView.findViewById(R.id.total);
			// The whole serial-number row, hidden as one unit when a bill has no serial.
			billPojo.hView= convertView.findViewById(R.id.trTransSn);
			convertView.setTag(billPojo);
		}
		Bill bill=bills.get(position);
		// A null or empty serial hides the row. The old text stays in the view but is invisible
		// until a bill with a serial sets it again.
		if(bill.getTransSN()==null||bill.getTransSN().length()<=0)
			billPojo.hView.setVisibility(View.GONE);
		else {
			billPojo.hView.setVisibility(View.VISIBLE);
			billPojo.transSNTextView.setText(bill.getTransSN());
		}
		// Parses the stored compact timestamp, fourteen digits with no separators, and shows it
		// again with dashes and colons.
		billPojo.transTimeTextView.setText(DateUtils.formatDateToString(DateUtils.formatStringToDate(bill.getTransTime(), "yyyyMMddHHmmss"), "yyyy-MM-dd HH:mm:ss"));
		// Only status 0 counts as failure; any other value shows success.
		if(bill.getStatus()==0)
			billPojo.transStatusTextView.setText(R.string.deal_fail);
		else
			billPojo.transStatusTextView.setText(R.string.deal_success);
		billPojo.cardNoInTextView.setText(bill.getCardNoIn());
		billPojo.cardNoOutTextView.setText(bill.getCardNoOut());
		// Amount and fee are held in hundredths, and the double cast keeps the cents, so 1234
		// becomes 12.34 before formatting.
		billPojo.amountTextView.setText(CommonUtils.formatMoney((double)bill.getAmount()/100));
		billPojo.feeTextView.setText(CommonUtils.formatMoney((double)bill.getFee()/100));
		billPojo.totalTextView.setText(CommonUtils.formatMoney(bill.getTotal()/100));
		// Transfer bills show the total without the division and hide the inbound card, amount and
		// fee containers; the else branch undoes this for other bills.
		if(bill.getAppcode()==Bill.APPCODE.TRANS){
			billPojo.totalTextView.setText(CommonUtils.formatMoney(bill.getTotal()));
			convertView.findViewById(R.id.cardNoInContainer).setVisibility(View.GONE);
			convertView.findViewById(R.id.amountContainer).setVisibility(View.GONE);
			convertView.findViewById(R.id.feeContainer).setVisibility(View.GONE);
		} else {
			// recycled rows may have these hidden from a previous bill
			convertView.findViewById(R.id.cardNoInContainer).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.amountContainer).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.feeContainer).setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	/**
	 * Row holder, so findViewById runs only when a row is inflated and not on each rebind.
	 */
	class BillPojo{
		public TextView transTimeTextView = null;
		public TextView transStatusTextView = null;
		public TextView transSNTextView = null;
		public TextView cardNoInTextView = null;
		public TextView cardNoOutTextView = null;
		public TextView amountTextView = null;
		public TextView feeTextView = null;
		public TextView totalTextView = null;
		public View hView=null;
	}
	
}
