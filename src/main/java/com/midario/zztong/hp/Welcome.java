/*
 * Entry screen. It resets the version-check flag and, when ZZTConfig.ENV.CANSET is on, first lets
 * a tester point the client at another server, channel and CSN through a dialog. It then starts
 * version verification and moves to LoginActivity once the base class accepts the response. The
 * start time recorded in onCreate lets gotoLogin keep this screen up for at least one second.
 */
package com.midario.zztong.hp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.midario.framework.ClientEngine;
import com.midario.vendor99.R;
import com.midario.zztong.hp.config.ZZTConfig;

import java.util.Hashtable;

public class Welcome extends ZZTong {
	/**
	 * Elapsed-realtime timestamp taken in onCreate; it is monotonic, so wall-clock changes do not
	 * affect the minimum display time.
	 */
	private Long mTime;

	@Override
	protected boolean isListenerVoice() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.welcome);
		super.onCreate(savedInstanceState);
		mTime = SystemClock.elapsedRealtime();

		mIsMainPage = true;
	}

	@Override
	protected boolean isShownTopBar() {
		return false;
	}

	@Override
	protected boolean isShownTabs() {
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reset on every resume, before verification is started again.
		ClientEngine.getInstance().saveGlobal("VerifyVersionOK", false);

		if (ZZTConfig.ENV.CANSET) {
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			View tv = LayoutInflater.from(this)
					.inflate(R.layout.setting, null);
			final EditText etDomain = (EditText) tv
					.findViewById(R.id.et_domain);
			etDomain.setHint(ZZTConfig.ENV.SERVER);

			final EditText etPort = (EditText) tv.findViewById(R.id.et_port);
			etPort.setHint(String.valueOf(ZZTConfig.ENV.PORT));

			final EditText etCsn = (EditText) tv.findViewById(R.id.et_csn);
			if (ZZTConfig.ENV.SWIPERCSN) {
				etCsn.setEnabled(false);
				etCsn.setHint("使用刷卡器csn");
			} else
				etCsn.setHint(ZZTConfig.ENV.CSN);

			final EditText etChannel = (EditText) tv
					.findViewById(R.id.et_channel);
			etChannel.setHint(ZZTConfig.ENV.CHAN);

			ab.setView(tv);
			ab.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String domain = etDomain.getText().toString();
							if (TextUtils.isEmpty(domain)) {
								domain = etDomain.getHint().toString();
							}

							String port = etPort.getText().toString();
							if (TextUtils.isEmpty(port)) {
								port = etPort.getHint().toString();
							}

							String csn = etCsn.getText().toString();
							if (TextUtils.isEmpty(csn)) {
								csn = etCsn.getHint().toString();
							}

							String channel = etChannel.getText().toString();
							if (TextUtils.isEmpty(channel)) {
								channel = etChannel.getHint().toString();
							}

							ClientEngine
									.getInstance()
									.init(getApplicationContext(),
											ZZTConfig.ENV.HPV,
											"http://" + domain.trim() + ":"
													+ port.trim() + "/hpaySft/",
											channel);
							ZZTConfig.testerCsn = csn;
							// Verification runs only after the engine has been initialised with
							// the chosen server; the dialog is not cancelable, so OK is the only
							// way forward.
							doVerifyVersion(Welcome.this, false);
						}
					});
			ab.setCancelable(false);
			ab.create().show();
		} else {
			doVerifyVersion(this, false);
		}
	}

	@Override
	public boolean netResponse(String action, Hashtable<String, Object> resp,
			boolean showAlert) {
		// Login opens only when the base handling reports success; true is returned in every case.
		if (super.netResponse(action, resp, showAlert)) {
			gotoLogin();
		}

		return true;
	}

	private void gotoLogin() {
		long time = SystemClock.elapsedRealtime();
		// Enforces a one-second minimum on screen: a response 300 ms after onCreate posts the
		// switch with a 700 ms delay, while one arriving after 1000 ms switches at once.
		if (time - mTime > 1000) {
			startActivity(new Intent(Welcome.this, LoginActivity.class));
			Welcome.this.finish();
		} else {
			getWindow().getDecorView().postDelayed(new Runnable() {
				@Override
				public void run() {
					startActivity(new Intent(Welcome.this, LoginActivity.class));
					Welcome.this.finish();
				}
			}, 1000 - (time - mTime));
		}
	}

}
