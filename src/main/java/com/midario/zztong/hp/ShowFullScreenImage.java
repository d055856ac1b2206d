/*
 * Shows one picture full screen with a close icon. onCreate takes the picture from the intent,
 * checking in turn a resource id, an image URI string that BitmapLoader loads in the background,
 * and an encoded byte array that it decodes itself. Both the close icon and goBack go through
 * finishView, which ends the activity and frees the bitmap only when this class decoded it.
 */
package com.midario.zztong.hp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.midario.framework.utils.BitmapLoader;
import com.midario.framework.utils.CommonUtils;
import com.midario.vendor99.R;

import java.lang.ref.WeakReference;

/**
 * 全屏显示图片功能
 *
 */
public class ShowFullScreenImage extends ZZTong {
	public static String PIC_BITMAP = "picBitmap";
	
	public static String KEY_RES_ID = "res_id";
	public static String KEY_PIC_URI = "pic_uri";
	public static String PIC = "pic";
	
	private Bitmap bitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.large_image);
		
		Intent intent = getIntent();
		
		// -1 means no resource id was passed; a resource id takes precedence over the other two
		// extras.
		int localRes = intent.getIntExtra(KEY_RES_ID, -1);
		String bm = intent.getStringExtra(KEY_PIC_URI);
		byte[] bmpArray = intent.getByteArrayExtra(PIC_BITMAP);
		ImageView iv = (ImageView) findViewById(R.id.iv_photo);
		//设置显示图片
		
		
		if (-1 != localRes) {
			iv.setImageResource(localRes);
		} else if (null != bm) {
			MyImageCallback callback = new MyImageCallback(iv);
			BitmapLoader.getInstance(getApplicationContext()).asynLoadBitmap(
					bm, bm, callback);
		} else if (bmpArray != null) {
			this.bitmap = BitmapFactory.decodeByteArray(bmpArray, 0, bmpArray.length);
			iv.setImageBitmap(bitmap);
		}    
		
		//设置关闭按钮
		iv = (ImageView) findViewById(R.id.iv_close);
		close(iv);
	}
	
	
	/**
	 * 加载图片的回调函数，把加载好的图片放到UI的图片控件上
	 *
	 */
	private static class MyImageCallback implements BitmapLoader.ImageCallback {
		
		/**
		 * Held weakly, so a load that finishes after the screen is gone neither keeps the view
		 * alive nor draws into it.
		 */
		WeakReference<ImageView> mImageViewReferece;
		
		public MyImageCallback(ImageView iv) {
			mImageViewReferece = new WeakReference<ImageView>(iv);
		}

		@Override
		public void imageLoaded(Bitmap image, String imageId) {
			ImageView iv = mImageViewReferece.get();
			if (iv != null) {
				if (image != null) {
					 // Scaled to screenWidth before display; a failed load clears the image
					 // instead.
					 Bitmap bitmapZoomed = CommonUtils.zoomImg(image, screenWidth);
					 iv.setImageBitmap(bitmapZoomed);
				} 
				else {
				     iv.setImageBitmap(null);
				}
			}
	     }

	}

	private void close(View view) {
		//为关闭图片增加相应事件
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finishView();
			}
		});
	}
	
	/**
	 * 当用户点击返回键时
	 */
	@Override
	protected void goBack() {
		super.goBack();
		finishView();
	}


	private void finishView() {
		finish();
		// Only the bitmap decoded from the byte array is recycled; resource images and
		// BitmapLoader results are not owned here.
		if (bitmap != null) {
			// Taken off the view first, so no redraw before teardown draws a recycled bitmap.
			((ImageView) findViewById(R.id.iv_photo)).setImageBitmap(null);
			bitmap.recycle();
			bitmap = null;
		}
	}
	
	@Override
	protected boolean isShownTopBar() {
		return false;
	}

	@Override
	protected boolean isShownTabs() {
		return false;
	}
}
