/*
 * A button that disables itself for a countdown (60 s by default) and shows the seconds left after
 * its original label. Only the two-argument constructor records the label and creates mHandler, so
 * with the other constructors startLocker returns at once. mCounter reposts itself each second
 * until cancelLocker removes it and enables the button again.
 */
package com.midario.zztong.hp.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.Button;

public class VerificationCodeButton extends Button {
	final static int MAX = 60;
	public Handler mHandler = null;
	public Runnable mCounter = null;
	int mLockTime = MAX;
	int mLockCount = 0;

	String btnName = "";

	public VerificationCodeButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

	}

	public VerificationCodeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		btnName = getText().toString();

		mHandler = new Handler();
	}

	public VerificationCodeButton(Context context) {
		super(context);
	}

	public void startLocker(int time) {

		if (mHandler == null) {
			return;
		}

		// A time of zero or less keeps the previous lock time.
		if (time > 0) {
			mLockTime = time;
		}
		mLockCount = 0;
		Enabled(false);
		if (mCounter != null) {
			mHandler.removeCallbacks(mCounter);
		}

		if (mCounter == null) {
			mCounter = new Runnable() {

				@Override
				public void run() {
					// Reposting comes first so the ticking goes on until removeCallbacks. The
					// first run shows time − 1 immediately, e.g. 60 gives "(59)".
					mHandler.postDelayed(mCounter, 1000);
					mLockCount++;
					if (btnName == null || btnName.trim().length() <= 0) {
						cancelLocker();
					} else {
						setText(btnName + "(" + (mLockTime - mLockCount) + ")");
					}

					if (mLockCount >= mLockTime) {
						cancelLocker();
					}
				}
			};
		}

		mHandler.post(mCounter);
	}

	public void cancelLocker() {

		if (btnName == null || btnName.trim().length() <= 0) {
		} else {
			// The suffix for the current count is stripped before mLockCount is reset, so it
			// matches the shown text.
			setText(btnName.replace("(" + (mLockTime - mLockCount) + ")", ""));
		}

		mLockCount = 0;
		if (mCounter != null) {
			mHandler.removeCallbacks(mCounter);
			Enabled(true);
		}
	}

	private void Enabled(boolean enabled) {
		setEnabled(enabled);
	}
}
