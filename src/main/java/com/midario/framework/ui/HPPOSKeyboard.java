/*
 * POS keypad inflated from a layout that adds a dot key, a double-zero key and a cancel key to the
 * number pad. Text keys report their label, while cancel, delete and OK, which are image buttons,
 * report their actions. All of them go through one listener that also handles cancel, and it must
 * be set before the first press.
 */
package com.midario.framework.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.midario.vendor99.R;

public class HPPOSKeyboard extends HPKeyBoard implements View.OnClickListener{
	
	private POSKeyboardOnClickButtonLinster clickButtonLinster;
	
	public HPPOSKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.hp_vpos_keyboard, this);
		for (int i = 0; i < idButtonNumbers.length; i++) {
			Button btn = (Button) this.findViewById(idButtonNumbers[i]);
			btn.setOnClickListener(this);
		}

		ImageButton btnCancle = (ImageButton) findViewById(R.id.hpKbCancle);
		btnCancle.setOnClickListener(this);
		
		ImageButton btnDelete = (ImageButton) findViewById(R.id.hpKbDelete);
		btnDelete.setOnClickListener(this);
		
		ImageButton btnOK = (ImageButton) findViewById(R.id.hpKbOk);
		btnOK.setOnClickListener(this);
		
	}
	
	/**
	 * Only text keys belong here, since each is cast to Button; the dot and double-zero keys send
	 * whatever label the layout gives them.
	 */
	private static final int idButtonNumbers[] = new int[]{
		R.id.hpKbNum0,
		R.id.hpKbNum1,
		R.id.hpKbNum2,
		R.id.hpKbNum3,
		R.id.hpKbNum4,
		R.id.hpKbNum5,
		R.id.hpKbNum6,
		R.id.hpKbNum7,
		R.id.hpKbNum8,
		R.id.hpKbNum9,
		R.id.hpKbDot,
		R.id.hpKbDouble0};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.hpKbDelete:
				clickButtonLinster.onClickDelete();
				break;
			case R.id.hpKbOk:
				clickButtonLinster.onClickOK();
				break;
			case R.id.hpKbCancle:
				clickButtonLinster.onClickCancel();
				break;
			default:
				String num = ((Button)v).getText().toString();
				clickButtonLinster.onClickNumButton(num);
				break;
			}
		
	}
	
	public void setClickButtonLinster(POSKeyboardOnClickButtonLinster clickButtonLinster) {
		this.clickButtonLinster = clickButtonLinster;
	}

	/**
	 * Adds cancel to the base callbacks so that a single listener handles every key of this pad.
	 */
	public static interface POSKeyboardOnClickButtonLinster extends OnClickButtonLinster {
		public void onClickCancel();
	}
}
