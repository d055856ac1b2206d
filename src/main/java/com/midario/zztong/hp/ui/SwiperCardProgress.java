/*
 * A progress bar that animates toward cardNumber × 10 out of 10 steps, then shows an "n/10" label
 * above the bar. showNumber starts a thread that moves mProgressStatus one step every 5 ms and
 * posts each value to the UI thread through handler. When the target is reached it posts
 * showNumberStr. mProgressStatus is kept between calls, so the next call animates up or down from
 * the last value.
 */
package com.midario.zztong.hp.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midario.vendor99.R;

public class SwiperCardProgress extends RelativeLayout{
	
	
	ProgressBar mProgress = null;
	int mProgressStatus = 0;
	private Handler handler = new Handler();
	int cardNumber = 1;
	AlphaAnimation alpha = null;
	
	public SwiperCardProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void showNumber(int iCardNumber){
		
		// Zero is ignored and leaves both the bar and the label unchanged.
		if(iCardNumber == 0){
			return ;
		}
		cardNumber = iCardNumber;
		Log.e("cardNumber=iCardNumber","========="+cardNumber);
		mProgress = (ProgressBar) findViewById(R.id.progress);
		final int space = 5;
		new Thread(new Runnable() {
			public void run() {
				// E.g. cardNumber 3 sets the target to 30, which is 30 steps from 0, about 150 ms
				// plus posting time.
				while (mProgressStatus != cardNumber*10) {
					if(mProgressStatus < cardNumber*10){
						mProgressStatus++;
					}else{
						mProgressStatus--;
					}
					try {
						Thread.sleep(space);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.post(new Runnable() {
						public void run() {
							mProgress.setProgress(mProgressStatus);
						}
					});
				}
				handler.post(new Runnable() {
					public void run() {
						showNumberStr();
					}
				});
			}
		}, getClass().getName()).start();
	}
	
	
	private void showNumberStr(){
		TextView tfNumber = (TextView)findViewById(R.id.tfNumber);
		int width = getWidth();
		int space = width/10;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)tfNumber.getLayoutParams();
		// Each card takes a tenth of the width, e.g. card 3 in a 500 px view gives 50×3−50 = 100
		// px plus five_dp.
		params.leftMargin = space*cardNumber-space+getResources().getDimensionPixelSize(R.dimen.five_dp);
		tfNumber.setLayoutParams(params);
		tfNumber.setText(String.format("%d/10", cardNumber));
		// The fade-in runs only on the first call, because alpha is kept afterwards.
		if(alpha == null){
			alpha = new AlphaAnimation(0.1f, 1.0f);
			alpha.setDuration(200);//设置动画持续时间
			tfNumber.setVisibility(View.VISIBLE);
			tfNumber.startAnimation(alpha);
		}
	}
}
