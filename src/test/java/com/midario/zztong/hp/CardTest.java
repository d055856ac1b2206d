/*
 * Drives the settlement-card screens through the shared test base. Each test logs in as a seeded
 * shop, opens the card view from the account page, and then opens the modify screen. The helpers
 * run in that order, and each one waits for the next screen's asynchronous data (first the card
 * number, then the province list) before returning. Results are checked on screen and in the
 * fields the test server stores.
 */
package com.midario.zztong.hp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import com.midario.vendor99.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The settlement card: view it, change it. */
public class CardTest extends AppTestBase {

	/**
	 * Returns only once the card number text is non-empty, because the number arrives after the
	 * screen opens. The account page entry is also waited on, since it becomes visible only after
	 * login data loads.
	 */
	private CashCardManager cardScreen(String account) throws Exception {
		AccountActivity page = login(account, "pass1234");
		waitUntil(() -> page.findViewById(R.id.ll_Receivables_management).getVisibility() == View.VISIBLE);
		click(page, R.id.ll_Receivables_management);
		CashCardManager card = next(page, CashCardManager.class);
		waitUntil(() -> text(card, R.id.cardNotv).length() > 0);
		return card;
	}

	/**
	 * Expects a loaded card screen from cardScreen, so the modify button and the card data are
	 * already present.
	 */
	private ModifyCashCard modifyScreen(CashCardManager card) throws Exception {
		click(card, R.id.modify_cardbt);
		ModifyCashCard modify = next(card, ModifyCashCard.class);
		// the card's bank asks for a province: its list has come before the user goes on
		waitUntil(() -> ((Spinner) modify.findViewById(R.id.opening_provinces_spinner)).getCount() > 0);
		return modify;
	}

	/**
	 * Waits until the screen's mMainBank is the very item object at that position (compared with
	 * ==), which shows the selection listener has run. Without this wait, later visibility or save
	 * checks would race that listener.
	 */
	private static void choose(ModifyCashCard modify, int bank) throws Exception {
		Spinner banks = (Spinner) modify.findViewById(R.id.spinner1);
		banks.setSelection(bank);
		waitUntil(() -> modify.mMainBank == banks.getItemAtPosition(bank));
	}

	@Test
	public void cardIsShownAndChanged() throws Exception {
		// shop0001 is seeded with a card: the number shows in groups of four, and the logo is
		// checked by the resource it was built from.
		CashCardManager card = cardScreen("shop0001");
		assertEquals("6226 2201 2345 6781", text(card, R.id.cardNotv));
		assertEquals("王小明", text(card, R.id.cardholder_name));
		assertEquals("民生银行", text(card, R.id.bank_name));
		assertEquals("民生银行北京朝阳支行", text(card, R.id.bank_address));
		assertEquals(R.drawable.cmbc, shadowOf(((ImageView) card.findViewById(R.id.bank_type_logo)).getDrawable()).getCreatedFromResId());

		ModifyCashCard modify = modifyScreen(card);
		assertEquals("王小明", text(modify, R.id.Payee));
		assertEquals("6226 2201 2345 6781", text(modify, R.id.cardNO));
		assertEquals("民生银行北京朝阳支行", text(modify, R.id.sub_bank));
		// 工商银行 asks for an area but no province
		choose(modify, 2);
		// Position 2 needs no province, so the whole province row is GONE, not just invisible.
		assertEquals(View.GONE, modify.findViewById(R.id.opening_provinces).getVisibility());
		search(modify, R.id.opening_city_edit, "深圳");
		search(modify, R.id.sub_bank, "深圳");
		type(modify, R.id.cardNO, "6212260123456783");
		click(modify, R.id.saveChangebt);
		AlertDialog saved = alert();
		assertEquals(modify.getString(R.string.update_ModifyCashCard_Success), message(saved));
		press(saved, AlertDialog.BUTTON_POSITIVE);

		// Once the success dialog is confirmed, the card screen resumes and reloads, so the new
		// number is waited for rather than read at once.
		comeBackTo(card);
		waitUntil(() -> "6212 2601 2345 6783".equals(text(card, R.id.cardNotv)));
		assertEquals("工商银行", text(card, R.id.bank_name));
		assertEquals("工商银行深圳分行", text(card, R.id.bank_address));
		// The area picked by search is stored on the server as its code, not its name.
		assertEquals("4403", server.field("shop0001", "areaId"));
	}

	@Test
	public void areaWithoutSubBankIsKept() throws Exception {
		// shop0004 has an area but no sub-bank. The area fills the field, and saving with only a
		// new number keeps that area code.
		ModifyCashCard modify = modifyScreen(cardScreen("shop0004"));
		assertEquals("深圳市", text(modify, R.id.opening_city_edit));
		type(modify, R.id.cardNO, "6228480123456789");
		click(modify, R.id.saveChangebt);
		assertEquals(modify.getString(R.string.update_ModifyCashCard_Success), message(alert()));
		assertEquals("4403", server.field("shop0004", "areaId"));
		assertEquals("6228480123456789", server.field("shop0004", "cardNum"));
	}

	@Test
	public void modifyOnlyForApprovedAccounts() throws Exception {
		AccountActivity page = login("shop0003", "pass1234");
		// shop0003 is not approved, so the card screen is started directly instead of from the
		// account page entry.
		page.startActivity(new android.content.Intent(page, CashCardManager.class));
		CashCardManager card = next(page, CashCardManager.class);
		assertEquals(View.GONE, card.findViewById(R.id.modify_cardbt).getVisibility());
	}

	@Test
	public void changeChecksCardAndBankData() throws Exception {
		CashCardManager card = cardScreen("shop0001");
		// the bank list can't be had: saving asks for a bank
		pointAtNoServer();
		click(card, R.id.modify_cardbt);
		ModifyCashCard offline = next(card, ModifyCashCard.class);
		click(offline, R.id.saveChangebt);
		assertEquals(offline.getString(R.string.select_bank_tip), ShadowToast.getTextOfLatestToast());
		// The server address is restored before the next modify screen opens, so that screen loads
		// normally.
		pointAt(server.url());

		ModifyCashCard modify = modifyScreen(card);
		// Twelve digits are too few. The next number has sixteen digits but differs from an
		// accepted one only in its last digit, and both get the same toast.
		type(modify, R.id.cardNO, "622622012345");
		click(modify, R.id.saveChangebt);
		assertEquals(modify.getString(R.string.input_right_card_no_tip), ShadowToast.getTextOfLatestToast());
		type(modify, R.id.cardNO, "6226220123456782");
		click(modify, R.id.saveChangebt);
		assertEquals(modify.getString(R.string.input_right_card_no_tip), ShadowToast.getTextOfLatestToast());

		// Checks run in order (card number, area, sub-bank), so each fix moves the toast on to the
		// next missing field.
		type(modify, R.id.cardNO, "6212260123456783");
		choose(modify, 2);
		click(modify, R.id.saveChangebt);
		assertEquals(modify.getString(R.string.select_bankArea_tip), ShadowToast.getTextOfLatestToast());
		search(modify, R.id.opening_city_edit, "深圳");
		click(modify, R.id.saveChangebt);
		assertEquals(modify.getString(R.string.select_sub_bank_tip), ShadowToast.getTextOfLatestToast());

		// 招商银行 asks for a province: tapped before its provinces have come
		Spinner banks = (Spinner) modify.findViewById(R.id.spinner1);
		banks.setSelection(3);
		// The listener is called by hand so the screen handles the pick of position 3 at once,
		// while that bank's province list is still empty.
		banks.getOnItemSelectedListener().onItemSelected(banks, null, 3, 3);
		click(modify, R.id.saveChangebt);
		assertEquals(modify.getString(R.string.select_bankProvince_tip), ShadowToast.getTextOfLatestToast());
	}
}
