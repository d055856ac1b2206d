/*
 * Abstract TableLayout base for the on-screen keypads, declaring the listener through which they
 * report digit, delete and OK presses.
 */
package com.midario.framework.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;

public abstract class HPKeyBoard extends TableLayout {

	public HPKeyBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static interface OnClickButtonLinster {
		public void onClickNumButton(String num);
		public void onClickDelete();
		public void onClickOK();
	}
}
