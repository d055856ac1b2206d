/*
 * Numeric keypad inflated from a layout: each digit key reports its own label, and the delete and
 * OK keys report their actions through the listener set with setClickButtonLinster. That listener
 * must be set before the first press, since onClick calls it without a check.
 */
package com.midario.framework.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.midario.vendor99.R;

public class HPNumberKeyboard extends HPKeyBoard implements View.OnClickListener {

	private OnClickButtonLinster clickButtonLinster;

	public HPNumberKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.hp_number_keyboard,this);
		for (int i = 0; i < idButtonNumbers.length; i++) {
			Button btn = (Button) this.findViewById(idButtonNumbers[i]);
			btn.setOnClickListener(this);
		}
		// OK is the last entry of idButtonNumbers, so it must stay last for setOKButtonText to
		// relabel the right key.
		btnOK = (Button) findViewById(idButtonNumbers[idButtonNumbers.length-1]);

		ImageButton btnDelete = (ImageButton) findViewById(R.id.hpKbDelete);
		btnDelete.setOnClickListener(this);

	}

	/**
	 * All entries are cast to Button in the constructor, and every id here other than hpKbOk
	 * reaches the default branch, which sends the button's label as the digit.
	 */
	private static final int idButtonNumbers[] = new int[] { R.id.hpKbNum0,
			R.id.hpKbNum1, R.id.hpKbNum2, R.id.hpKbNum3, R.id.hpKbNum4,
			R.id.hpKbNum5, R.id.hpKbNum6, R.id.hpKbNum7, R.id.hpKbNum8,
			R.id.hpKbNum9, R.id.hpKbOk };
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hpKbDelete:
			clickButtonLinster.onClickDelete();
			break;
		case R.id.hpKbOk:
			clickButtonLinster.onClickOK();
			break;
		default:
			String num = ((Button) v).getText().toString();
			clickButtonLinster.onClickNumButton(num);
			break;
		}

	}

	public void setClickButtonLinster(OnClickButtonLinster clickButtonLinster) {
		this.clickButtonLinster = clickButtonLinster;
	}

	private Button btnOK;
	public void setOKButtonText(String btnText){
		btnOK.setText(btnText);
	}
	
}
