package com.midario.framework.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;

import com.baidu.mapapi.BMapManager;
import com.midario.framework.ClientEngine;
import com.midario.framework.HPLog;
import com.midario.zztong.hp.ZZTApplication;
import com.midario.zztong.hp.config.ZZTConstant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.CRC32;

public class CommonUtils {

	/** 1,234.50 */
	public static String formatMoney(double money) {
		DecimalFormat df = new DecimalFormat("#,##0.00");
		df.setRoundingMode(RoundingMode.HALF_UP);
		return df.format(BigDecimal.valueOf(money));
	}

	/** 1234.50 */
	public static String formatMoneyDouble(double money) {
		return BigDecimal.valueOf(money).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** Groups of four: "6222020212" gives "6222 0202 12"; null gives "". */
	public static String formattingCard(String cardNo) {
		if (cardNo == null) {
			return "";
		}
		String digits = cardNo.replace(" ", "");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < digits.length(); i += 4) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(digits, i, Math.min(i + 4, digits.length()));
		}
		return sb.toString();
	}

	/** Digits only, with a valid Luhn check digit. */
	public static boolean isLegalCard(String cardNo) {
		if (cardNo == null || !cardNo.matches("[0-9]+")) {
			return false;
		}
		int sum = 0;
		for (int i = cardNo.length() - 1, pos = 0; i >= 0; i--, pos++) {
			int d = cardNo.charAt(i) - '0';
			if (pos % 2 == 1) {
				d *= 2;
				if (d > 9) {
					d -= 9;
				}
			}
			sum += d;
		}
		return sum % 10 == 0;
	}

	/** An 11-digit mainland mobile number. */
	public static boolean isMobileNum(String phone) {
		return phone != null && phone.length() == ZZTConstant.PHONE_NUM_LENGTH && phone.matches("1[3-9][0-9]+");
	}

	/** Chinese characters or letters (with · and spaces inside), at most MAX_NAME_LENGTH. */
	public static boolean isNameLegal(String name) {
		return name != null && name.trim().length() > 0 && name.length() <= ZZTConstant.MAX_NAME_LENGTH
				&& name.matches("[\\u4e00-\\u9fa5A-Za-z][\\u4e00-\\u9fa5A-Za-z· ]*");
	}

	/** Chinese characters, letters, digits, brackets, - and spaces, at most MAX_SHOP_NAME_LENGTH. */
	public static boolean isShopNameLegal(String shopName) {
		return shopName != null && shopName.trim().length() > 0
				&& shopName.length() <= ZZTConstant.MAX_SHOP_NAME_LENGTH
				&& shopName.matches("[\\u4e00-\\u9fa5A-Za-z0-9()（）· \\-]+");
	}

	/** Letters and digits only. */
	public static boolean isNumAndChar(String text) {
		return text != null && text.matches("[A-Za-z0-9]+");
	}

	private static final int[] ID_WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String ID_CHECK_DIGITS = "10X98765432";

	/**
	 * Checks an 18-character resident ID card number: province, birth date and check digit.
	 *
	 * @return null when valid, else what is wrong
	 */
	public static String IDCardValidate(String idNo) throws ParseException {
		if (idNo == null || !idNo.matches("[0-9]{17}[0-9Xx]")) {
			return "身份证号码应为18位数字，末位可为X";
		}
		int province = Integer.parseInt(idNo.substring(0, 2));
		if (province < 11 || province > 82) {
			return "身份证号码地区编码错误";
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		format.setLenient(false);
		Date birthday = format.parse(idNo.substring(6, 14), new ParsePosition(0));
		if (birthday == null || birthday.after(new Date()) || birthday.before(format.parse("19000101"))) {
			return "身份证号码出生日期无效";
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idNo.charAt(i) - '0') * ID_WEIGHTS[i];
		}
		if (Character.toUpperCase(idNo.charAt(17)) != ID_CHECK_DIGITS.charAt(sum % 11)) {
			return "身份证号码校验位错误";
		}
		return null;
	}

	/** Whether value starts with one of the entries (card BINs) of the string array. */
	public static boolean inStringArray(Resources res, int arrayId, String value) {
		if (value == null) {
			return false;
		}
		for (String entry : res.getStringArray(arrayId)) {
			if (value.replace(" ", "").startsWith(entry)) {
				return true;
			}
		}
		return false;
	}

	/** Shows the first and last four digits: "6222 **** **** 1234". */
	public static String convertCardNo2Enc(String cardNo) {
		if (cardNo == null) {
			return "";
		}
		String digits = cardNo.replace(" ", "");
		if (digits.length() <= 8) {
			return digits;
		}
		return digits.substring(0, 4) + " **** **** " + digits.substring(digits.length() - 4);
	}

	/** Passes a click on only when ms have gone by since the last one it passed. */
	public static View.OnClickListener createNoQuickResponseViewListener(final int ms,
			final View.OnClickListener listener) {
		return new View.OnClickListener() {
			private long last = -1;

			@Override
			public void onClick(View v) {
				long now = SystemClock.elapsedRealtime();
				if (last < 0 || now - last >= ms) {
					last = now;
					listener.onClick(v);
				}
			}
		};
	}

	public static boolean isLocationServiceOpen(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * Looks the place up in the background and keeps its address as the global "address".
	 */
	public static void reverseGeocode(BMapManager bMapManager, final double latitude, final double longitude) {
		new MyAsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					List<Address> found = new Geocoder(ZZTApplication.getApp(), Locale.CHINA)
							.getFromLocation(latitude, longitude, 1);
					if (found != null && !found.isEmpty() && found.get(0).getMaxAddressLineIndex() >= 0) {
						ClientEngine.getInstance().saveGlobal("address", found.get(0).getAddressLine(0));
					}
				} catch (Exception e) {
					HPLog.e("CommonUtils", "reverseGeocode", e);
				}
				return null;
			}
		}.execute();
	}

	/** The folder for photos taken for upload. */
	public static File getAccessDir() {
		Context app = ZZTApplication.getApp();
		File base = app.getExternalFilesDir(null);
		File dir = new File(base == null ? app.getFilesDir() : base, "pics");
		dir.mkdirs();
		return dir;
	}

	/** A new file name in dir; the file is not created. */
	public static File randomFile(File dir) {
		return new File(dir, UUID.randomUUID().toString() + ".jpg");
	}

	public static Uri randomUri(File dir) {
		return Uri.fromFile(randomFile(dir));
	}

	/** Deletes the photos taken for upload. */
	public static void removePics() {
		File[] pics = getAccessDir().listFiles();
		if (pics != null) {
			for (File pic : pics) {
				pic.delete();
			}
		}
	}

	public static byte[] convertBitmapToByteArray(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** The bitmap as a JPEG of the given quality. */
	public static byte[] getBitmapBytes(Bitmap bitmap, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return out.toByteArray();
	}

	public static String bytesToHexString(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	/** The CRC32 of data in decimal; crc is reset first, so one instance serves many arrays. */
	public static String getCRC(CRC32 crc, byte[] data) {
		crc.reset();
		crc.update(data);
		return String.valueOf(crc.getValue());
	}

	/** Scales bitmap to width, keeping its aspect ratio. */
	public static Bitmap zoomImg(Bitmap bitmap, int width) {
		int height = Math.max(1, Math.round(bitmap.getHeight() * (float) width / bitmap.getWidth()));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
