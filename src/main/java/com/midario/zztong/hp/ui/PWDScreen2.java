/*
 * A linear layout that inflates the securitykeyboard0 layout and adds it as its only child.
 * Declaring this view in a layout therefore shows that keyboard.
 */
package com.midario.zztong.hp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.midario.vendor99.R;

public class PWDScreen2 extends LinearLayout{
	private LinearLayout layout;

	public PWDScreen2(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = (LinearLayout)inflater.inflate(R.layout.securitykeyboard0, null);
		addView(layout);
		
	}
	
}
