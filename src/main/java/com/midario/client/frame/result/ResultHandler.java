package com.midario.client.frame.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

/**
 * Handles one scanned code of a kind: keeps the screen, the parsed content and the raw result.
 */
public abstract class ResultHandler {
	protected final Activity activity;
	protected final ParsedResult result;
	protected final Result rawResult;

	ResultHandler(Activity activity, ParsedResult result) {
		this(activity, result, null);
	}

	ResultHandler(Activity activity, ParsedResult result, Result rawResult) {
		this.activity = activity;
		this.result = result;
		this.rawResult = rawResult;
	}
}
