/*
 * Same grouping as HPBankCardEdit, but on a plain EditText. One watcher strips spaces, rebuilds
 * four-character blocks, writes them back and places the cursor. isRun makes it skip the call that
 * its own setText sets off.
 */
package com.midario.zztong.hp.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 *  此控件为银行卡输入
 *  主要将输入的银行卡号进行4位一空格的格式进行显示，已到达易于辨认的目的 
 **/
public class HPBankCardEditView extends EditText {
	private boolean isRun = false;
	private String d = "";

	public HPBankCardEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBankCardTypeOn();
	}

	public void setBankCardTypeOn() {
		this.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (isRun) {
					isRun = false;
					return;
				}
				isRun = true;
				d = "";
				String newStr = s.toString().replace(" ", "");
				int index = 0;
				for (; index + 4 < newStr.length(); index += 4) {
					d += newStr.substring(index, index + 4) + " ";
				}
				d += newStr.substring(index, newStr.length());
				int i = getEditTextCursorIndex(HPBankCardEditView.this);
				setText(d);

				// Any exception from setSelection is ignored, and the formatted text stays in
				// place.
				try {
					if (i % 5 == 0 && before == 0) {
						if (i + 1 <= d.length())
							setSelection(i + 1);
						else
							setSelection(d.length());
					} else if (before == 1 && i < d.length()) {
						setSelection(i);
					} else if (before == 0 && i < d.length()) {
						setSelection(i);
					} else {
						setSelection(d.length());

					}

				} catch (Exception ex) {

				}

			}

			/**
			 * 
			 * 得到光标所在的位置
			 */
			public int getEditTextCursorIndex(EditText editText) {
				return editText.getSelectionStart();
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});

	}

}
