package com.midario.client.frame.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

public final class SMSResultHandler extends ResultHandler {
	public SMSResultHandler(Activity activity, ParsedResult result) {
		super(activity, result);
	}
}
