/*
 * Takes a seeded shop through onboarding: the base-info form with its bank, province, area and
 * sub-bank pickers, the four-photo screen, the upload confirmation that adds the device location,
 * and the audit status page. Location comes from a shadowed LocationManager and the Geocoder
 * shadow below. Photos are small PNGs written wherever the camera intent asked. Results are
 * checked on screen, in the extras passed to the next screen, in the test server's fields, and in
 * the stored account status. Forms load lists and post work asynchronously, so most steps wait for
 * a visible state before acting.
 */
package com.midario.zztong.hp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import com.midario.framework.ClientEngine;
import com.midario.framework.utils.CommonUtils;
import com.midario.vendor99.R;
import com.midario.zztong.hp.protocol.UploadProtocolConstant.TYPE;
import com.midario.zztong.hp.utils.AccountUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

/** Shop and ID data, bank pickers, photos, upload, audit status, location. */
@Config(shadows = OnboardingTest.PlaceNames.class)
public class OnboardingTest extends AppTestBase {

	/** The device's geocoder, which knows one street. */
	@Implements(Geocoder.class)
	public static class PlaceNames {
		/**
		 * Replaces Geocoder lookups for every test in the class, returning one fixed address
		 * whatever the coordinates, so the uploaded address can be compared exactly.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			Address address = new Address(Locale.CHINA);
			address.setAddressLine(0, "北京市朝阳区建国路88号");
			return Collections.singletonList(address);
		}
	}

	/**
	 * Sets the global switch and both the GPS and network providers together, so screens see one
	 * consistent state. The manager is returned so a test can push a fix later.
	 */
	private LocationManager location(boolean on) {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLocationEnabled(on);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
		return lm;
	}

	/**
	 * shop0002 has not uploaded yet, so its account page offers the upload button, which opens the
	 * form.
	 */
	private ComposeBaseInfo composeFromAccountPage() throws Exception {
		AccountActivity account = login("shop0002", "pass1234");
		click(account, R.id.btn_upload);
		return next(account, ComposeBaseInfo.class);
	}

	@Test
	public void shopAndBankDataAreCheckedThenPhotosFollow() throws Exception {
		location(true);
		ComposeBaseInfo compose = composeFromAccountPage();
		View province = compose.findViewById(R.id.opening_provinces);
		// The first bank needs a province, and the area search depends on it, so both the row and
		// its loaded list must be present first.
		waitUntil(() -> province.getVisibility() == View.VISIBLE
				&& ((Spinner) compose.findViewById(R.id.opening_provinces_spinner)).getCount() > 0);
		search(compose, R.id.opening_city_edit, "朝阳");
		assertEquals("朝阳区", text(compose, R.id.opening_city_edit));
		search(compose, R.id.sub_bank, "朝阳");
		assertEquals("民生银行北京朝阳支行", text(compose, R.id.sub_bank));
		type(compose, R.id.name, "赵小二");
		type(compose, R.id.certNo, "110101199003070513");
		type(compose, R.id.shop_name, "小二烟酒店");
		// The field groups the digits while typing, but the extra handed on carries the bare
		// digits.
		type(compose, R.id.card_no, "6226220123456781");
		assertEquals("6226 2201 2345 6781", text(compose, R.id.card_no));
		click(compose, R.id.nextButton);
		PrepareImage photos = next(compose, PrepareImage.class);
		// The form passes codes, not names, to the photo screen.
		Intent sent = photos.getIntent();
		assertEquals("01", sent.getStringExtra("bankCode"));
		assertEquals("11", sent.getStringExtra("provinceId"));
		assertEquals("1101", sent.getStringExtra("areaId"));
		assertEquals("305100000013", sent.getStringExtra("subBankCode"));
		assertEquals("6226220123456781", sent.getStringExtra("cardNum"));
	}

	@Test
	public void areaIsFoundForABankWithoutProvinces() throws Exception {
		location(true);
		ComposeBaseInfo compose = composeFromAccountPage();
		Spinner banks = (Spinner) compose.findViewById(R.id.main_bank_spinner);
		// the first bank asks for a province: its list has come before the user picks another
		waitUntil(() -> ((Spinner) compose.findViewById(R.id.opening_provinces_spinner)).getCount() > 0);
		banks.setSelection(2);
		// 工商银行 asks for an area and no province
		waitUntil(() -> compose.findViewById(R.id.opening_city_view).getVisibility() == View.VISIBLE
				&& compose.findViewById(R.id.opening_provinces).getVisibility() == View.GONE);
		// The area search works with no province chosen and fills in the full city name.
		search(compose, R.id.opening_city_edit, "深圳");
		assertEquals("深圳市", text(compose, R.id.opening_city_edit));
	}

	@Test
	public void composeChecksItsFields() throws Exception {
		location(true);
		ComposeBaseInfo compose = composeFromAccountPage();
		// A digit in the name is refused before any other field is checked.
		type(compose, R.id.name, "赵小二2");
		click(compose, R.id.nextButton);
		assertEquals(compose.getString(R.string.input_right_user_name_tip), ShadowToast.getTextOfLatestToast());
		type(compose, R.id.name, "赵小二");
		type(compose, R.id.certNo, "110101199003070514");
		// each check stops at the first field that is wrong; the button takes one tap a second
		String[] expected = { compose.getString(R.string.input_right_id_no_tip), compose.getString(R.string.input_shop_name_tip_please),
				compose.getString(R.string.input_right_shop_name_tip), compose.getString(R.string.select_bankArea_tip) };
		// Each fix clears the error just shown, so the next tap moves on. The ID is made valid,
		// then the shop name gets angle brackets that are still refused, then a good name. The
		// area needs no fix here, because its toast is the last one expected.
		Runnable[] fixes = { () -> type(compose, R.id.certNo, "110101199003070513"), () -> type(compose, R.id.shop_name, "小二<店>"),
				() -> type(compose, R.id.shop_name, "小二烟酒店"), () -> { } };
		View province = compose.findViewById(R.id.opening_provinces);
		// The checks reach the area only after the province row shows, so waiting here keeps the
		// toast order fixed.
		waitUntil(() -> province.getVisibility() == View.VISIBLE);
		for (int i = 0; i < expected.length; i++) {
			tapNext(compose);
			assertEquals(expected[i], ShadowToast.getTextOfLatestToast());
			fixes[i].run();
		}
		waitUntil(() -> ((Spinner) compose.findViewById(R.id.opening_provinces_spinner)).getCount() > 0);
		search(compose, R.id.opening_city_edit, "朝阳");
		tapNext(compose);
		assertEquals(compose.getString(R.string.select_sub_bank_tip), ShadowToast.getTextOfLatestToast());
		search(compose, R.id.sub_bank, "朝阳");
		// This number differs from the accepted one only in its last digit and is refused. No tap
		// may have started an activity.
		type(compose, R.id.card_no, "6226220123456782");
		tapNext(compose);
		assertEquals(compose.getString(R.string.input_right_card_no_tip), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(compose).getNextStartedActivity());
	}

	/**
	 * Clears old toasts, then keeps clicking until a toast appears.
	 */
	private void tapNext(Activity screen) throws Exception {
		ShadowToast.reset();
		waitUntil(() -> {
			click(screen, R.id.nextButton);
			return ShadowToast.getTextOfLatestToast() != null;
		});
	}

	/** Writes a small picture where the camera was asked to put it, and hands the result back. */
	private static void camera(PrepareImage screen, int photo) throws Exception {
		screen.findViewById(photo).findViewById(R.id.iv_upload).performClick();
		Intent capture = shadowOf(screen).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		picture(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// The result Intent is empty, so the screen must read the photo from the path it chose
		// itself.
		shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, new Intent());
	}

	private static File picture(File file) throws Exception {
		// A 64 by 48 PNG, so every photo file has a non-zero length that later checks can see.
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		image.getGraphics().setColor(Color.ORANGE);
		image.getGraphics().fillRect(0, 0, 64, 48);
		ImageIO.write(image, "png", file);
		return file;
	}

	@Test
	public void photoTakenWhileTheScreenIsRecreatedIsKept() throws Exception {
		// Seeds the stored account as not yet uploaded, which the photo screen needs when opened
		// directly without login.
		AccountUtils.saveAccount("shop0002", "13900139000", AccountUtils.AccountStatus.NOUPLOAD, "");
		ActivityController<PrepareImage> screen = Robolectric.buildActivity(PrepareImage.class,
				new Intent(app, PrepareImage.class).putExtra("name", "赵小二")).setup();
		screen.get().findViewById(R.id.c_id_front_photo).findViewById(R.id.iv_upload).performClick();
		Intent capture = shadowOf(screen.get()).getNextStartedActivity();
		picture(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// The camera result reaches the recreated screen, and the front photo must still count, so
		// the next complaint is about the back photo.
		PrepareImage again = screen.recreate().get();
		shadowOf(again).receiveResult(capture, Activity.RESULT_OK, new Intent());
		click(again, R.id.nextButton);
		assertEquals(again.getString(R.string.tips_take_photo, again.getString(R.string.ID_card_back_photo)), message(alert()));
	}

	@Test
	public void fourPhotosAreTakenShownAndRemovable() throws Exception {
		AccountUtils.saveAccount("shop0002", "13900139000", AccountUtils.AccountStatus.NOUPLOAD, "");
		PrepareImage photos = open(PrepareImage.class, new Intent(app, PrepareImage.class).putExtra("name", "赵小二"));
		camera(photos, R.id.c_id_front_photo);
		click(photos, R.id.nextButton);
		assertEquals(photos.getString(R.string.tips_take_photo, photos.getString(R.string.ID_card_back_photo)), message(alert()));

		ImageView back = (ImageView) photos.findViewById(R.id.c_id_back_photo).findViewById(R.id.iv_photo);
		// The slot starts with a sample picture; the test waits until that drawable object is
		// replaced by the taken photo.
		Drawable sample = back.getDrawable();
		camera(photos, R.id.c_id_back_photo);
		waitUntil(() -> back.getDrawable() != sample);
		back.performClick();
		ShowFullScreenImage large = next(photos, ShowFullScreenImage.class);
		waitUntil(() -> ((ImageView) large.findViewById(R.id.iv_photo)).getDrawable() != null);

		// Tapping the tip removes the photo and shows the upload button again, so the slot has to
		// be filled once more.
		photos.findViewById(R.id.c_id_back_photo).findViewById(R.id.tip).performClick();
		assertEquals(View.VISIBLE, photos.findViewById(R.id.c_id_back_photo).findViewById(R.id.iv_upload).getVisibility());
		camera(photos, R.id.c_id_back_photo);
		camera(photos, R.id.c_person_with_id);
		camera(photos, R.id.c_business_licence);
		// Old dialogs are cleared, then next is clicked until an activity starts, because a tap
		// too soon after the last one may do nothing.
		ShadowAlertDialog.reset();
		waitUntil(() -> {
			click(photos, R.id.nextButton);
			return shadowOf(photos).peekNextStartedActivity() != null;
		});
		ConfirmUploadInfo confirm = next(photos, ConfirmUploadInfo.class);
		assertEquals("赵小二", confirm.getIntent().getStringExtra("name"));
		for (TYPE type : new TYPE[] { TYPE.FRONT, TYPE.BACK, TYPE.INHAND, TYPE.BUS_LIC }) {
			// Each photo is passed on as a file URI string keyed by its type's name, and the file
			// it points to must hold data.
			assertTrue(new File(Uri.parse(confirm.getIntent().getStringExtra(type.toString())).getPath()).length() > 0);
		}
	}

	@Test
	public void uploadSendsPhotosDataAndLocation() throws Exception {
		LocationManager lm = location(true);
		login("shop0002", "pass1234");
		// The confirmation screen is opened directly with the extras the earlier screens hand on,
		// and each photo is written to a new random file in the app's access directory.
		Intent data = new Intent(app, ConfirmUploadInfo.class).putExtra("name", "赵小二").putExtra("certNo", "110101199003070513")
				.putExtra("shopName", "小二烟酒店").putExtra("cardNum", "6228480123456789").putExtra("bankName", "农业银行")
				.putExtra("bankCode", "02").putExtra("ckNo", "CK20260001");
		for (TYPE type : new TYPE[] { TYPE.FRONT, TYPE.BACK, TYPE.INHAND, TYPE.BUS_LIC }) {
			data.putExtra(type.toString(), Uri.fromFile(picture(CommonUtils.randomFile(CommonUtils.getAccessDir()))).toString());
		}
		ConfirmUploadInfo confirm = open(ConfirmUploadInfo.class, data);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9087);
		fix.setLongitude(116.4605);
		fix.setTime(System.currentTimeMillis());
		// The screen geocodes the pushed fix; the global address is set once that is done, and
		// only then is upload tapped, so the address is sent.
		shadowOf(lm).simulateLocation(fix);
		waitUntil(() -> ClientEngine.getInstance().getGlobal("address") != null);

		click(confirm, R.id.nextButton);
		UploadSuccess done = next(confirm, UploadSuccess.class);
		assertEquals(done.getString(R.string.upload_success), text(done, R.id.title));
		// After upload the server holds status 02 with the geocoded address and latitude, and the
		// account is stored locally as CHECKING.
		assertEquals("02", server.field("shop0002", "status"));
		assertEquals("北京市朝阳区建国路88号", server.field("shop0002", "address"));
		assertEquals("39.9087", server.field("shop0002", "latitude"));
		assertEquals("CK20260001", server.field("shop0002", "ckNo"));
		assertEquals(AccountUtils.AccountStatus.CHECKING, AccountUtils.getAccountStatus());

		// a photo sent again has a new address, so a re-edit does not show the cached old one
		String held = server.field("shop0002", "pic2");
		// The same extras, and so the same files, are uploaded a second time.
		ConfirmUploadInfo again = open(ConfirmUploadInfo.class, data);
		click(again, R.id.nextButton);
		next(again, UploadSuccess.class);
		assertNotEquals(held, server.field("shop0002", "pic2"));
	}

	@Test
	public void locationOffAsksToOpenTheSettings() throws Exception {
		// With location off, the confirmation screen asks on opening, before any upload, to open
		// the system location settings.
		location(false);
		AccountUtils.saveAccount("shop0002", "13900139000", AccountUtils.AccountStatus.NOUPLOAD, "");
		ConfirmUploadInfo confirm = open(ConfirmUploadInfo.class, new Intent(app, ConfirmUploadInfo.class));
		AlertDialog ask = alert();
		assertEquals(confirm.getString(R.string.message_alert_gps), message(ask));
		press(ask, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(confirm).getNextStartedActivity().getAction());
	}

	@Test
	public void auditStatusCheckingApprovedRefused() throws Exception {
		AccountActivity account = login("shop0003", "pass1234");
		// shop0003 is under audit, so the status page first shows the checking block.
		click(account, R.id.ll_Quali_fication);
		QualificationInformation audit = next(account, QualificationInformation.class);
		waitUntil(() -> audit.findViewById(R.id.ll_Checking).getVisibility() == View.VISIBLE);
		assertEquals(audit.getString(R.string.QualityAudit), text(audit, R.id.checking_tip));

		// Each server change shows only when the page returns to the front and reloads.
		server.approve("shop0003");
		comeBackTo(audit);
		waitUntil(() -> audit.findViewById(R.id.sv_Success).getVisibility() == View.VISIBLE);
		assertEquals("李小红", text(audit, R.id.tb_user_name));
		// On the approved view the ID number is masked and the card number is grouped in fours.
		assertEquals("440 ********* 002X", text(audit, R.id.tb_certno));
		assertEquals("6228 4801 2345 6789", text(audit, R.id.tb_card_no));

		// A refusal carries its reason. Tapping it reopens the form with a warning, the reason and
		// the stored data filled in for a new upload.
		server.refuse("shop0003", "手持身份证照片模糊", 2);
		comeBackTo(audit);
		waitUntil(() -> audit.findViewById(R.id.ll_CheckingFailure).getVisibility() == View.VISIBLE);
		assertEquals("手持身份证照片模糊", text(audit, R.id.tv_CheckingFailure));
		click(audit, R.id.tv_CheckingFailure);
		ComposeBaseInfo again = next(audit, ComposeBaseInfo.class);
		assertEquals(View.VISIBLE, again.findViewById(R.id.reupload_warning).getVisibility());
		assertEquals("手持身份证照片模糊", text(again, R.id.tv_failDes));
		assertEquals("李小红", text(again, R.id.name));
		assertEquals("44030419851231002X", text(again, R.id.certNo));
		assertNotEquals("", text(again, R.id.card_no));
	}
}
