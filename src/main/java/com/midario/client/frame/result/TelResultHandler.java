package com.midario.client.frame.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

public final class TelResultHandler extends ResultHandler {
	public TelResultHandler(Activity activity, ParsedResult result) {
		super(activity, result);
	}
}
