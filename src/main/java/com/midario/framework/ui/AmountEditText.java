/*
 * Edit field for money amounts that keeps at most two decimals while typing, drops a ".00"
 * fraction when it gains focus for editing, and pads the fraction to two digits when focus leaves;
 * it listens to its own focus changes.
 */
package com.midario.framework.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

public class AmountEditText extends EditText implements android.view.View.OnFocusChangeListener {
	public AmountEditText(Context context) {
		this(context, null);
	}

	public AmountEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public AmountEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setOnFocusChangeListener(this);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		String str = getText().toString();
		if (str.length() != 0) {
			if (hasFocus) {
				// Only a dot after the first character counts here, so "12.00" turns into "12" but
				// ".00" is left as it is.
				if (str.indexOf(".") > 0) {						
					if (str.substring(str.lastIndexOf(".") +1 ).equals("00"))
						setText(str.substring(0, str.lastIndexOf(".")));
				}
			} else {
				// On blur, pads to two decimals: "12" becomes "12.00", "12." and "12.5" become
				// "12.00" and "12.50", and ".5" becomes ".50".
				String postfix = ".00"; 
				if (str.indexOf(".") >= 0) {
					postfix = str.substring(str.lastIndexOf("."));
					str = str.replace(postfix, "");
					while (postfix.length() < 3)
						postfix+="0";
					
					
				}
				setText(str + postfix);
			}
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		String str = getText().toString();
		// Cuts anything past two digits after the first dot and moves the cursor to the end, so
		// "12.345" becomes "12.34".
		if (str.contains(".") && str.substring(str.indexOf(".") + 1).length() > 2) {
			setText(str.subSequence(0, str.indexOf(".") + 3));
			setSelection(getText().toString().length());
		}
	}

}
