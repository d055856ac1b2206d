/*
 * Keeps one shared map from string keys to soft references of bitmaps, so the garbage collector
 * may reclaim any cached bitmap under memory pressure. Entries are added only through putInCache
 * and pruned lazily when a lookup finds a reclaimed bitmap.
 */
package com.midario.framework.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.midario.framework.HPLog;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class BitmapCacheUtils {

	private static BitmapCacheUtils mInstance;
	private Map<String, SoftReference<Bitmap>> imageCache;

	public static synchronized BitmapCacheUtils getInstance() {
		if (mInstance == null) {
			mInstance = new BitmapCacheUtils();
		}
		return mInstance;
	}

	BitmapCacheUtils() {
		imageCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
	}

	public boolean isInCache(String key) {
		return imageCache.containsKey(key);
	}

	public Bitmap getBitmap(String key) {
		Bitmap mBitmap = null;
		SoftReference<Bitmap> mSoftRef = imageCache.get(key);
		if (mSoftRef != null) {
			mBitmap = mSoftRef.get();

			// The entry exists but its bitmap was reclaimed, so every entry with a cleared
			// referent is swept, this key included, which lets a later putInCache for it succeed.
			if (mBitmap == null) {
				for (String key2 : imageCache.keySet()) {
					SoftReference<Bitmap> mSoftRef2 = imageCache.get(key2);
					if (mSoftRef2.get() == null) {
						imageCache.remove(key2);
						HPLog.i("BitmapCacheUtils", key2 + " miss!");
					}
				}
				HPLog.i("BitmapCacheUtils", "size:" + imageCache.size());
			}
		}
		return mBitmap;
	}

	public boolean putInCache(String key, Bitmap bitmap) {
		boolean ret = false;
		// Rejects null bitmaps, empty keys and keys already present, so an existing entry is never
		// overwritten.
		if (bitmap != null && !TextUtils.isEmpty(key) && !isInCache(key)) {
			HPLog.i("BitmapCacheUtils", "put key" + key);
			imageCache.put(key, new SoftReference<Bitmap>(bitmap));
			ret = true;
		}
		return ret;
	}
}
