package com.midario.zztong.hp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class StartupTest extends AppTestBase {

	@Test
	public void currentVersionGoesOnToLogin() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
		assertEquals(Welcome.class.getName(), found.get(0).activityInfo.name);
		Welcome welcome = Robolectric.buildActivity(Welcome.class, launch).setup().get();
		LoginActivity login = next(welcome, LoginActivity.class);
		assertTrue(welcome.isFinishing());
	}
}
