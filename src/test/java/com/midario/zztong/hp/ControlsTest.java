/*
 * Builds the app's custom widgets on a real activity set up by Robolectric, with no server or
 * login, and feeds them text, touches, clicks and looper time. Each test covers one widget family:
 * amount fields, the card-number field, the keyboards, the countdown button, the bank drop-down,
 * the swiper views, the card-pack adapter, and the UnionPay request composer and response parser.
 * The main looper is idled by hand wherever a widget posts work, because nothing else runs it.
 */
package com.midario.zztong.hp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.midario.client.frame.CaptureActivity;
import com.midario.framework.ui.AmountEditText;
import com.midario.framework.ui.HPEditText;
import com.midario.framework.ui.HPKeyBoard;
import com.midario.framework.ui.HPNumberKeyboard;
import com.midario.framework.ui.HPPOSKeyboard;
import com.midario.framework.upcard.UPXMLReqComposer;
import com.midario.framework.upcard.UPXMLRespParser;
import com.midario.vendor99.R;
import com.midario.zztong.hp.adapter.ListCardPackAdapter;
import com.midario.zztong.hp.ui.HPBankAreaEditView;
import com.midario.zztong.hp.ui.HPBankCardEdit;
import com.midario.zztong.hp.ui.HPSelectBankView;
import com.midario.zztong.hp.ui.MoneyEdit;
import com.midario.zztong.hp.ui.PWDScreen2;
import com.midario.zztong.hp.ui.SwiperCardProgress;
import com.midario.zztong.hp.ui.SwiperCardView;
import com.midario.zztong.hp.ui.VerificationCodeButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/** The input controls, UnionPay XML and the card pack, as a screen would use them. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
	/**
	 * A host activity is recreated before every test; widgets use it as their context for theme
	 * and resources.
	 */
	private Activity screen;
	/**
	 * An empty attribute set, so widgets are built with their defaults unless a test adds
	 * attributes.
	 */
	private AttributeSet attrs;

	@Before
	public void screen() {
		screen = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		attrs = Robolectric.buildAttributeSet().build();
	}

	/**
	 * Widgets that open dialogs or popups must be attached to a window. This makes the view the
	 * screen's whole content and idles the looper so layout and posted work finish first.
	 */
	private <T extends View> T shown(T view) {
		screen.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	@Test
	public void amountsKeepTwoDecimalsWithinLimits() {
		AmountEditText amount = new AmountEditText(screen, attrs);
		// Extra decimals are cut, not rounded: 1.239 becomes 1.23. Losing focus pads the value to
		// two places, as in 12.5 to 12.50, and gaining focus drops a zero fraction, as in 12.00 to
		// 12.
		amount.setText("1.239");
		assertEquals("1.23", amount.getText().toString());
		amount.setText("12.5");
		amount.onFocusChange(amount, false);
		assertEquals("12.50", amount.getText().toString());
		amount.setText("12.00");
		amount.onFocusChange(amount, true);
		assertEquals("12", amount.getText().toString());

		MoneyEdit money = new MoneyEdit(screen, attrs);
		// split("") yields one string per character, so each key is appended alone as a keypad
		// would, building 999999.9.
		for (String key : "999999.9".split("")) {
			money.getText().append(key);
		}
		// A second dot is refused and the next 9 fills the second decimal. A third decimal is then
		// refused, so the text stays 999999.99.
		money.getText().append(".");
		money.getText().append("9");
		assertEquals("999999.99", money.getText().toString());
		money.getText().append("9");
		assertEquals("999999.99", money.getText().toString());
		// At 1000000 a further digit is refused. After setMaxMoney(500), 501 appended in one piece
		// is refused whole, and so is a string with two dots, leaving the field empty.
		money.setText("1000000");
		money.getText().append("1");
		assertEquals("1000000", money.getText().toString());
		money.setMaxMoney(500);
		money.setText("");
		money.getText().append("501");
		assertEquals("", money.getText().toString());
		money.getText().append("1.2.3");
		assertEquals("", money.getText().toString());
	}

	@Test
	public void areaSearchWorksWithoutAHostWatcher() {
		// Typing in the area dialog's search box must neither throw nor close the dialog, even
		// though no outer text watcher was set.
		HPBankAreaEditView area = shown(new HPBankAreaEditView(screen, attrs));
		area.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_subbank)).setText("深圳");
		assertTrue(dialog.isShowing());
	}

	@Test
	public void cardNumbersAreGroupedAndClearedByTheButton() {
		HPBankCardEdit card = shown(new HPBankCardEdit(screen, attrs));
		card.setText("6226220123456781");
		assertEquals("6226 2201 2345 6781", card.getText().toString());
		// A fixed 400 by 80 layout puts x = 395 over the clear button at the right end of the
		// field.
		card.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
		card.layout(0, 0, 400, 80);
		long now = SystemClock.uptimeMillis();
		// a drag over the button, as when selecting, leaves the text
		card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 395, 40, 0));
		assertEquals("6226 2201 2345 6781", card.getText().toString());
		// Only a press clears the text. A plain HPEditText has no such button, so a press at its
		// top-left corner leaves its text alone.
		card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 395, 40, 0));
		assertEquals("", card.getText().toString());
		HPEditText plain = new HPEditText(screen, attrs);
		plain.setText("abc");
		plain.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals("abc", plain.getText().toString());
	}

	/**
	 * Records every callback in order, so one list shows what both keyboards sent and in which
	 * sequence.
	 */
	private static class Keys implements HPPOSKeyboard.POSKeyboardOnClickButtonLinster {
		final List<String> pressed = new ArrayList<String>();

		public void onClickNumButton(String num) {
			pressed.add(num);
		}

		public void onClickDelete() {
			pressed.add("delete");
		}

		public void onClickOK() {
			pressed.add("ok");
		}

		public void onClickCancel() {
			pressed.add("cancel");
		}
	}

	@Test
	public void keyboardKeysReachTheirListener() {
		Keys keys = new Keys();
		HPNumberKeyboard number = new HPNumberKeyboard(screen, attrs);
		// The same recorder is passed through the base keyboard listener type. These four clicks
		// give 7, 0, delete and ok before the POS keyboard adds its five.
		number.setClickButtonLinster((HPKeyBoard.OnClickButtonLinster) keys);
		number.setOKButtonText("完成");
		for (int id : new int[] { R.id.hpKbNum7, R.id.hpKbNum0, R.id.hpKbDelete, R.id.hpKbOk }) {
			number.findViewById(id).performClick();
		}
		assertEquals("完成", ((TextView) number.findViewById(R.id.hpKbOk)).getText().toString());
		HPPOSKeyboard pos = new HPPOSKeyboard(screen, attrs);
		pos.setClickButtonLinster(keys);
		for (int id : new int[] { R.id.hpKbNum1, R.id.hpKbDot, R.id.hpKbDouble0, R.id.hpKbCancle, R.id.hpKbOk }) {
			pos.findViewById(id).performClick();
		}
		assertEquals(Arrays.asList("7", "0", "delete", "ok", "1", ".", "00", "cancel", "ok"), keys.pressed);
	}

	@Test
	public void codeButtonCountsDownAndCanBeCancelled() {
		VerificationCodeButton send = new VerificationCodeButton(screen, Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.text, "获取验证码").build());
		send.startLocker(3); // counts down from the time given
		// One idle runs the first tick at once, so the label already shows 2 left out of 3 and the
		// button is disabled.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(send.isEnabled());
		assertEquals("获取验证码(2)", send.getText().toString());
		// Three more seconds of looper time end the countdown: the button is enabled again and the
		// plain text returns.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(send.isEnabled());
		assertEquals("获取验证码", send.getText().toString());
		// A locker started with -1 is stopped by cancelLocker, which restores the enabled state
		// and the text immediately.
		send.startLocker(-1);
		shadowOf(Looper.getMainLooper()).idle();
		send.cancelLocker();
		assertTrue(send.isEnabled());
		assertEquals("获取验证码", send.getText().toString());
	}

	@Test
	public void bankIsPickedFromTheDropDown() {
		// Each bank is added with its id, name and logo, and the selected id stays null until one
		// is picked from the popup.
		HPSelectBankView banks = shown(new HPSelectBankView(screen, attrs));
		banks.addBanks("01", "民生银行", R.drawable.cmbc);
		banks.addBanks("02", "农业银行", R.drawable.abc);
		assertNull(banks.getSelectedBankId());
		banks.performClick();
		// The popup's content is the ListView of banks; clicking position 1 picks the second bank
		// added.
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(list).performItemClick(1);
		assertEquals("02", banks.getSelectedBankId());
		// Picking closes the popup, so dismissPopup finds nothing to dismiss and returns false.
		assertFalse(banks.dismissPopup());
	}

	@Test
	public void swiperControlsDraw() throws Exception {
		// The progress view finds its bar and label by these ids, so the test adds children
		// carrying them.
		SwiperCardProgress progress = new SwiperCardProgress(screen, attrs);
		ProgressBar bar = new ProgressBar(screen, null, android.R.attr.progressBarStyleHorizontal);
		bar.setId(R.id.progress);
		TextView label = new TextView(screen);
		label.setId(R.id.tfNumber);
		progress.addView(bar);
		progress.addView(label, new android.widget.RelativeLayout.LayoutParams(-2, -2));
		shown(progress).showNumber(3);
		// The label may be set by posted or background work, so the test both idles the looper and
		// sleeps, and gives up after five seconds of wall time.
		long end = System.currentTimeMillis() + 5000;
		while (!"3/10".equals(label.getText().toString()) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals("3/10", label.getText().toString());
		// showNumber(3) shows step 3 of 10 and sets the bar to 30, ten per step.
		assertEquals(30, bar.getProgress());

		SwiperCardView card = new SwiperCardView(screen, attrs);
		// The swiper view can be destroyed straight after construction, and PWDScreen2 builds
		// exactly one child.
		card.doDestroy();
		PWDScreen2 pwd = new PWDScreen2(screen, attrs);
		assertEquals(1, pwd.getChildCount());
	}

	@Test
	public void cardPackShowsBankByBinMaskedAndDeletes() {
		ListCardPackAdapter pack = new ListCardPackAdapter(screen, R.layout.cardpacktemplater);
		// Logos are chosen from each card's leading digits: the first two prefixes map to known
		// banks, and the third falls back to the default logo.
		pack.changeAccounts(Arrays.asList("6228481234567890", "6226221234567891", "6222021234567892"), screen.getResources());
		int[] logos = { R.drawable.abc, R.drawable.cmbc, R.drawable.bankdefault };
		FrameLayout parent = new FrameLayout(screen);
		for (int i = 0; i < 3; i++) {
			View row = pack.getView(i, null, parent);
			assertEquals(logos[i], shadowOf(((ImageView) row.findViewById(R.id.bankImage)).getDrawable()).getCreatedFromResId());
		}
		// Rows keep the first and last four digits, mask the middle, and group all of it in fours.
		assertEquals("6228 **** **** 7890", ((TextView) pack.getView(0, null, parent).findViewById(R.id.carNumber)).getText().toString());
		final int[] deleted = { -1 };
		// The delete listener gets the row position of the pressed button, and delete icons show
		// only after showOrHideAllDeleteIcon(true).
		pack.setDeleteListener(pos -> deleted[0] = pos);
		pack.showOrHideAllDeleteIcon(true);
		View row = pack.getView(1, null, parent);
		assertEquals(View.VISIBLE, row.findViewById(R.id.llDelete).getVisibility());
		row.findViewById(R.id.btnDelete).performClick();
		assertEquals(1, deleted[0]);
		// removeAccount shifts later cards down, so the third card is now at position 1.
		pack.removeAccount(1);
		assertEquals("6222021234567892", pack.getCardNo(1));
	}

	@Test
	public void unionPayRequestsAndResponses() {
		// Fields appear in a fixed order, and the composer fills in the SpId and the security chip
		// type itself.
		String bankList = UPXMLReqComposer.packetBankListToUp("20261215083000", "CSN01", "S1", "MAC1");
		assertTrue(bankList.contains("<submitTime>20261215083000</submitTime><cardSerialNumber>CSN01</cardSerialNumber>"
				+ "<serviceInfo>S1</serviceInfo><SpId>0001</SpId></transaction><securityChipTp>51</securityChipTp><mac>MAC1</mac>"));
		assertTrue(UPXMLReqComposer.xmlBalanceReq("t", "acc", "pin", "T2", "csn", "key", "mac")
				.contains("<pin>pin</pin><track2Data>T2</track2Data><cardSerialNumber>csn</cardSerialNumber>"));
		// With an empty track-2 string, the track2Data element is left out entirely rather than
		// sent empty.
		assertFalse(UPXMLReqComposer.xmlBalanceReq("t", "acc", "pin", "", "csn", "key", "mac").contains("track2Data"));

		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><cupMobile application=\"UPCards\" version=\"1.01\">"
				+ "<transaction type=\"BalanceEnquiry.APRsp\"><submitTime>20261215083000</submitTime>"
				+ "<accountNumber1>6222</accountNumber1><responseCode>00</responseCode>"
				+ "<serviceInfo>A</serviceInfo><serviceInfo>B</serviceInfo><accountBalance currency=\"156\">1200</accountBalance>"
				+ "</transaction><mac>M</mac></cupMobile>";
		UPXMLRespParser parser = UPXMLRespParser.getInstance();
		// Keys are the lower-cased element path joined by dots. An attribute adds a colon and its
		// name, and repeated elements are joined with a bar, as with the two serviceInfo values.
		Hashtable<String, String> resp = parser.parseResp(xml.getBytes());
		assertEquals("UPCards", resp.get("cupmobile:application"));
		assertEquals("00", resp.get(UPXMLRespParser.XPRESPCODE.toLowerCase()));
		assertEquals("A|B", resp.get("cupmobile.transaction.serviceinfo"));
		assertEquals("156", resp.get("cupmobile.transaction.accountbalance:currency"));
		// submitTime (4), accountNumber1 (16), responseCode (19); balance and mac are not signed
		assertEquals("20261215083000 6222 00", parser.macPlain(resp));
	}
}
