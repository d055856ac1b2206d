/*
 * An edit text that acts as its own input filter, keeping typed amounts to digits with at most one
 * point, at most two decimals and a value no greater than maxMoney (1000000 unless changed). On
 * losing focus it rewrites the text with two decimals.
 */
package com.midario.zztong.hp.ui;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.midario.framework.ui.HPEditText;

import java.text.DecimalFormat;

public class MoneyEdit extends HPEditText implements InputFilter {
	private int maxMoney = 1000000;

	public MoneyEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFilters(new InputFilter[]{this});

		setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Non-empty text is reformatted with "#0.00", e.g. "12.5" becomes "12.50". A lone
				// "." becomes "0.00" because parseDouble cannot read it.
				if (hasFocus == false) {

					String str = MoneyEdit.this.getText().toString();
					if (str.length() > 0) {
						DecimalFormat df = new DecimalFormat();
						df.applyPattern("#0.00");
						if (str.equals(".")) {
							setText("0.00");
						} else {
							setText(df.format(Double.parseDouble(str)));
						}
					}
				}
			}
		});
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {

		// 被修改的字串中含有“.”时，计算去掉“.”后整个字符串的大小
		// 若超过限制的最大值，则保留“.”

		String strDest = dest.toString();
		// When the removed range contains the point, the remaining digits are read as one number.
		// With the default maximum, deleting "." from "12345.67" leaves 1234567, so "." is
		// returned to keep the point in place.
		if (dend > dstart)// 在修改或者删除
		{
			// 被修改的字串
			String strdest = strDest.substring(dstart, dend);
			int point = strdest.indexOf(".");
			if (point != -1) {
				// 计算整个字符串的大小
				strDest = strDest.replace(".", "");
				if (!strDest.equals("") && Double.parseDouble(strDest) > maxMoney) {
					return ".";
				}
			}
		}
		
		// Only one decimal point is allowed, in dest and source together. Apart from the point,
		// source must be digits, and an empty source passes.
		if((dest.toString().indexOf(".") != -1 || source.toString().indexOf(".") != source.toString().lastIndexOf("."))
				&& source.toString().indexOf(".") != -1){
			return "";
		}else if(!TextUtils.isDigitsOnly(source.toString().replace(".", "")))//TextUtils.isDigitsOnly()只支持数字
		{
			return "";
		}
		
		// The candidate is dest with source inserted at dstart, e.g. typing "5" at the end of
		// "99.9" gives "99.95".
		StringBuffer sb = new StringBuffer();
		sb.append(dest);
		sb.insert(dstart, source);
		String str = sb.toString();
		// A point typed into an empty field is let through even though it is not a number yet.
		if (str.equals(".")) {
			return source;
		}

		// Returning "" rejects the typed text, e.g. "1000001" with the default maximum.
		if (str.equals("") || Double.parseDouble(str) > maxMoney) {
			return "";
		}

		// 验证小数点精度，不得大于2位
		if (str.indexOf(".") != -1) {
			// 小数点后面的数字
			String str2 = str.substring(str.indexOf(".") + 1);
			int len2 = str2.length();
			// E.g. "1.23" plus "4" gives "1.234", which has three decimals and is rejected.
			if (len2 > 2) {
				return "";
			}
		}
		return source;
	}

	public void setMaxMoney(int maxMoney) {
		this.maxMoney = maxMoney;
	}

}
