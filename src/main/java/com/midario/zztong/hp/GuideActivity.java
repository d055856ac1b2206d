package com.midario.zztong.hp;

import android.os.Bundle;

import com.midario.vendor99.R;

/**
 * The guide pages, shown without login, top bar or tabs.
 */
public class GuideActivity extends ZZTong {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.guide);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected boolean isShownTopBar() {
		return false;
	}

	@Override
	protected boolean isShownTabs() {
		return false;
	}
}
