/*
 * Covers the payment history tab, the receipt a payment opens, and the transfer result screens.
 * Payments are seeded on the test server with an amount in cents, a card number and a
 * yyyyMMddHHmmss time, then read through the list screen. Besides the payments, that screen's
 * adapter holds the date-picker row and one more row. Later tests open the receipt and result
 * screens directly with a Bill built here, and switch the server off and on to show that a failed
 * signature upload can be retried.
 */
package com.midario.zztong.hp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;

import com.midario.vendor99.R;
import com.midario.zztong.hp.bean.Bill;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** The payments query, the receipt, the transfer result screens. */
public class PaymentsTest extends AppTestBase {

	/**
	 * Prefixes today's date to an HHmmss time, so the default query, which the tests expect to
	 * cover today, finds the payment.
	 */
	private static String today(String time) {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + time;
	}

	private QueryBills paymentsTab() throws Exception {
		AccountActivity account = login("shop0001", "pass1234");
		click(account, R.id.tab_function);
		return next(account, QueryBills.class);
	}

	private static ListView list(QueryBills bills) {
		return (ListView) bills.findViewById(R.id.queryBillsListView);
	}

	/** Row i of the page, as the list shows it (the date pickers are row 0). */
	private static View row(QueryBills bills, int i) {
		return list(bills).getAdapter().getView(i + 1, null, list(bills));
	}

	@Test
	public void todaysPaymentsArePaged() throws Exception {
		for (int i = 1; i <= 7; i++) {
			// Seven payments on the hour from 01 to 07, worth 1001 to 1007 cents. A page holds
			// five, so there are two pages.
			server.pay("shop0001", 1000 + i, "6222020212345678", today(String.format(Locale.US, "0%d0000", i)));
		}
		QueryBills bills = paymentsTab();
		// Five payments plus the two extra rows.
		waitUntil(() -> list(bills).getAdapter().getCount() == 5 + 2);
		assertEquals("第1页  共2页", text(bills, R.id.tvPageInfo));
		// Newest first: row 0 is the 07 o'clock payment, 1007 cents shown as 10.07. Its serial is
		// padded to twelve digits and its card keeps only the first six and last four digits.
		View first = row(bills, 0);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + " 07:00:00", text(first, R.id.transTime));
		assertEquals("000000000007", text(first, R.id.transSn));
		assertEquals("622202******5678", text(first, R.id.cardNoOut));
		assertEquals("10.07", text(first, R.id.total));
		// The back button is off on the first page and the forward one on the last, while btnIndex
		// and btnEnd jump to the first and last page.
		assertFalse(bills.findViewById(R.id.btnLast).isEnabled());

		click(bills, R.id.btnNext);
		waitUntil(() -> text(bills, R.id.tvPageInfo).startsWith("第2页"));
		// The second page holds the two remaining payments plus the two extra rows.
		assertEquals(2 + 2, list(bills).getAdapter().getCount());
		assertFalse(bills.findViewById(R.id.btnNext).isEnabled());
		click(bills, R.id.btnIndex);
		waitUntil(() -> text(bills, R.id.tvPageInfo).startsWith("第1页"));
		click(bills, R.id.btnEnd);
		waitUntil(() -> text(bills, R.id.tvPageInfo).startsWith("第2页"));
	}

	/**
	 * Opens a date row's dialog, sets the day on its DatePicker and confirms. The picker is found
	 * by type among the dialog's views.
	 */
	private static void pickDate(QueryBills bills, int row, Calendar day) throws Exception {
		click(bills, row);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		DatePicker picker = find(dialog.getWindow().getDecorView(), DatePicker.class);
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		press(dialog, AlertDialog.BUTTON_POSITIVE);
	}

	/**
	 * Depth-first search for the first view of the given type, starting with the view itself;
	 * returns null if there is none. A view that is not a group ends the search at itself.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Reads a TextView under any view, so the same helper works on list rows and on whole screens.
	 */
	private static String text(View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void datesArePickedAndChecked() throws Exception {
		// The only payment is on an older day, so the first query, for today, finds nothing and
		// shows the no-data alert.
		server.pay("shop0001", 5000, "6222020212345678", "20241001103000");
		QueryBills bills = paymentsTab();
		assertEquals(bills.getString(R.string.no_data), message(alert()));
		ShadowAlertDialog.reset();

		Calendar start = Calendar.getInstance();
		start.set(2024, Calendar.OCTOBER, 1);
		Calendar end = Calendar.getInstance();
		end.set(2024, Calendar.SEPTEMBER, 30);
		// A start day after the end day is refused with the date tip before any query is sent.
		pickDate(bills, R.id.startDateRow, start);
		pickDate(bills, R.id.endDateRow, end);
		assertEquals("2024-10-01", text(bills, R.id.startDateShowTextView));
		click(bills, R.id.queryButton);
		assertEquals(bills.getString(R.string.select_date_tip), message(alert()));

		// With the same day as both start and end, the one payment is found: 5000 cents shown as
		// 50.00.
		end.set(2024, Calendar.OCTOBER, 1);
		pickDate(bills, R.id.endDateRow, end);
		click(bills, R.id.queryButton);
		waitUntil(() -> list(bills).getAdapter().getCount() == 1 + 2);
		assertEquals("50.00", text(row(bills, 0), R.id.total));

		// a refused query empties the list, and the row shown goes with it
		ListView shown = list(bills);
		// Waits until the list has drawn the payment row, so that its removal can be seen later.
		waitUntil(() -> shown.getChildAt(1).findViewById(R.id.total) != null);
		end.set(2024, Calendar.SEPTEMBER, 30);
		pickDate(bills, R.id.endDateRow, end);
		click(bills, R.id.queryButton);
		assertEquals(bills.getString(R.string.select_date_tip), message(alert()));
		// The row is gone once the list has fewer than two children or child 1 no longer holds a
		// total.
		waitUntil(() -> shown.getChildCount() < 2 || shown.getChildAt(1).findViewById(R.id.total) == null);
	}

	@Test
	public void tappedPaymentOpensItsReceipt() throws Exception {
		server.pay("shop0001", 1250, "6222020212345678", today("093000"));
		QueryBills bills = paymentsTab();
		waitUntil(() -> list(bills).getAdapter().getCount() == 1 + 2);
		// Position 1 is the first payment, just below the date-picker row.
		shadowOf(list(bills)).performItemClick(1);
		TransferSuccessed receipt = next(bills, TransferSuccessed.class);
		assertEquals(bills.getString(R.string.trans_details), text(receipt, R.id.title));
		assertEquals("000000000001", text(receipt, R.id.batch_no));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + " 09:30:00", text(receipt, R.id.date_time));
		assertEquals("622202******5678", text(receipt, R.id.transfer_card_no));
		// Terminal, merchant number and shop name come from the shop0001 account, not from the
		// payment.
		assertEquals("QR990001", text(receipt, R.id.terminal_no));
		assertEquals("898310048990001", text(receipt, R.id.business_no));
		assertEquals("小明便利店", text(receipt, R.id.businessInformation));
		assertEquals("12.50", text(receipt, R.id.amount_no));
	}

	/**
	 * Status 1 shows as success and 0 as failure on the screens below, and 1250 cents shows as
	 * 12.50.
	 */
	private Bill bill(int status) {
		Bill bill = new Bill();
		bill.setStatus(status);
		bill.setTransSN("000000000001");
		bill.setTransTime(today("093000"));
		bill.setCardNoOut("622202******5678");
		bill.setMerchantCode("898310048990001");
		bill.setAmount(1250);
		return bill;
	}

	@Test
	public void signedReceiptIsUploadedAndRetried() throws Exception {
		login("shop0001", "pass1234");
		server.pay("shop0001", 1250, "6222020212345678", today("093000"));
		TransferSuccessed receipt = open(TransferSuccessed.class, new Intent(app, TransferSuccessed.class)
				.putExtra("bill", bill(1)).putExtra("action", (byte) 8));
		// Opened with action 8, the receipt shows no action bar.
		assertEquals(View.GONE, receipt.findViewById(R.id.actionBars).getVisibility());

		// With no server the signature upload fails, so the fail alert shows and the signature
		// area stays clickable for another try.
		pointAtNoServer();
		Bitmap drawn = Bitmap.createBitmap(120, 40, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		drawn.compress(Bitmap.CompressFormat.PNG, 100, png);
		// what the screen that draws the signature (not in this app) hands back
		receipt.onActivityResult(TransferSuccessed.REQUEST_SIGNATURE, Activity.RESULT_OK,
				new Intent().putExtra("signature", png.toByteArray()).putExtra("phone", "13800138000"));
		AlertDialog failed = alert();
		assertEquals(receipt.getString(R.string.save_fail), message(failed));
		assertTrue(receipt.findViewById(R.id.signature_container).isClickable());

		// With the server back, confirming the alert retries. Success marks the payment signed on
		// the server and makes the area unclickable.
		pointAt(server.url());
		press(failed, AlertDialog.BUTTON_POSITIVE);
		waitUntil(() -> "1".equals(server.paymentField("000000000001", "signed")));
		assertFalse(receipt.findViewById(R.id.signature_container).isClickable());
	}

	@Test
	public void transferResultsShowSuccessAndFailure() throws Exception {
		login("shop0001", "pass1234");
		TradingResults success = open(TradingResults.class, new Intent(app, TradingResults.class)
				.putExtra("bill", bill(1)).putExtra("action", (byte) 8).putExtra(TradingResults.KEY_NAME, "王小明"));
		assertEquals(success.getString(R.string.trans_success), text(success, R.id.BusinessInformationText11));
		assertEquals("王小明", text(success, R.id.tv_cardNoIn_name));
		assertEquals("12.50", text(success, R.id.tv_Transfer_accounts_Amount));
		assertEquals(View.GONE, success.findViewById(R.id.tr_failed).getVisibility());
		assertEquals(R.drawable.successstamp, shadowOf(success.findViewById(R.id.success_stmap).getBackground()).getCreatedFromResId());

		TradingResults failure = open(TradingResults.class, new Intent(app, TradingResults.class)
				.putExtra("bill", bill(0)).putExtra("action", (byte) 8));
		assertEquals(failure.getString(R.string.trans_fail), text(failure, R.id.BusinessInformationText11));
		assertEquals(View.VISIBLE, failure.findViewById(R.id.tr_failed).getVisibility());
		assertEquals(R.drawable.failstamp, shadowOf(failure.findViewById(R.id.success_stmap).getBackground()).getCreatedFromResId());
		// The next button on a result screen finishes it.
		click(failure, R.id.nextButton);
		assertTrue(failure.isFinishing());

		// TransferFailure shows the shop name, the amount and the card the money came from.
		TransferFailure failed = open(TransferFailure.class, new Intent(app, TransferFailure.class).putExtra("bill", bill(0)));
		assertEquals("小明便利店", text(failed, R.id.businessInfotv));
		assertEquals("12.50", text(failed, R.id.transtotal));
		assertEquals("622202******5678", text(failed, R.id.consumerCard));
	}
}
