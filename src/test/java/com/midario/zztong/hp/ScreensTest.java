package com.midario.zztong.hp;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.midario.vendor99.R;
import com.midario.zztong.hp.bean.Bill;

import org.junit.Test;

/** Every screen of the manifest opens with what its starter passes; its top bar answers. */
public class ScreensTest extends AppTestBase {

	@Test
	public void everyScreenOpensAndItsBackButtonCloses() throws Exception {
		login("shop0001", "pass1234");
		Bill bill = new Bill();
		bill.setTransTime("20261215093000");
		ActivityInfo[] screens = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		for (ActivityInfo info : screens) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
			Intent intent = new Intent(app, type).putExtra("bill", bill).putExtra("account", "shop0001").putExtra("phone", "13800138000")
					.putExtra("oldPhone", "13800138000").putExtra(ShowHtml.ShowHtml_Html_Path_Key, "http://127.0.0.1/help.html");
			Activity screen = open(type, intent);
			View back = screen.findViewById(R.id.left_bar);
			if (back != null && back.isShown()) {
				back.performClick();
				assertTrue(info.name, screen.isFinishing());
			}
		}
	}

	@Test
	public void guideRunsWithoutLogin() throws Exception {
		GuideActivity guide = open(GuideActivity.class, new Intent(app, GuideActivity.class));
		assertNull(shadowOf(guide).getNextStartedActivity());
		assertTrue(guide.findViewById(android.R.id.content).isShown());
	}
}
