package com.midario.zztong.hp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.midario.vendor99.R;
import com.midario.zztong.hp.config.UPConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.InetAddress;
import java.net.InetSocketAddress;

/** The start: Welcome, the version check against the server, the login screen. */
public class StartupTest extends AppTestBase {

	private Welcome launch() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
		assertEquals(Welcome.class.getName(), launcher.activityInfo.name);
		return Robolectric.buildActivity(Welcome.class, launch).setup().get();
	}

	@Test
	public void currentVersionGoesOnToLogin() throws Exception {
		Welcome welcome = launch();
		next(welcome, LoginActivity.class);
		assertTrue(welcome.isFinishing());
		// payments go to the gateway of the production environment the app is built for
		assertEquals("http://202.96.255.146:8080/Gateway/MobilePayment", UPConfig.UPHost);
	}

	@Test
	public void olderVersionShowsTheUpdateAndOpensItsUrl() throws Exception {
		String url = "http://127.0.0.1/vendor99-9.9.apk";
		server.setNewestVersion("9.9", url, "新增交易查询分页");
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("browser", "browser.Main"));
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
		shadowOf(app).checkActivities(true);
		Welcome welcome = launch();
		AlertDialog update = alert();
		assertEquals(welcome.getString(R.string.updatetitle, "9.9"), shadowOf(update).getTitle().toString());
		assertEquals("新增交易查询分页", message(update));
		press(update, AlertDialog.BUTTON_POSITIVE);
		// no market app here: the stand-in's download page opens instead
		assertEquals(url, shadowOf(welcome).getNextStartedActivity().getDataString());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
		type(login, R.id.textview_account, "shop0001");
		type(login, R.id.textview_pwd, "wrong999");
		click(login, R.id.button_login);
		assertEquals("账号或密码错误", message(alert()));
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void answerThatIsNoTableIsRefused() throws Exception {
		HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		other.createContext("/", ex -> {
			byte[] body = "<html>maintenance</html>".getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		other.start();
		try {
			pointAt("http://127.0.0.1:" + other.getAddress().getPort() + "/hpaySft/");
			open(LoginActivity.class, new Intent(app, LoginActivity.class));
			assertEquals("返回数据有误，请后台同事检查。", message(alert()));
		} finally {
			other.stop(0);
		}
	}
}
