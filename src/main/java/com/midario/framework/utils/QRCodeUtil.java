package com.midario.framework.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

public class QRCodeUtil {

	/**
	 * Encodes url followed by the params as a query (key=value joined by &amp;, keys in order).
	 *
	 * @return a black on white code of width x height, or null when it cannot be encoded
	 */
	public static Bitmap createQRCode(String url, int width, int height, HashMap<String, String> params) {
		StringBuilder content = new StringBuilder(url == null ? "" : url);
		if (params != null && !params.isEmpty()) {
			if (content.length() > 0) {
				content.append(content.indexOf("?") < 0 ? '?' : '&');
			}
			String separator = "";
			for (Map.Entry<String, String> param : new TreeMap<String, String>(params).entrySet()) {
				content.append(separator).append(param.getKey()).append('=').append(param.getValue());
				separator = "&";
			}
		}
		try {
			Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			BitMatrix matrix = new QRCodeWriter().encode(content.toString(), BarcodeFormat.QR_CODE, width, height, hints);
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (WriterException e) {
			return null;
		}
	}

	/**
	 * Writes bitmap as a PNG named name in dir; an empty dir means the camera folder.
	 */
	public static boolean saveBitmap(String dir, String name, Bitmap bitmap) {
		File folder = new File(TextUtils.isEmpty(dir) ? getCameraPath() : dir);
		if (!folder.isDirectory() && !folder.mkdirs()) {
			return false;
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(new File(folder, name));
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * @return the camera folder, ending in a separator
	 */
	public static String getCameraPath() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator
				+ "Camera" + File.separator;
	}
}
