/*
 * Text field with a clear button that is never added to the view tree: the button is measured,
 * drawn and fed touches by hand at the right edge, and it shows only while there is text; a press
 * there empties the field.
 */
package com.midario.framework.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.midario.vendor99.R;

public class HPEditText extends EditText {
	private Button btn;
	public HPEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		btn = new Button(this.getContext());
		btn.setBackgroundResource(R.drawable.delete_touch);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setText("");
			}
		});
	}

	/**
	 * Pixel insets of the button: 10 from the top and bottom edges here, and 10 from the right
	 * edge in the next field.
	 */
	private int mButtonHeightPadding = 10;
	private int mButtonWidthPadding = 10;
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean dispatchTouchEvent = false;
		// A press inside the vertical padding and within the right strip (button width plus
		// padding), while the button is drawn, clears the text and is routed to the button.
		if(getText().length() > 0 && event.getAction() == MotionEvent.ACTION_DOWN && event.getY()>mButtonHeightPadding  && event.getY()<(getHeight() - mButtonHeightPadding)  
				&& event.getX() > (getWidth() - mButtonWidthPadding -btn.getMeasuredWidth()) && event.getX()<getWidth()){
			setText("");
			dispatchTouchEvent = btn.dispatchTouchEvent(event);
		}else {
			dispatchTouchEvent = super.dispatchTouchEvent(event);
		}
		return dispatchTouchEvent;
	}

	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The button height is forced to the field's height minus both vertical paddings, so a
		// 60-pixel field gives a 40-pixel button.
		btn.measure(MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight() - 2 * mButtonHeightPadding,
						MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The button is made square using the smaller of its measured sides and is placed at the
		// origin, since dispatchDraw moves the canvas to its spot.
		int bwidth = btn.getMeasuredWidth() > btn.getMeasuredHeight()? btn.getMeasuredHeight():btn.getMeasuredWidth(); 
		btn.layout(0, 0, bwidth, bwidth);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if(getText().toString().length()>0){
			canvas.save();
			int bwidth = btn.getMeasuredWidth() > btn.getMeasuredHeight()? btn.getMeasuredHeight():btn.getMeasuredWidth(); 
			// The button is right-aligned with mButtonWidthPadding to spare and centred
			// vertically: with a width of 300, a height of 60 and a 40-pixel button it is drawn at
			// (250, 10).
			canvas.translate(getMeasuredWidth() -(mButtonWidthPadding +bwidth) ,
					(getMeasuredHeight() - bwidth) / 2);
			btn.draw(canvas);
			canvas.restore();
		}
	}

	

}
