/*
 * List adapter for saved bank cards. changeAccounts turns card numbers into items with a bank logo
 * chosen by card-bin lookup. getView shows each masked number and, for items marked for deletion,
 * a delete area with lighter text and a grey logo. Marks are set one item at a time or all
 * together, and a tap on a row's delete button is passed as that row's position to the
 * OnDeleteItemListener; removal itself happens only through removeAccount.
 */
package com.midario.zztong.hp.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midario.framework.utils.CommonUtils;
import com.midario.vendor99.R;
import com.midario.zztong.hp.config.ZZTConfig;

import java.util.LinkedList;
import java.util.List;

public class ListCardPackAdapter extends BaseAdapter{
	/**
	 * A 4x5 identity colour matrix: every channel maps to itself, so applying it draws the logo in
	 * its normal colours.
	 */
	public static final float[] BT_NOT_SELECTED = new float[] { 1, 0, 0, 0, 0,
         0, 1, 0, 0, 0,
         0, 0, 1, 0, 0,
         0, 0, 0, 1, 0, };
	
	private List<CardPackItem> mList;
	private LayoutInflater mInflater;
	private int mItemLayoutId;

	public ListCardPackAdapter(Context context, int resourceId) {
		mInflater = LayoutInflater.from(context);
		mItemLayoutId = resourceId;
			mList = new LinkedList<CardPackItem>();
			
	}
	
	/**
	 * Records only the last showOrHideAllDeleteIcon choice; changeAccounts resets it to false, and
	 * single-item toggles leave it unchanged.
	 */
	private boolean mAllShown = false;
	public boolean isAllShown() {
		return mAllShown;
	}

	public void showOrHideAllDeleteIcon(boolean b) {
		mAllShown = b;
		for(CardPackItem cpi : mList){
			cpi.setDelete(b);
		}
		this.notifyDataSetChanged();
	}
	public interface OnDeleteItemListener{
		public void deleteItem(int pos);
	}
	private OnDeleteItemListener mDeleteListener;
	public void setDeleteListener(OnDeleteItemListener v){
		mDeleteListener = v;
	}
	/**
	 * A tap is dropped when no listener is set; the listener gets the position, from which it can
	 * read the card with getCardNo.
	 */
	private void notifyDeleteListener(int pos){
		if(mDeleteListener != null)
			mDeleteListener.deleteItem(pos);
	}
	
	
	public void changeAccounts(List<String> accounts , Resources res) {
		
			//查找银行卡图标
		mList.clear();
			for (String acc : accounts) {
				int logoId = R.drawable.bankdefault;
				// Every BankConfig is checked without stopping, so when several bins match, the
				// last one in enum order wins; with no match the default logo stays.
				for (ZZTConfig.BankConfig bc: ZZTConfig.BankConfig.values()){
					if (CommonUtils.inStringArray(res,bc.mCardbinArray, acc)) {
						logoId = bc.mLogoId;
					}
				}
				
				
				// New items start with the delete mark false, in line with the mAllShown reset
				// below.
				CardPackItem entity = new CardPackItem(logoId, acc);
				
				
				mList.add(entity);
				
			}

		mAllShown = false;
		this.notifyDataSetChanged();
	}
	
	public void showDeleteAccountAtPos(int pos, boolean show){
		// An out-of-range position is ignored, but observers are still notified.
		if(pos >=0 && pos < mList.size()){
			mList.get(pos).setDelete(show);
		}
		this.notifyDataSetChanged();
	}
	
	public void removeAccount(int pos){
		// Removal shifts later items down by one, so positions held by a caller go stale; e.g.
		// removing 1 from [A, B, C] puts C at position 1.
		if(pos >=0 && pos < mList.size()){
			mList.remove(pos);
		}
		this.notifyDataSetChanged();
	}
	
	public String getCardNo(int pos){
		 // No bounds check here: an out-of-range position throws IndexOutOfBoundsException.
		 return mList.get(pos).getCardNo();
	}

	
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		View container;
		if (convertView == null) {
			holder = new ViewHolder();
			View viewDeleteLayout = mInflater.inflate(mItemLayoutId, null);
			holder.bankImage = (ImageView) viewDeleteLayout.findViewById(R.id.bankImage);
			holder.nameText = (TextView) viewDeleteLayout.findViewById(R.id.carNumber);
			holder.llDelete = (RelativeLayout) viewDeleteLayout.findViewById(R.id.llDelete);
			holder.btnDelete = (LinearLayout) viewDeleteLayout.findViewById(R.id.btnDelete);
			viewDeleteLayout.setTag(holder);
			container = viewDeleteLayout;
		} else {
			container = convertView;
			holder = (ViewHolder) convertView.getTag();
		}
		// The position is stored on the button at every bind, so a recycled row reports the row it
		// currently shows.
		holder.btnDelete.setTag(position);
		holder.bankImage.setImageResource(mList.get(position).getBankImageId());
		holder.nameText.setText(CommonUtils.convertCardNo2Enc(mList.get(position).getCardNo()));
		// Both branches pass no view to hide and no right padding, so only the delete area, the
		// text colour and the logo filter change.
		if(mList.get(position).isDelete()){
			showDelLayout(holder.llDelete,holder.nameText,null,holder.bankImage,false);
		}else{
			hideDelLayout(holder.llDelete,holder.nameText,null, holder.bankImage,false);
		}
		// Each bind replaces the listener; it reads the tag at click time.
		holder.btnDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				notifyDeleteListener((Integer)v.getTag());
			}
		});
		return container;
	}
	
	
	private void hideDelLayout(RelativeLayout llDelete,TextView tvBianSe,View viewToGone,ImageView ivToGray,boolean isRightPading){
		llDelete.setVisibility(View.GONE);
		tvBianSe.setTextColor(Color.parseColor("#5E5E5E"));
		if(viewToGone!=null){
			if(isRightPading){
				viewToGone.setBackgroundColor(Color.parseColor("#00000000"));
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewToGone.getLayoutParams();
				params.setMargins(0, 0, 0, 0);
			}
			viewToGone.setVisibility(View.VISIBLE);
		}
		if(ivToGray!=null){
			// Identity filter, so a logo greyed earlier returns to full colour.
			ivToGray.setColorFilter(new ColorMatrixColorFilter(BT_NOT_SELECTED));
		}
	}
	
	private void showDelLayout(RelativeLayout llDelete,TextView tvBianSe,View viewToGone,ImageView ivToGray,boolean isRightPading){
		llDelete.setVisibility(View.VISIBLE);
		tvBianSe.setTextColor(Color.parseColor("#B3B3B3"));
		if(viewToGone!=null){
			viewToGone.setVisibility(View.GONE);
		}
		if(ivToGray!=null){
			
			ivToGray.setColorFilter(changeImageColorToGray());
		}
		
		// Only with both a view and isRightPading does the view get the input background, 1 px
		// padding and a 40 dp right margin in pixels; e.g. at density 2.0 that is 80 px.
		if(isRightPading&&viewToGone!=null){
			viewToGone.setBackgroundResource(R.drawable.input);
			viewToGone.setPadding(1, 1, 1, 1);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewToGone.getLayoutParams();
			params.setMargins(0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, llDelete.getContext().getResources().getDisplayMetrics()), 0);
			viewToGone.setVisibility(View.VISIBLE);
			
		}else if(viewToGone!=null){
			viewToGone.setVisibility(View.GONE);
		}
	}
	
	// 去色滤镜，把图标显示为灰色
	private ColorMatrixColorFilter changeImageColorToGray(){
    	ColorMatrix cm = new ColorMatrix();
    	cm.setSaturation(0);
    	ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);
        return cf;
	}
	
	private class ViewHolder {
		ImageView bankImage;
		TextView nameText;
		RelativeLayout llDelete;
		LinearLayout btnDelete;
	}
	
	/**
	 * Holds a logo resource id, a card number and the delete mark; the mark is its only mutable
	 * state.
	 */
	static class CardPackItem {

		private int mBankImageId;
		private String mCardNo;
		private boolean mMarkDelete;
		
		public CardPackItem(int bankImage, String cardNo) {
			mBankImageId = bankImage;
			mCardNo = cardNo;
		}

		public String getCardNo() {
			return mCardNo;
		}

		public int getBankImageId() {
			return mBankImageId;
		}

		public void setDelete(boolean flag) {
			mMarkDelete = flag;
		}

		public boolean isDelete() {
			return mMarkDelete;
		}

	}
	
	

}
