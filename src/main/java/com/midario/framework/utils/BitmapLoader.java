/*
 * Loads bitmaps from content URIs through the app's ContentResolver or from URLs, and stores
 * successful results in the shared soft-reference cache of BitmapCacheUtils. Both loadBitmap and
 * asynLoadBitmap check the cache first and route by the uri's "content" prefix. An http image is
 * first copied to a local file whose URI is remembered in a static map, so later loads of that URL
 * read the file while it still exists. Each decode runs twice: bounds only, then the sampled
 * image.
 */
package com.midario.framework.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;

import com.midario.framework.HPLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BitmapLoader {
	public interface ImageCallback {
		public void imageLoaded(Bitmap bitmap, String uri);
	}

	/**
	 * Carries one request's key, uri and callback into the task and brings the decoded bitmap back
	 * as its result.
	 */
	public static class LoadJob<Result> {
		private String mKey;
		private String mUri;
		private ImageCallback mImageCallback;
		private Result mResult;

		public String getKey() {
			return mKey;
		}

		public void setKey(String mKey) {
			this.mKey = mKey;
		}

		public String getUri() {
			return mUri;
		}

		public void setUri(String mUri) {
			this.mUri = mUri;
		}

		public ImageCallback getImageCallback() {
			return mImageCallback;
		}

		public void setImageCallback(ImageCallback mImageCallback) {
			this.mImageCallback = mImageCallback;
		}

		public LoadJob(String key, String uri, ImageCallback callback) {
			this.mKey = key;
			this.mUri = uri;
			this.mImageCallback = callback;
		}

		public Result getResult() {
			return mResult;
		}

		public void setResult(Result result) {
			this.mResult = result;
		}

	}

	private Context mContext;

	private static BitmapLoader mInstance;
	/**
	 * Maps an original http URL to the file: URI of its downloaded copy; it is static, so it is
	 * shared by all callers.
	 */
	private static Map<String, String> map = new ConcurrentHashMap<String, String>();

	/**
	 * Keeps the application context, not the one passed in, and later calls ignore their ctx
	 * argument.
	 */
	public static synchronized BitmapLoader getInstance(Context ctx) {
		if (mInstance == null) {
			mInstance = new BitmapLoader(ctx.getApplicationContext());
		}
		return mInstance;
	}

	private BitmapLoader(Context ctx) {
		this.mContext = ctx;
	}

	/**
	 * Reads through the singleton's context, so getInstance must already have run. The stream is
	 * opened twice because the bounds-only decode consumes the first one; returns null on
	 * IOException.
	 */
	private static Bitmap loadImageFromUri(String uri) {
		InputStream in = null;
		try {
			ContentResolver resolver = mInstance.mContext.getContentResolver();
			in = resolver.openInputStream(Uri.parse(uri));
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			Rect outPadding = new Rect();
			// decode image size
			BitmapFactory.decodeStream(in, outPadding, options);
			options.inSampleSize = calculateInSampleSize(options, 1024, 1024);
			options.inJustDecodeBounds = false;
			in.close();
			HPLog.i("loadImageFromUri", options.inSampleSize);
			in = resolver.openInputStream(Uri.parse(uri));
			return BitmapFactory.decodeStream(in, outPadding, options);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	public void asynLoadBitmap(String key, String uri, final ImageCallback imageCallback) {

		final BitmapCacheUtils bcu = BitmapCacheUtils.getInstance();
		// A key can be present while its soft reference is cleared; getBitmap then returns null
		// and control falls through to a fresh load.
		if (bcu.isInCache(key)) {
			final Bitmap bitmap = bcu.getBitmap(key);
			if (bitmap != null) {
				imageCallback.imageLoaded(bitmap, uri);
				return;
			}
		}
		LoadJob<Bitmap> job = new LoadJob<Bitmap>(key, uri, imageCallback);
		new MyAsyncTask<LoadJob<Bitmap>, Void, LoadJob<Bitmap>>() {

			@Override
			protected void onPostExecute(LoadJob<Bitmap> job) {
				// Only successful results are cached, but the callback is invoked even on failure,
				// with a null bitmap.
				if (job.getResult() != null) {
					bcu.putInCache(job.getKey(), job.getResult());
				}
				job.getImageCallback().imageLoaded(job.getResult(), job.getUri());
				super.onPostExecute(job);
			}

			@Override
			protected LoadJob<Bitmap> doInBackground(LoadJob<Bitmap>... jobs) {
				Bitmap bitmap;
				String uri = jobs[0].getUri();
				if (uri.startsWith("content"))
					bitmap = loadImageFromUri(uri);
				else {
					bitmap = loadImageFromUrl(uri);
				}
				jobs[0].setResult(bitmap);
				return jobs[0];
			}

		}.execute(job);

	}

	/**
	 * Synchronous counterpart of asynLoadBitmap, with the same cache check and routing; it returns
	 * null when loading fails.
	 */
	public Bitmap loadBitmap(String key, String uri) {

		final BitmapCacheUtils bcu = BitmapCacheUtils.getInstance();
		if (bcu.isInCache(key)) {
			final Bitmap bitmap = bcu.getBitmap(key);
			if (bitmap != null) {
				return bitmap;
			}
		}
		Bitmap bitmap;
		if (uri.startsWith("content"))
			bitmap = loadImageFromUri(uri);
		else {
			bitmap = loadImageFromUrl(uri);
		}
		if (bitmap != null) {
			bcu.putInCache(key, bitmap);
		}

		return bitmap;
	}

	/**
	 * Doubles the sample size while both sides divided by it still exceed the target. Example:
	 * 4000x3000 against 1024x1024 gives 2 (2000x1500, both still larger), then 4 (1000x750), so 4
	 * is returned. For 800x3000 the width already fits, so the result stays 1.
	 */
	public static int calculateInSampleSize(
			BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// double the sample size while both dimensions still exceed the target
			while ( height / inSampleSize > reqHeight
					&& width / inSampleSize > reqWidth){
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * Returns the recorded local copy for an original URL, or null for an empty uri or one never
	 * downloaded.
	 */
	private static String getUri(String uri) {
		String ret;
		if (TextUtils.isEmpty(uri)) {
			ret = null;
		} else {
			ret = map.get(uri);
		}
		return ret;
	}

	/**
	 * Returns null when the URL is malformed or cannot be opened, and the file: URI on success.
	 * When the file cannot be created or writing fails, it returns the original uri, and after a
	 * write error the partial file is deleted.
	 */
	private static String trySaveFile(String uri) {
		// falls back to the original uri when the file cannot be written
		String ret = uri;

		InputStream inputStream = null;
		try {
			URL url = new URL(uri);
			inputStream = (InputStream) url.getContent();
		} catch (MalformedURLException me) {
			HPLog.e("CommonUtils", "loadImageFromUrl", me);
			return null;
		} catch (IOException e) {
			HPLog.e("CommonUtils", "loadImageFromUrl", e);
			return null;
		}
		File file = CommonUtils.randomFile(CommonUtils.getAccessDir());
		try {
			if (file.createNewFile()) {
				BufferedOutputStream bos = null;
				try {
					bos = new BufferedOutputStream(new FileOutputStream(file));
					byte[] buffer = new byte[1024];
					int length;
					while ((length = inputStream.read(buffer, 0, 1024)) > 0) {
						bos.write(buffer, 0, length);
						Arrays.fill(buffer, (byte) 0);
					}
					Uri newUri = Uri.fromFile(file);
					map.put(uri, newUri.toString());

					ret = newUri.toString();
				} catch (IOException e) {
					HPLog.e("CommonUtils", "loadImageFromUrl", e);
					file.delete();
				} finally {
					if (bos != null) {
						bos.close();
					}
					if (inputStream != null) {
						inputStream.close();
					}
				}
			}
		} catch (IOException e1) {
			HPLog.e("CommonUtils", "loadImageFromUrl", e1);
		}
		return ret;
	}

	/**
	 * Swaps the uri for a local copy when one exists, downloads http URLs that have none, then
	 * decodes in the same two passes as loadImageFromUri.
	 */
	private static Bitmap loadImageFromUrl(String uri) {
		InputStream inputStream = null;
		String path;
		HPLog.i("loadImageFromUrl", "pre uri:" + uri);
		path = getUri(uri);
		HPLog.i("loadImageFromUrl", "pre1 uri:" + path);
		if (!TextUtils.isEmpty(path)) {
			File file = new File(URI.create(path));
			// A recorded copy that was deleted from disk drops its mapping, and the original URL
			// is fetched again below.
			if (!file.exists()) {
				map.remove(uri);
			} else {
				uri = path;
			}
		}

		try {
			// store cached file
			if (uri.startsWith("http")) {
				path = trySaveFile(uri);

				if (TextUtils.isEmpty(path)) {
					return null;
				} else {
					uri = path;
				}
			}
			HPLog.i("loadImageFromUrl", "pre2 uri:" + uri);
			URL url = new URL(uri);
			inputStream = (InputStream) url.getContent();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			Rect outPadding = new Rect();
			// decode image size
			HPLog.i("time", "before get option:" + uri);
			BitmapFactory.decodeStream(inputStream, outPadding, options);
			HPLog.i("time", "after get option:" + uri);
			options.inSampleSize = calculateInSampleSize(options, 1024, 1024);
			options.inJustDecodeBounds = false;
			inputStream.close();
			// The bounds pass consumed the stream, so the content is fetched again for the real
			// decode.
			inputStream = (InputStream) url.getContent();
			HPLog.i("loadImageFromUri", options.inSampleSize);
			HPLog.i("time", "before decode" + uri);
			Bitmap temp = BitmapFactory.decodeStream(inputStream, outPadding, options);
			HPLog.i("time", "after decode" + uri);
			return temp;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}
