/*
 * A surface view that loops a swipe animation: a card image slides right past a device image under
 * a prompt text, then eases back, and repeats. The constructor starts MyThread, which loads the
 * bitmaps and then locks the canvas, draws one frame through paint and posts it, until doDestroy
 * clears isDo. rotate, the card's horizontal offset, and isBack are changed only on that thread.
 * doDestroy recycles the bitmaps a second later, and paint skips any frame whose bitmaps are
 * missing or recycled.
 */
package com.midario.zztong.hp.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.midario.vendor99.R;
import com.midario.zztong.hp.ZZTong;

/**
 * 模块:SwiperCardView
 * 功能描述:
 *         刷卡动画
 */
public class SwiperCardView extends SurfaceView {
	public static int frameCount = 0;
	private Bitmap cardImage;
	private Bitmap vposImage;
	private int topPosition = 0;
	private int spacePostion = 0;
	private boolean isBack = false;

	float rotate = 0F;
	private MyThread thread = null;
	SurfaceHolder surfaceHolder;

	public SwiperCardView(Context context, AttributeSet set) {
		super(context, set);
		surfaceHolder = getHolder();
		// A transparent format plus a top z-order lets frames show over the window content once
		// the canvas is cleared.
		surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
		setFocusable(true);

		setZOrderOnTop(true);

		frameCount = 0;
		thread = new MyThread();
		thread.start();
	}

	class MyThread extends Thread {
		public volatile boolean isDo = true;

		public MyThread() {
			super("SwiperCardView");
		}

		@Override
		public void run() {
			init();
			while (isDo) {
				update();
			}
		}

	}

	private void init() {
		// The bitmaps are decoded on the drawing thread before its first frame.
		cardImage = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.card);
		vposImage = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.equipmenton);

		spacePostion = getResources().getDimensionPixelSize(R.dimen.title_dimen);
		topPosition = (ZZTong.screenHeight - cardImage.getHeight() / 2 - spacePostion) / 2;
	}

	public void doDestroy() {
		try {
			thread.isDo = false;
			// The one-second delay gives the drawing thread time to leave paint before the bitmaps
			// are recycled.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (cardImage != null && !cardImage.isRecycled()) {
						cardImage.recycle();
						cardImage = null;
					}
					if (vposImage != null && !vposImage.isRecycled()) {
						vposImage.recycle();
						vposImage = null;
					}
					System.gc();
				}
			}, 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void paint(Canvas canvas) {
		try {
			frameCount++;
			if (surfaceHolder == null) {
				return ;
			}

			if (canvas == null || cardImage == null || cardImage.isRecycled()
					|| vposImage == null || vposImage.isRecycled()) {
				return;
			}

			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			Paint mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setDither(true);

			Matrix m = new Matrix();
			if (isBack) {
				// Moving back, each frame removes a fifth of the offset, at least 1 px, e.g. 500 →
				// 400 → 320. At 0 the card starts forward again.
				float displacement = rotate / 5f;
				if (displacement <= 1.0f) {
					rotate = rotate - 1.0f;
				} else {
					rotate = rotate - displacement;
				}
				if (rotate <= 0) {
					rotate = 0;
					isBack = false;
				}
			}
			if (!isBack) {
				// Moving forward adds 2 px times the display density per frame, e.g. 6 px at
				// density 3.
				rotate = rotate + 2f * getResources().getDisplayMetrics().density;
			}
			int left = (ZZTong.screenWidth - vposImage.getWidth()) / 2;
			
			// The device image sits spacePostion plus half a card height above the screen bottom.
			// The card is drawn another half card height above the device's top.
			int top = ZZTong.screenHeight - vposImage.getHeight() - spacePostion - cardImage.getHeight() / 2;

			m.postTranslate(rotate, top - cardImage.getHeight() / 2);

			if (cardImage == null || cardImage.isRecycled() || vposImage == null
					|| vposImage.isRecycled()) {
				return;
			}
			canvas.drawBitmap(cardImage, m, mPaint);
			canvas.drawBitmap(vposImage, left, top, mPaint);

			String text = getContext().getText(R.string.please_swiper)
					.toString();

			float textSize = getContext().getResources().getDimension(
					R.dimen.twenty_sp);
			mPaint.setTextSize(textSize);
			mPaint.setColor(getContext().getResources().getColor(
					R.color.keyboardnumber));
			
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			// The text is placed above the card by spacePostion plus the distance from its top to
			// its descent.
			int textHeight = (int) Math.ceil(fm.descent-fm.top);
			
			Rect bounds = new Rect();
			mPaint.getTextBounds(text, 0, text.length(), bounds);
			
			canvas.drawText(text, (ZZTong.screenWidth - bounds.width()) / 2,
					top - cardImage.getHeight() / 2 - spacePostion - textHeight, mPaint);

			// Past 80% of the screen width the thread pauses 200 ms with the canvas still locked,
			// then sets the card moving back.
			if (rotate > ZZTong.screenWidth * 0.8) {
				Thread.sleep(200);
				isBack = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The canvas is posted even after an early return or exception, so the surface lock is
			// always released.
			if (canvas != null && surfaceHolder != null) {
				try {
					surfaceHolder.unlockCanvasAndPost(canvas);
				} catch (Exception e) {
				}
			}
		}
	}

	private void update() {
		Canvas canvas = null;
		try {
			canvas = surfaceHolder.lockCanvas(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// lockCanvas gives null while the surface is not ready, and the loop then sleeps 100 ms
		// instead of spinning.
		if (canvas != null) {
			paint(canvas);
		} else {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
