/*
 * Checks the account page after login: today's takings and the approval status, the prompt to
 * submit documents, the status refresh on return, the limits screen, making and saving a payment
 * QR code, basic info, the help page and the bottom tabs. Test data is put on the local merchant
 * server before login through server.pay, approve and refuse. Because the page loads its data in
 * the background, values are read with waitUntil, and comeBackTo stands in for the user leaving
 * and returning.
 */
package com.midario.zztong.hp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.midario.framework.utils.QRCodeUtil;
import com.midario.vendor99.R;
import com.midario.zztong.hp.utils.AccountUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The account page: overview, takings, limits, payment QR code, basic info, help and tabs. */
public class AccountPageTest extends AppTestBase {

	/**
	 * Gives a yyyyMMddHHmmss timestamp for today's date plus time, so payments stamped with it
	 * fall into today's takings.
	 */
	private static String today(String time) {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + time;
	}

	@Test
	public void approvedMerchantSeesTodaysTakings() throws Exception {
		// Amounts are in cents: 1250 + 3000 gives 42.50. The 2020 payment of 9900 is not counted,
		// because it is not today.
		server.pay("shop0001", 1250, "6222020212345678", today("091500"));
		server.pay("shop0001", 3000, "6222020212345678", today("101500"));
		server.pay("shop0001", 9900, "6222020212345678", "20200101120000");
		AccountActivity account = login("shop0001", "pass1234");
		waitUntil(() -> "42.50".equals(text(account, R.id.textview_money)));
		// An approved merchant gets an empty status, the collection row and no upload prompt.
		assertEquals("", text(account, R.id.tv_status));
		assertEquals(View.VISIBLE, account.findViewById(R.id.ll_Receivables_management).getVisibility());
		assertEquals(View.GONE, account.findViewById(R.id.ll_Nouploade).getVisibility());
	}

	@Test
	public void merchantWithNothingUploadedIsAskedToSubmit() throws Exception {
		AccountActivity account = login("shop0002", "pass1234");
		assertEquals(account.getString(R.string.Noupload), text(account, R.id.tv_status));
		assertEquals(View.VISIBLE, account.findViewById(R.id.ll_Nouploade).getVisibility());
		// Until something is uploaded, no QR code area is shown.
		assertEquals(View.GONE, account.findViewById(R.id.layout_qrcode).getVisibility());
		click(account, R.id.btn_upload);
		next(account, ComposeBaseInfo.class);
	}

	@Test
	public void approvedMerchantWithoutShopNameGetsItsCode() throws Exception {
		// Approval alone, without a shop name, is enough for the page to draw a code.
		server.approve("shop0002");
		AccountActivity account = login("shop0002", "pass1234");
		waitUntil(() -> ((ImageView) account.findViewById(R.id.iv_qrcode)).getDrawable() != null);
	}

	@Test
	public void checkingAccountIsRefreshedFromTheServer() throws Exception {
		server.pay("shop0003", 800, "6222020212345678", today("080000"));
		AccountActivity account = login("shop0003", "pass1234");
		waitUntil(() -> "8.00".equals(text(account, R.id.textview_money)));
		// The status shown at login is Checking. After the server refuses, coming back reloads it
		// as Fail and stores the refusal text.
		assertEquals(account.getString(R.string.Checking), text(account, R.id.tv_status));
		server.refuse("shop0003", "营业执照不清晰", 4);
		comeBackTo(account);
		waitUntil(() -> account.getString(R.string.Fail).equals(text(account, R.id.tv_status)));
		assertEquals("营业执照不清晰", AccountUtils.getAccountFailDes());
	}

	@Test
	public void limitsScreenShowsTheServersLimits() throws Exception {
		AccountActivity account = login("shop0001", "pass1234");
		// the row opens the limits once the server has sent them
		waitUntil(() -> {
			click(account, R.id.ll_Cash_limit);
			return shadowOf(account).peekNextStartedActivity() != null;
		});
		TransferCashLimitManagement limits = next(account, TransferCashLimitManagement.class);
		// Limits are shown with thousands grouping. The single credit limit shows the Unlimited
		// text.
		assertEquals("20,000.00", text(limits, R.id.day_transfer_limit));
		assertEquals("300,000.00", text(limits, R.id.month_transfer_limit));
		assertEquals("5,000.00", text(limits, R.id.single_debit_card_limit));
		assertEquals(account.getString(R.string.Unlimited), text(limits, R.id.single_credit_limit));
	}

	@Test
	public void paymentCodeCarriesTheAmountAndIsSaved() throws Exception {
		AccountActivity account = login("shop0001", "pass1234");
		type(account, R.id.et_transferAmount, "12.34");
		click(account, R.id.btn_createCode);
		waitUntil(() -> account.getString(R.string.create_qrcode_success).equals(ShadowToast.getTextOfLatestToast()));
		type(account, R.id.et_transferAmount, "0.5");
		click(account, R.id.btn_createCode);
		// 0.5 is below the minimum and 8000.01 above the maximum. Both are refused at once with a
		// toast and do not replace the accepted 12.34.
		assertEquals(account.getString(R.string.transfer_amount_min_tips), ShadowToast.getTextOfLatestToast());
		type(account, R.id.et_transferAmount, "8000.01");
		click(account, R.id.btn_createCode);
		assertEquals(account.getString(R.string.transfer_amount_max_tips), ShadowToast.getTextOfLatestToast());

		// coming back draws the code again, for the last accepted amount
		comeBackTo(account);
		// The redraw posted on resume runs only when the main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap code = ((BitmapDrawable) ((ImageView) account.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
		// The bitmap is read into ARGB ints because RGBLuminanceSource takes them in that form.
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		String content = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
		// 12.34 is encoded as 1234 in cents, and the shop name is URL-encoded as UTF-8.
		assertEquals("account=898310048990001&amount=1234&channel=MSF&shop=" + URLEncoder.encode("小明便利店", "utf-8"), content);

		click(account, R.id.btn_saveCode);
		waitUntil(() -> account.getString(R.string.save_qrcode_success).equals(ShadowToast.getTextOfLatestToast()));
		// The saved file name carries the amount as typed, 12.34.
		assertTrue(new File(QRCodeUtil.getCameraPath() + "收款金额_12.34.png").length() > 0);
	}

	@Test
	public void basicInfoShowsTheMerchant() throws Exception {
		AccountActivity account = login("shop0001", "pass1234");
		click(account, R.id.tv_Infomanagement_basic);
		BaseInfo info = next(account, BaseInfo.class);
		assertEquals("shop0001", text(info, R.id.tv_account));
		assertEquals("138 **** 8000", text(info, R.id.tv_phone));
		assertEquals("898310048990001", text(info, R.id.tv_merchantcode));
		click(info, R.id.tv_update_password);
		next(info, ModifyLoginPassword.class);
	}

	@Test
	public void helpAndTabs() throws Exception {
		AccountActivity account = login("shop0001", "pass1234");
		click(account, R.id.ll_Help_center);
		ShowHtml help = next(account, ShowHtml.class);
		// The help page reuses ShowHtml with its own title and address, and the left bar closes
		// it.
		assertEquals(account.getString(R.string.Help_center), text(help, R.id.title));
		assertEquals("http://www.payhelp.example/web/help.html",
				shadowOf((WebView) help.findViewById(R.id.userServiceWebView)).getLastLoadedUrl());
		click(help, R.id.left_bar);
		assertTrue(help.isFinishing());

		// Each tab screen marks its own tab as selected, and the tabs switch between the two
		// screens.
		assertTrue(account.findViewById(R.id.tab_account).isSelected());
		click(account, R.id.tab_function);
		QueryBills bills = next(account, QueryBills.class);
		assertTrue(bills.findViewById(R.id.tab_function).isSelected());
		click(bills, R.id.tab_account);
		next(bills, AccountActivity.class);
	}
}
