/*
 * Checks the framework layer under the screens: field encryption with SecureManager.des, posting
 * through HttpSFTConnector and HttpEngine, handing network answers to a BaseActivity, turning
 * Lua-table answers into LuaTable objects, the CommonUtils and DateUtils validators and
 * formatters, and the choice of a handler for a scanned code. Every test inherits AppTestBase's
 * per-test setup, so the app already points at the local merchant server with no account or
 * leftover globals. The two posting tests go through that server. The upload test runs its own
 * loopback HttpServer. The other tests run in memory.
 */
package com.midario.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.midario.client.frame.CaptureActivity;
import com.midario.client.frame.result.GeoResultHandler;
import com.midario.client.frame.result.ResultHandlerFactory;
import com.midario.client.frame.result.TelResultHandler;
import com.midario.client.frame.result.TextResultHandler;
import com.midario.framework.utils.CommonUtils;
import com.midario.framework.utils.DateUtils;
import com.midario.zztong.hp.AppTestBase;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaFunction;
import org.luaj.vm2.compiler.DumpState;
import org.luaj.vm2.compiler.LuaC;
import org.robolectric.Robolectric;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import se.krka.kahlua.vm.LuaTable;

public class FrameworkTest extends AppTestBase {

	@Test
	public void fieldsTravelEncryptedUnderTheExchangedKey() {
		SecureManager sm = SecureManager.getInstance();
		// A null input gives null. The next line shows that mode 1 and mode 0 undo each other,
		// with an empty third argument.
		assertNull(sm.des(null, 1, null));
		assertEquals("王小明 shop0001", sm.des(sm.des("王小明 shop0001", 1, null), 0, null));
		// The encrypted text must differ from the plain text, so a des that returned its input
		// unchanged would pass the round trip above but fail here.
		assertFalse("王小明".equals(sm.des("王小明", 1, null)));

		// Account and password go out encrypted under the key, while the channel goes in clear.
		Hashtable<String, String> p = new Hashtable<String, String>();
		p.put("account", sm.des("shop0001", 1, null));
		p.put("pwd", sm.des("pass1234", 1, null));
		p.put("channel", ClientEngine.CHANNEL);
		// The raw body bytes come back under "respData" in the returned table.
		Hashtable<String, Object> resp = HttpSFTConnector.postData2Server("zztAccountLogin.do", p);
		LuaTable answer = LuaTableUtil.stringToLuaTable((byte[]) resp.get("respData"));
		// the server read the seed and the fields, and answered under the same key
		assertEquals("13800138000", sm.des((String) answer.rawget("phone"), 0, null));
		// After a completed exchange, Is_NeedCreateSeed returns null.
		assertNull(sm.Is_NeedCreateSeed());
	}

	@Test
	public void compressedAnswerComesBackWhole() {
		Hashtable<String, String> p = new Hashtable<String, String>();
		p.put("channel", ClientEngine.CHANNEL);
		Hashtable<String, Object> resp = HttpSFTConnector.postData2Server("zztBankList.do", p);
		// Response headers sit in a nested table under HttpEngine.Key_RespHeaders. The body checks
		// below show that the compressed answer was unpacked whole.
		assertEquals("true", ((Hashtable<?, ?>) resp.get(HttpEngine.Key_RespHeaders)).get("X-HPCompressed"));
		LuaTable answer = LuaTableUtil.stringToLuaTable((byte[]) resp.get("respData"));
		Vector<LuaTable> banks = LuaTableUtil.getArray((LuaTable) answer.rawget("list"));
		// getArray returns a 0-based Vector, so index 3 is the fourth bank of the five.
		assertEquals(5, banks.size());
		assertEquals("招商银行", banks.get(3).rawget("bankName"));
	}

	@Test
	public void pictureIsSentWithoutOtherFields() throws Exception {
		// Port 0 lets the system choose a free port, and the server listens on loopback only.
		HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		ByteArrayOutputStream received = new ByteArrayOutputStream();
		other.createContext("/", ex -> {
			// The body is copied before the reply is sent, so it is complete by the time
			// uploadByte returns.
			ex.getRequestBody().transferTo(received);
			// A length of -1 sends the 200 with no response body.
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		other.start();
		try {
			HttpEngine.uploadByte("http://127.0.0.1:" + other.getAddress().getPort() + "/pic", null, null, 5000, "PICTURE".getBytes("UTF-8"));
			// The check is that the bytes appear in the body, not that they are all of it. Nothing
			// from the null arguments may break the upload.
			assertTrue(received.toString("UTF-8").contains("PICTURE"));
		} finally {
			// The server stops at once even when the assertion failed, so its port is freed for
			// later tests.
			other.stop(0);
		}
	}

	/** A screen that notes each answer handed to it. */
	public static class AnswersScreen extends BaseActivity {
		/**
		 * Actions in the order netResponse received them. It is filled on the main thread only.
		 */
		final List<String> delivered = new ArrayList<String>();

		@Override
		public boolean netResponse(String action, Hashtable<String, Object> resp, boolean showAlert) {
			delivered.add(action);
			return false;
		}
	}

	@Test
	public void screenGetsEachAnswerAndLeavesOtherKeysToAndroid() {
		AnswersScreen screen = Robolectric.buildActivity(AnswersScreen.class).setup().get();
		// both answers arrive before the main thread handles the first
		screen.callbackNetResponse("first.do", new Hashtable<String, Object>(), false, false);
		screen.callbackNetResponse("second.do", new Hashtable<String, Object>(), false, false);
		// Running the main looper delivers both queued answers. The list must keep their arrival
		// order.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("first.do", "second.do"), screen.delivered);
		// The screen returns false for a key it does not handle, so Android still acts on the
		// volume key.
		assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	@Test
	public void luaAnswersBecomeTables() throws Exception {
		// The text mixes named fields, a nested list and two positional rows.
		String text = "{responseCode=99,errMessage=\"超时\",list={{id=\"1\"},{id=\"2\"}},{\"P1\",\"20261215\"},{\"P2\"}}";
		LuaTable t = LuaTableUtil.stringToLuaTable(text.getBytes("UTF-8"));
		// Lua numbers come back as Double, so comparing with Integer 99 would fail.
		assertEquals(Double.valueOf(99), t.rawget("responseCode"));
		assertEquals("超时", t.rawget("errMessage"));
		assertEquals("2", LuaTableUtil.getArray((LuaTable) t.rawget("list")).get(1).rawget("id"));
		// rows by position, as QueryBills reads them
		assertEquals("20261215", ((LuaTable) t.rawget(1)).rawget(2));
		// An int key and a Double key of the same value reach the same positional row.
		assertEquals("P2", ((LuaTable) t.rawget(Double.valueOf(2))).rawget(1));
		// Only two positional rows exist, so position 3 is absent.
		assertNull(t.rawget(3));

		Globals g = new Globals();
		LuaC.install(g);
		// LuaC compiles the source text, and DumpState then writes its prototype as bytecode. The
		// true flag on stringToLuaTable reads such a compiled chunk instead of text.
		LuaFunction chunk = (LuaFunction) g.load(new ByteArrayInputStream("return {status=\"00\",n=2}".getBytes("UTF-8")), "c", "t", g);
		ByteArrayOutputStream compiled = new ByteArrayOutputStream();
		DumpState.dump(((org.luaj.vm2.LuaClosure) chunk).p, compiled, true);
		LuaTable fromChunk = LuaTableUtil.stringToLuaTable(compiled.toByteArray(), true);
		assertEquals("00", fromChunk.rawget("status"));
		assertEquals(Double.valueOf(2), fromChunk.rawget("n"));

		// Markup, a bare string and null all yield null rather than throwing.
		assertNull(LuaTableUtil.stringToLuaTable("<html>error</html>".getBytes("UTF-8")));
		assertNull(LuaTableUtil.stringToLuaTable("\"just text\"".getBytes("UTF-8")));
		assertNull(LuaTableUtil.stringToLuaTable(null));
	}

	@Test
	public void validatorsTellGoodInputFromBad() throws Exception {
		assertTrue(CommonUtils.isMobileNum("13800138000"));
		assertFalse(CommonUtils.isMobileNum("12800138000"));
		assertFalse(CommonUtils.isMobileNum("1380013800"));
		assertFalse(CommonUtils.isMobileNum(null));

		// IDCardValidate returns null for a valid number and a message otherwise. A lower-case x
		// is accepted as the last character.
		assertNull(CommonUtils.IDCardValidate("110101199003070513"));
		assertNull(CommonUtils.IDCardValidate("44030419851231002x"));
		// The next three differ from a valid number by the last digit, by a date of February 30,
		// and by having 17 digits.
		assertNotNull(CommonUtils.IDCardValidate("110101199003070514"));
		assertNotNull(CommonUtils.IDCardValidate("110101199002300513"));
		assertNotNull(CommonUtils.IDCardValidate("11010119900307051"));

		// The two numbers differ only in the last digit. The first passes the Luhn sum (weighted
		// digits total 60), and the second does not.
		assertTrue(CommonUtils.isLegalCard("6226220123456781"));
		assertFalse(CommonUtils.isLegalCard("6226220123456782"));
		// A space inside the number is refused.
		assertFalse(CommonUtils.isLegalCard("6226 2201"));

		assertTrue(CommonUtils.isNameLegal("王小明"));
		// The middle dot used in transliterated names is allowed. A digit, a blank and an
		// over-long name are refused.
		assertTrue(CommonUtils.isNameLegal("艾合买提·买买提"));
		assertFalse(CommonUtils.isNameLegal("王小明2"));
		assertFalse(CommonUtils.isNameLegal(" "));
		assertFalse(CommonUtils.isNameLegal("王王王王王王王王王王王王王王王王王王王王王王王王王王"));
		assertTrue(CommonUtils.isShopNameLegal("小明便利店(朝阳店)"));
		// Parentheses in a shop name pass, but angle brackets do not.
		assertFalse(CommonUtils.isShopNameLegal("小明<script>"));
		// Only letters and digits pass, so the underscore fails.
		assertTrue(CommonUtils.isNumAndChar("shop0001"));
		assertFalse(CommonUtils.isNumAndChar("shop_0001"));
	}

	@Test
	public void moneyCardsAndDatesAreFormatted() {
		// formatMoney groups thousands and keeps two decimals. 0.005 rounds up to 0.01 rather than
		// showing 0.00.
		assertEquals("1,234.50", CommonUtils.formatMoney(1234.5));
		assertEquals("0.01", CommonUtils.formatMoney(0.005));
		// formatMoneyDouble keeps two decimals but adds no grouping.
		assertEquals("1234.50", CommonUtils.formatMoneyDouble(1234.5));
		assertEquals("6226 2201 2345 6781", CommonUtils.formattingCard("6226220123456781"));
		// A null card number gives an empty string, not null.
		assertEquals("", CommonUtils.formattingCard(null));
		// The first and last groups stay and the middle two are masked.
		assertEquals("6226 **** **** 6781", CommonUtils.convertCardNo2Enc("6226 2201 2345 6781"));
		// Parsing and formatting round-trip every field, down to the seconds.
		assertEquals("2026-12-15 08:30:05", DateUtils.formatDateToString(
				DateUtils.formatStringToDate("20261215083005", "yyyyMMddHHmmss"), "yyyy-MM-dd HH:mm:ss"));
		// Unparsable text gives a null date, and a null date formats to an empty string.
		assertNull(DateUtils.formatStringToDate("yesterday", "yyyyMMdd"));
		assertEquals("", DateUtils.formatDateToString(null, "yyyyMMdd"));
	}

	@Test
	public void scannedCodesGetTheirHandler() {
		// No setup is run, because the activity serves only as the context the handlers are built
		// with.
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).get();
		// The handler follows the content: a tel: or geo: scheme gets its own handler, and
		// anything else is treated as text.
		assertTrue(ResultHandlerFactory.makeResultHandler(capture, scan("tel:13800138000")) instanceof TelResultHandler);
		assertTrue(ResultHandlerFactory.makeResultHandler(capture, scan("geo:39.9,116.4")) instanceof GeoResultHandler);
		assertTrue(ResultHandlerFactory.makeResultHandler(capture, scan("付款给小明便利店")) instanceof TextResultHandler);
	}

	/**
	 * Raw bytes and result points are null. The factory calls above do not fail on that.
	 */
	private static Result scan(String text) {
		return new Result(text, null, null, BarcodeFormat.QR_CODE);
	}
}
