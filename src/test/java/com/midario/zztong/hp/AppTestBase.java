/*
 * Base for every app test: runs the app under Robolectric and points ClientEngine at a local
 * MerchantServer, set up the way the Welcome settings dialog sets it. Before each test the server
 * is created or reset, the crash handler is removed, and the account and listed globals are
 * cleared, so tests do not leak state into each other. Helpers drive screens like a user. open and
 * next create activities through controllers kept in a map, so comeBackTo can replay the
 * lifecycle. waitUntil runs the main looper while polling, and every wait in the tests depends on
 * it for background answers to land.
 */
package com.midario.zztong.hp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.midario.framework.ClientEngine;
import com.midario.standin.MerchantServer;
import com.midario.vendor99.R;
import com.midario.zztong.hp.config.ZZTConfig;
import com.midario.zztong.hp.utils.AccountUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.ServerSocket;
import java.net.URLConnection;
import java.time.Duration;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Runs the app under Robolectric against the merchant server stand-in, pointed at it as Welcome's
 * settings dialog points the app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Shared by every test in the JVM. It is created on first use and reset before each later
	 * test, never rebuilt.
	 */
	protected static MerchantServer server;
	protected ZZTApplication app;
	/**
	 * Keyed by instance identity. Only screens created through open are here, so comeBackTo works
	 * only on those.
	 */
	private final Map<Activity, ActivityController<?>> controllers = new IdentityHashMap<Activity, ActivityController<?>>();

	@BeforeClass
	public static void hostLikeAndroid() {
		// On Android URL.getContent() gives the stream; the JVM would give an image producer.
		try {
			// Each content type gets a handler that returns the connection's input stream.
			URLConnection.setContentHandlerFactory(mime -> new ContentHandler() {
				@Override
				public Object getContent(URLConnection connection) throws IOException {
					return connection.getInputStream();
				}
			});
		} catch (Error alreadySet) {
			// one factory per JVM
		}
	}

	@Before
	public void pointAtStandIn() throws Exception {
		// A single server serves the whole run. reset drops what earlier tests stored.
		if (server == null) {
			server = new MerchantServer();
		} else {
			server.reset();
		}
		app = (ZZTApplication) RuntimeEnvironment.getApplication();
		// The app's crash handler ends the process, which here is the test JVM.
		Thread.setDefaultUncaughtExceptionHandler(null);
		// The app must be pointed at the server before the account is cleared and the globals
		// reset.
		pointAt(server.url());
		// what a new process would not have: the account and the values of the last run
		AccountUtils.ClearAccount();
		// Setting these globals to null removes a passed version check and a location left by an
		// earlier test.
		for (String global : new String[] { ZZTong.VerifyVersionOK, "latitude", "longtitude", "address" }) {
			ClientEngine.getInstance().saveGlobal(global, null);
		}
	}

	/** The alert shown last, once one other than a progress dialog is up. */
	protected static AlertDialog alert() throws Exception {
		// While a request runs, the latest dialog may be a progress dialog. Waiting skips it until
		// a real alert is showing.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a dialog button; the dialog hands the click on through the main looper. */
	protected static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/** Points the app at a port on this machine where nothing listens: the server can't be reached. */
	protected void pointAtNoServer() throws IOException {
		// Binding port 0 and closing it yields a port that was just free, so connections to it are
		// refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		pointAt("http://127.0.0.1:" + closed.getLocalPort() + "/hpaySft/");
	}

	/** Points the app at the server of this address, as Welcome's ClientEngine.init does. */
	protected void pointAt(String url) {
		// ENV supplies the version and channel, and only the address changes between calls.
		ClientEngine.getInstance().init(app, ZZTConfig.ENV.HPV, url, ZZTConfig.ENV.CHAN);
	}

	/** Runs the main looper, with its clock following real time, until condition holds. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		// The deadline is 20 seconds. Each round advances the looper by 20 ms of its clock and
		// sleeps 20 ms of real time, so background threads progress and delayed posts fall due.
		long end = System.currentTimeMillis() + 20000;
		while (!Boolean.TRUE.equals(condition.call())) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/** The screen from started next, created and shown as the system would. */
	protected <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
		final Activity source = from;
		final Intent[] intent = new Intent[1];
		// The lambda cannot assign a local, hence the one-slot array. getNextStartedActivity also
		// removes the intent, so each started screen is taken once.
		waitUntil(() -> (intent[0] = shadowOf(source).getNextStartedActivity()) != null);
		return open(expected, intent[0]);
	}

	/** Creates the screen for intent; an implicit intent goes where the manifest sends it. */
	protected <T extends Activity> T open(Class<T> expected, Intent intent) {
		// An implicit intent is resolved through the package manager, as the system would.
		if (intent.getComponent() == null) {
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			assertNotNull("no screen for " + intent.getAction(), info);
			intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
		}
		// Fails if the intent leads to a different screen than the test expects.
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(expected, intent);
		// The controller is stored before setup so comeBackTo can find it. setup runs create,
		// start and resume and makes the screen visible.
		controllers.put(controller.get(), controller);
		return controller.setup().get();
	}

	/** The user leaves the screen and comes back to it. */
	protected void comeBackTo(Activity screen) {
		// Replays the lifecycle order of leaving a screen and returning to it, so code in
		// onRestart, onStart and onResume runs again.
		controllers.get(screen).pause().stop().restart().start().resume();
	}

	/** Logs in on the login screen as a merchant does; the account page that follows. */
	protected AccountActivity login(String account, String password) throws Exception {
		return login(open(LoginActivity.class, new Intent(app, LoginActivity.class)), account, password);
	}

	/** Logs in on a login screen that is already open. */
	protected AccountActivity login(LoginActivity login, String account, String password) throws Exception {
		type(login, R.id.textview_account, account);
		type(login, R.id.textview_pwd, password);
		click(login, R.id.button_login);
		return next(login, AccountActivity.class);
	}

	/** Picks in a search dialog (area or sub-bank) the first entry found for text. */
	protected static void search(Activity screen, int field, String text) throws Exception {
		click(screen, field);
		// Assumes the click has just shown the search dialog. The list fills only after the server
		// answers the typed text.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) dialog.findViewById(R.id.et_subbank)).setText(text);
		ListView list = (ListView) dialog.findViewById(R.id.sub_bank_list);
		waitUntil(() -> list.getAdapter().getCount() > 0);
		shadowOf(list).performItemClick(0);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}
}
