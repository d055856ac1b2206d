/*
 * Photo slot for a form: it shows a description, a picture, an upload button and a tip icon whose
 * meaning follows the Statu state. init restores a saved picture URI with a success or warn tip,
 * and setPic records a newly chosen one and turns the tip into a clear action; the host supplies
 * pictures through the UploadClickListener it passes to init. Both start an asynchronous load
 * through BitmapLoader, whose callback builds a thumbnail off the UI thread, sized to the photo
 * view, and shows it only if the URI still matches mOutputFileUri.
 */
package com.midario.framework.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midario.framework.HPLog;
import com.midario.framework.utils.BitmapLoader;
import com.midario.framework.utils.MyAsyncTask;
import com.midario.vendor99.R;
import com.midario.zztong.hp.ShowFullScreenImage;

import java.lang.ref.WeakReference;

public class HPConfirmPhotoView extends RelativeLayout {

	private LayoutInflater mInflater;
	private String mOutputFileUri;
	private ImageView mIvTip;
	private ImageView mIvUpload;
	private ImageView mIvPhoto;
	private int mDefaultPicShown;
	private Statu mStatu;
	private int mDefaultLargeShown;

	/**
	 * One callback serves every load; it reaches the view only through a WeakReference, and
	 * results are matched to the current picture by URI rather than by request.
	 */
	ThumbnailImageCallback mImageCallback = new ThumbnailImageCallback(this);
	
	public HPConfirmPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mInflater = LayoutInflater.from(context);
		mInflater.inflate(R.layout.open_msg_phototemplate, this);

		mIvTip = (ImageView) findViewById(R.id.tip);
		mIvTip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In NoUpload the tap opens the large sample picture full screen, and in Upload it
				// resets the chosen picture to the default; in UploadSuccess or UploadFailed, or
				// before init, the tap does nothing.
				if(Statu.NoUpload == mStatu){
					Intent intent = new Intent(getContext(),ShowFullScreenImage.class);
					intent.putExtra(ShowFullScreenImage.KEY_RES_ID, mDefaultLargeShown);
					getContext().startActivity(intent);
				}else if(Statu.Upload == mStatu){
					// Clearing mOutputFileUri also makes any load still in flight discard its
					// result, since the callback compares URIs.
					mOutputFileUri=null;
					mIvPhoto.setImageResource(mDefaultPicShown);
					mIvUpload.setVisibility(VISIBLE);
					mIvTip.setImageResource(R.drawable.wenhao);
					mStatu = Statu.NoUpload;
				}
			}
		});

		mIvUpload = (ImageView) findViewById(R.id.iv_upload);
		mIvUpload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mUpListener != null) {
					mUpListener.onUploadClickListener(HPConfirmPhotoView.this);
				}

			}
		});

		mIvPhoto = (ImageView) findViewById(R.id.iv_photo);
		mIvPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The full-screen preview opens only once a picture URI is set; the default image
				// is never opened this way.
				if(!TextUtils.isEmpty(mOutputFileUri)){
					Intent intent = new Intent(getContext(),ShowFullScreenImage.class);
					intent.putExtra(ShowFullScreenImage.KEY_PIC_URI, mOutputFileUri);
					getContext().startActivity(intent);
				}
				
			}
		});
	}

	public void setOptional(boolean isOptional) {
		if (isOptional) {
			findViewById(R.id.tv_wenhao).setVisibility(View.GONE);
		} else {
			findViewById(R.id.tv_wenhao).setVisibility(View.VISIBLE);
		}
	}

	private UploadClickListener mUpListener;

	public interface UploadClickListener {
		public void onUploadClickListener(HPConfirmPhotoView us);
	};

	public void init(String contentDes, int defaultPicShown,int defaultPicLargeShown,
			String picUri, boolean uploadState,
			UploadClickListener uploadListener) {
		TextView tvContentDes = (TextView) findViewById(R.id.contentDes);
		tvContentDes.setText(contentDes);
		mDefaultPicShown = defaultPicShown;
		mDefaultLargeShown = defaultPicLargeShown;
		mUpListener = uploadListener;
		mIvUpload.setVisibility(VISIBLE);
		// A non-empty URI is a picture chosen earlier: the default image shows until the load
		// finishes, and uploadState picks the success or warn tip.
		if (!TextUtils.isEmpty(picUri)) {
			mIvPhoto.setImageResource(defaultPicShown);
			mOutputFileUri = picUri;
			if (uploadState) {
				mIvTip.setImageResource(R.drawable.success);
				mStatu = Statu.UploadSuccess;
			} else {
				mIvTip.setImageResource(R.drawable.warn);
				mStatu = Statu.UploadFailed;
			}
			
			// Measuring here gives mIvPhoto a measured size, which the background step reads as
			// the thumbnail width and height.
			measure(MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
                            MeasureSpec.UNSPECIFIED));
			BitmapLoader.getInstance(getContext()).asynLoadBitmap(picUri, picUri,
					mImageCallback);
			
		} else {
			mIvPhoto.setImageResource(defaultPicShown);
			mIvTip.setImageResource(R.drawable.wenhao);
			mStatu = Statu.NoUpload;
		}
	}

	public void setPic(String picUri) {
		
		// This is set before the load starts so the callback's URI check accepts this picture; a
		// later setPic or clear makes this load's result be dropped.
		mOutputFileUri = picUri;
		HPLog.i("time","before loadBitmap:"+SystemClock.elapsedRealtime()+picUri);
		BitmapLoader.getInstance(getContext()).asynLoadBitmap(picUri, picUri,
				mImageCallback); 
		mIvTip.setImageResource(R.drawable.clear);
		mIvUpload.setVisibility(View.GONE);
		mStatu = Statu.Upload;
	}

	public String getPicUri() {
		return mOutputFileUri;
	}

	public enum Statu {
		NoUpload, Upload, UploadSuccess, UploadFailed
	}
	static class ThumbnailImageCallback implements BitmapLoader.ImageCallback{
		WeakReference<HPConfirmPhotoView> mWR;
		public ThumbnailImageCallback(HPConfirmPhotoView v) {
			mWR = new WeakReference<HPConfirmPhotoView>(v); 
		}

		@Override
		public void imageLoaded(final Bitmap imageDrawable, final String imageUrl) {
			HPLog.i("time","after loadBitmap:"+SystemClock.elapsedRealtime()+" "+imageUrl);
			HPConfirmPhotoView hp = mWR.get();
			// The thumbnail work is skipped when the view is gone or the URI is no longer the
			// current picture.
			if(hp!=null && imageUrl!=null && imageUrl.equals(hp.mOutputFileUri)){
				new MyAsyncTask<Object, Object, Bitmap>() {
					@Override
					protected void onPostExecute(Bitmap bitmap) {
						HPLog.i("time","after extractThumbnail:"+SystemClock.elapsedRealtime()+" "+imageUrl);
						HPConfirmPhotoView pv = mWR.get(); 
						// Checked again: the picture may have been cleared or replaced meanwhile.
						if(bitmap!=null && pv!=null && imageUrl.equals(pv.mOutputFileUri)){
							pv.mIvPhoto.setImageBitmap(bitmap);
						}
					}
					@Override
					protected Bitmap doInBackground(Object[] params) {
						HPConfirmPhotoView pv = mWR.get(); 
						Bitmap b=null;
						if(pv != null){
							HPLog.i("time","before extractThumbnail:"+SystemClock.elapsedRealtime()+" "+imageUrl);
							// Scales and crops the loaded bitmap to the photo view's measured
							// size, read here on the background thread.
							b = ThumbnailUtils.extractThumbnail(imageDrawable,pv.mIvPhoto.getMeasuredWidth(),pv.mIvPhoto.getMeasuredHeight());
						}
						return b;
					}
				}.execute();
			}
			
			
		}
		
	}

}
