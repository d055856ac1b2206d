/*
 * Drives the account screens end to end, as a user would, against the local merchant server:
 * registration and its field checks, login and its checks, the stored login, password reset and
 * change, phone change, logout and session expiry. Each step types into fields, clicks a button
 * and then waits in next() for the screen the app starts, so every assertion follows the app's
 * real order of screens. SMS codes are read from the server with textedCode once it has sent them.
 * server.field confirms what the server stored.
 */
package com.midario.zztong.hp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.midario.framework.ClientEngine;
import com.midario.vendor99.R;
import com.midario.zztong.hp.utils.AccountUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Register, log in, reset and change the password, change the phone, log out. */
public class AccountJobsTest extends AppTestBase {

	/**
	 * Reaches registration the way a user does, from the login screen's register button.
	 */
	private RegisterActivity registerScreen() throws Exception {
		LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
		click(login, R.id.button_register);
		return next(login, RegisterActivity.class);
	}

	/**
	 * The code is requested before it is typed, because it only exists once the server has texted
	 * it. The form is left fully valid with the agreement ticked, so a test can break one field at
	 * a time.
	 */
	private void fillRegistration(RegisterActivity reg, String phone) throws Exception {
		type(reg, R.id.editText_phone, phone);
		click(reg, R.id.button_send_verifycode);
		String code = textedCode(phone);
		type(reg, R.id.editText_account, "newshop01");
		type(reg, R.id.editText_password, "abc12345");
		type(reg, R.id.editText_confirm_password, "abc12345");
		type(reg, R.id.editText_SMS_verifyCode, code);
		((CheckBox) reg.findViewById(R.id.cbAgree)).setChecked(true);
	}

	/** The code the server texted to phone, once it has. */
	private static String textedCode(String phone) throws Exception {
		// The code is sent on a background request, and waitUntil keeps the main looper running
		// while it polls.
		waitUntil(() -> server.smsCode(phone) != null);
		return server.smsCode(phone);
	}

	@Test
	public void registerThenLater() throws Exception {
		RegisterActivity reg = registerScreen();
		click(reg, R.id.userRegisterServiceButton);
		ShowHtml agreement = next(reg, ShowHtml.class);
		// Opening the agreement starts ShowHtml but leaves the registration form as it was.
		assertEquals("http://www.merchant-portal.example/zh-cn/merchantaccess.html",
				shadowOf((WebView) agreement.findViewById(R.id.userServiceWebView)).getLastLoadedUrl());

		fillRegistration(reg, "13700137000");
		click(reg, R.id.registerButton);
		RegisterResultActivity result = next(reg, RegisterResultActivity.class);
		assertEquals("newshop01", text(result, R.id.register_result_account));
		assertEquals("13700137000", text(result, R.id.register_result_phone));
		// A new account is stored with status "01", and the account page then shows the
		// not-uploaded state.
		assertEquals("01", server.field("newshop01", "status"));

		click(result, R.id.registerSubmitLaterButton);
		AccountActivity account = next(result, AccountActivity.class);
		assertEquals("newshop01", text(account, R.id.textview_account));
		assertEquals(account.getString(R.string.Noupload), text(account, R.id.tv_status));
	}

	@Test
	public void registrationChecksItsFields() throws Exception {
		RegisterActivity reg = registerScreen();
		// A 10-digit phone is refused with a toast before any code is requested.
		type(reg, R.id.editText_phone, "1380013800");
		click(reg, R.id.button_send_verifycode);
		assertEquals(reg.getString(R.string.input_right_phone_tip), ShadowToast.getTextOfLatestToast());

		fillRegistration(reg, "13700137000");
		// Each check below changes one field of a valid form and then restores it. The toasts
		// appear in this order: password mismatch, password too short, missing code, agreement not
		// ticked.
		type(reg, R.id.editText_confirm_password, "abc12346");
		click(reg, R.id.registerButton);
		assertEquals(reg.getString(R.string.input_error_reset_zzt_pwd_tip), ShadowToast.getTextOfLatestToast());
		type(reg, R.id.editText_confirm_password, "abc12345");
		type(reg, R.id.editText_password, "abc");
		click(reg, R.id.registerButton);
		assertEquals(reg.getString(R.string.illegal_input_password), ShadowToast.getTextOfLatestToast());
		type(reg, R.id.editText_password, "abc12345");
		// The real code is kept so the field can be restored after the empty-code check.
		String code = text(reg, R.id.editText_SMS_verifyCode);
		type(reg, R.id.editText_SMS_verifyCode, "");
		click(reg, R.id.registerButton);
		assertEquals(reg.getString(R.string.no_input_verifycode), ShadowToast.getTextOfLatestToast());
		type(reg, R.id.editText_SMS_verifyCode, code);
		((CheckBox) reg.findViewById(R.id.cbAgree)).setChecked(false);
		click(reg, R.id.registerButton);
		assertEquals(reg.getString(R.string.input_agree), ShadowToast.getTextOfLatestToast());

		((CheckBox) reg.findViewById(R.id.cbAgree)).setChecked(true);
		// The wrong code is chosen to surely differ from the one the server texted.
		type(reg, R.id.editText_SMS_verifyCode, code.equals("000000") ? "111111" : "000000");
		click(reg, R.id.registerButton);
		// The wrong code passes the local checks and is refused by the server. Its message shows
		// in an alert, and no screen is started.
		assertEquals("短信验证码错误", message(alert()));
		assertNull(shadowOf(reg).getNextStartedActivity());
	}

	@Test
	public void loginIsKeptForTheNextStart() throws Exception {
		AccountActivity account = login("shop0001", "pass1234");
		assertEquals("shop0001", text(account, R.id.textview_account));
		assertEquals("小明便利店", text(account, R.id.textview_shopName));

		// Only the in-memory account is cleared. The stored name and password still let the login
		// screen log in by itself on open and go straight to the account page.
		AccountUtils.ClearAccount();
		LoginActivity again = open(LoginActivity.class, new Intent(app, LoginActivity.class));
		next(again, AccountActivity.class);
		// The phone comes from the server's login answer, which shows that the automatic login did
		// reach the server.
		assertEquals("13800138000", AccountUtils.getAccountPhone());
	}

	@Test
	public void loginChecksItsFields() throws Exception {
		LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
		// The local checks are exercised only after the version check has set VerifyVersionOK.
		// AppTestBase clears that global before each test.
		waitUntil(() -> (Boolean) ClientEngine.getInstance().getGlobal(ZZTong.VerifyVersionOK, false));
		click(login, R.id.button_login);
		assertEquals(login.getString(R.string.no_input_account), ShadowToast.getTextOfLatestToast());
		type(login, R.id.textview_account, "shop0001");
		click(login, R.id.button_login);
		assertEquals(login.getString(R.string.no_input_password), ShadowToast.getTextOfLatestToast());
		// The space alone makes the password illegal.
		type(login, R.id.textview_pwd, "pass 1234");
		click(login, R.id.button_login);
		assertEquals(login.getString(R.string.illegal_input_password), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void typedLoginIsSentInsteadOfAStoredOne() throws Exception {
		// The stored password differs from the typed one. Login only gets through if the typed
		// pair is what is sent.
		ClientEngine.getInstance().saveRMSData("msfName", "shop0001");
		ClientEngine.getInstance().saveRMSData("msfPwd", "oldpass99");
		login(open(LoginActivity.class, new Intent(app, LoginActivity.class)), "shop0001", "pass1234");
	}

	@Test
	public void forgottenPasswordIsReset() throws Exception {
		// a stored login whose password was changed elsewhere is refused on start
		ClientEngine.getInstance().saveRMSData("msfName", "shop0001");
		ClientEngine.getInstance().saveRMSData("msfPwd", "oldpass99");
		// The automatic start-up login is refused, which leaves the login screen open for the
		// forgotten-password button.
		LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
		click(login, R.id.button_forgetpwd);
		FindPasswordActivity find = next(login, FindPasswordActivity.class);
		type(find, R.id.accountnumber, "shop0001");
		click(find, R.id.button_send_verifycode);
		// The code goes to the phone on file for the account, not to a number typed here.
		type(find, R.id.editText_SMS_verifyCode, textedCode("13800138000"));
		type(find, R.id.newpassword, "newpass99");
		type(find, R.id.surepassword, "newpass99");
		click(find, R.id.confirmButton);
		// The screen finishes on success, and the success toast is checked only after that.
		waitUntil(find::isFinishing);
		assertEquals(find.getString(R.string.findpassword_success), ShadowToast.getTextOfLatestToast());
		// Only the new password works from here on.
		login("shop0001", "newpass99");
	}

	@Test
	public void changedPasswordIsTheOneThatWorks() throws Exception {
		AccountActivity account = login("shop0001", "pass1234");
		click(account, R.id.ll_basicinfo);
		BaseInfo info = next(account, BaseInfo.class);
		click(info, R.id.ll_update_password);
		ModifyLoginPassword modify = next(info, ModifyLoginPassword.class);
		click(modify, R.id.getmassagecode);
		// The code is requested before the fields are typed and must be read once it exists.
		String code = textedCode("13800138000");
		type(modify, R.id.input_old_password, "pass1234");
		type(modify, R.id.input_new_password, "changed77");
		type(modify, R.id.sure_new_password, "changed77");
		type(modify, R.id.messagecode, code);
		click(modify, R.id.btn_confirm);
		AlertDialog done = alert();
		assertEquals(modify.getString(R.string.update_password_tip_Success), message(done));
		press(done, AlertDialog.BUTTON_POSITIVE);

		LoginActivity login = next(modify, LoginActivity.class);
		// After the change, the stored password is blank, so the next start does not retry the old
		// one.
		assertEquals("", ClientEngine.getInstance().getRMSData("msfPwd"));
		login(login, "shop0001", "changed77");
	}

	@Test
	public void changedPhoneShowsOnBasicInfo() throws Exception {
		AccountActivity account = login("shop0001", "pass1234");
		click(account, R.id.ll_basicinfo);
		BaseInfo info = next(account, BaseInfo.class);
		// The phone shows its first three and last four digits.
		assertEquals("138 **** 8000", text(info, R.id.tv_phone));
		click(info, R.id.ll_update_phone);
		ModifyPhone old = next(info, ModifyPhone.class);
		click(old, R.id.getmassagecode);
		// The old phone is confirmed with its code and the password first. The new number then
		// gets a code of its own.
		type(old, R.id.messagecode, textedCode("13800138000"));
		type(old, R.id.surepassword, "pass1234");
		click(old, R.id.btn_confirm);
		Newphone phone = next(old, Newphone.class);
		type(phone, R.id.original_mobile_number, "13600136000");
		click(phone, R.id.getmassagecode);
		type(phone, R.id.messagecode, textedCode("13600136000"));
		click(phone, R.id.btn_confirm);
		AlertDialog done = alert();
		assertEquals(phone.getString(R.string.update_phone_tip_Success), message(done));
		press(done, AlertDialog.BUTTON_POSITIVE);
		// The basic info page opened after the dialog shows the new number masked the same way,
		// and the server has stored it.
		assertEquals("136 **** 6000", text(next(phone, BaseInfo.class), R.id.tv_phone));
		assertEquals("13600136000", server.field("shop0001", "phone"));
	}

	@Test
	public void logoutClearsTheStoredLogin() throws Exception {
		AccountActivity account = login("shop0001", "pass1234");
		click(account, R.id.iv_out);
		next(account, LoginActivity.class);
		// Logout finishes the account page, blanks the stored name and clears the in-memory
		// account.
		assertTrue(account.isFinishing());
		assertEquals("", ClientEngine.getInstance().getRMSData("msfName"));
		assertNull(AccountUtils.getAccountName());
	}

	@Test
	public void expiredSessionLogsOut() throws Exception {
		AccountActivity account = login("shop0001", "pass1234");
		server.reset(); // the server forgets every login
		// Returning to the page sends a request that the reset server no longer knows, which
		// brings up the timeout alert. Confirming it leads to login with the account cleared.
		comeBackTo(account);
		AlertDialog expired = alert();
		assertEquals("登录已超时，请重新登录", message(expired));
		press(expired, AlertDialog.BUTTON_POSITIVE);
		next(account, LoginActivity.class);
		assertNull(AccountUtils.getAccountName());
	}
}
