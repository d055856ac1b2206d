/*
 * Collects four photos through the camera (ID card front, ID card back, person holding the card,
 * business licence) and forwards their URIs to ConfirmUploadInfo. Tapping any HPConfirmPhotoView
 * reaches mUploadClickListener, which makes a fresh output URI in mPicUri and starts the camera
 * with a request code tied to that view. onActivityResult maps the code back to its view, hands it
 * the URI, then clears mPicUri; onSaveInstanceState and onCreate carry mPicUri across recreation.
 * When the account status is FAIL, earlier pictures and their statuses come from the launching
 * intent and are preloaded, and the next button blocks until all four views hold a picture.
 */
package com.midario.zztong.hp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.midario.framework.HPLog;
import com.midario.framework.ui.HPConfirmPhotoView;
import com.midario.framework.utils.CommonUtils;
import com.midario.vendor99.R;
import com.midario.zztong.hp.protocol.UploadProtocolConstant;
import com.midario.zztong.hp.utils.AccountUtils;

/**
 * <p>
 * 
 * 准备上传影像
 * 
 * </p>
 */

public class PrepareImage extends ZZTong {

	/**
	 * Base request code, used only when the clicked view matches none of the four; the others are
	 * offsets from it, giving 2, 3, 4 and 6, so each view's result can be told apart.
	 */
	private int TAKE_PICTURE = 1;

	private int TAKE_PICTURE_FRONT = TAKE_PICTURE + 1;
	private int TAKE_PICTURE_BACK = TAKE_PICTURE + 2;
	private int TAKE_PICTURE_IN_HAND = TAKE_PICTURE + 3;
	// 营业执照
	private int TAKE_PICTURE_BUS_LICENSE = TAKE_PICTURE + 5;

	

	private HPConfirmPhotoView mFrontCard;

	private HPConfirmPhotoView mBackCard;

	private HPConfirmPhotoView mCardInHand;

	//营业执照
	private HPConfirmPhotoView mBusinessLicence;

	private Uri mPicUri;

	@Override
	protected boolean isShownTabs() {

		return false;
	}

	/**
	 * Only the exact string "1" gives true; null or any other value gives false, because equals is
	 * called on the literal.
	 */
	private static boolean convertStatusToBoolean(String status) {
		return "1".equals(status);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		HPLog.i("time", "onCreate" + SystemClock.elapsedRealtime());
		setContentView(R.layout.confirm_photo_msg);
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// The camera may outlive this screen; its output file is where the result is read.
			mPicUri = savedInstanceState.getParcelable("picUri");
		}

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.prepare_image_title);

		mFrontCard = (HPConfirmPhotoView) findViewById(R.id.c_id_front_photo);// 身份证正面
		mBackCard = (HPConfirmPhotoView) findViewById(R.id.c_id_back_photo);// 身份证反面
		mCardInHand = (HPConfirmPhotoView) findViewById(R.id.c_person_with_id);// 手持身份证
		mBusinessLicence = (HPConfirmPhotoView) findViewById(R.id.c_business_licence);// 营业执照

		// Defaults leave all four views empty and unmarked unless the failure branch below fills
		// them.
		String uri1 = null, uri2 = null, uri3 = null, uri4 = null;
		boolean status1 = false, status2 = false, status3 = false, status4 = false;
		// The warning panel shows the stored failure reason, and the previous uploads come from
		// extras using the same keys QualificationInformation.sendComposeBseInfo puts on its
		// intent.
		if (AccountUtils.AccountStatus.FAIL == AccountUtils.getAccountStatus()) {
			findViewById(R.id.reupload_warning).setVisibility(View.VISIBLE);
			TextView failureContent = (TextView) findViewById(R.id.reupload_warning_content);
			failureContent.setText(AccountUtils.getAccountFailDes());

			// 失败重传
			Intent i1 = getIntent();

			uri1 = i1.getStringExtra("frontCCPic");
			status1 = this.convertStatusToBoolean(i1
					.getStringExtra("frontCCPicStatus"));

			uri2 = i1.getStringExtra("backCCPic");
			status2 = this.convertStatusToBoolean(i1
					.getStringExtra("backCCPicStatus"));

			uri3 = i1.getStringExtra("holdPic");
			status3 = this.convertStatusToBoolean(i1
					.getStringExtra("holdPicStatus"));

			uri4 = i1.getStringExtra("BLicensePic");
			status4 = this.convertStatusToBoolean(i1
					.getStringExtra("BLicensePicStatus"));

		} else {
			// 屏蔽审核失败图标
			findViewById(R.id.reupload_warning).setVisibility(View.GONE);
		}

		HPLog.i("", "start time:" + SystemClock.elapsedRealtime());
		// Every view shares mUploadClickListener, so the listener must tell views apart by
		// identity.
		mFrontCard.init(this.getString(R.string.ID_card_photo),
				R.drawable.idcardphoto, R.drawable.idcardphoto_large, uri1,
				status1, mUploadClickListener);
		mBackCard.init(this.getString(R.string.ID_card_back_photo),
				R.drawable.idcardbackphoto, R.drawable.idcardbackphoto_large,
				uri2, status2, mUploadClickListener);
		mCardInHand.init(this.getString(R.string.ID_person_with_card),
				R.drawable.withidcardphoto, R.drawable.withidcardphoto_large,
				uri3, status3, mUploadClickListener);
		mBusinessLicence.init(this.getString(R.string.business_license),
				R.drawable.placephoto, R.drawable.business_license_large,
				uri4, status4, mUploadClickListener);
		HPLog.i("", "end time:" + SystemClock.elapsedRealtime());

		// The handler is wrapped by CommonUtils.createNoQuickResponseViewListener with 1000 before
		// being attached to the next button.
		this.findViewById(R.id.nextButton).setOnClickListener(
				CommonUtils.createNoQuickResponseViewListener(1000,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								String message = "";
								String uri1 = mFrontCard.getPicUri();
								String uri2 = mBackCard.getPicUri();
								String uri3 = mCardInHand.getPicUri();
								String uri4 = mBusinessLicence.getPicUri();

								// Checks run in fixed order and name only the first missing
								// picture; with the front present and both the back and licence
								// empty, the alert names the back photo.
								if (TextUtils.isEmpty(uri1)) {
									message = PrepareImage.this
											.getString(R.string.ID_card_photo);
								} else if (TextUtils.isEmpty(uri2)) {
									message = PrepareImage.this
											.getString(R.string.ID_card_back_photo);
								} else if (TextUtils.isEmpty(uri3)) {
									message = PrepareImage.this
											.getString(R.string.ID_person_with_card);
								} else if (TextUtils.isEmpty(uri4)) {
									message = PrepareImage.this
											.getString(R.string.business_license);
								}
								if (!TextUtils.isEmpty(message)) {
									showAlertDialog(
											PrepareImage.this,
											PrepareImage.this
													.getString(R.string.tip),
											PrepareImage.this.getString(
													R.string.tips_take_photo,
													message), true);
									return;
								}

								// The incoming intent is reused, so its extras, including any
								// failure-case picture keys, travel on with the four URIs added
								// under the UploadProtocolConstant.TYPE names before it is
								// retargeted at ConfirmUploadInfo.
								Intent i1 = getIntent();
								i1.putExtra(
										UploadProtocolConstant.TYPE.FRONT
												.toString(), uri1);
								i1.putExtra(
										UploadProtocolConstant.TYPE.BACK
												.toString(), uri2);
								i1.putExtra(
										UploadProtocolConstant.TYPE.INHAND
												.toString(), uri3);
								i1.putExtra(
										UploadProtocolConstant.TYPE.BUS_LIC
												.toString(), uri4);

								i1.setClass(PrepareImage.this,
										ConfirmUploadInfo.class);
								startActivity(i1);
							}
						}

				));

	}

	private HPConfirmPhotoView.UploadClickListener mUploadClickListener = new HPConfirmPhotoView.UploadClickListener() {

		@Override
		public void onUploadClickListener(HPConfirmPhotoView view) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// A new random URI is made on each tap and replaces any pending one, so only one
			// capture is tracked at a time.
			mPicUri = CommonUtils.randomUri(CommonUtils.getAccessDir());
			HPLog.i("shuai", "create random uri -----------"
					+ String.valueOf(mPicUri));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mPicUri);

			int requestCode = TAKE_PICTURE;
			if (mFrontCard == view) {
				requestCode = TAKE_PICTURE_FRONT;
			} else if (mBackCard == view) {
				requestCode = TAKE_PICTURE_BACK;
			
			} else if (mCardInHand == view) {
				requestCode = TAKE_PICTURE_IN_HAND;
			} else if (mBusinessLicence == view) {
				requestCode = TAKE_PICTURE_BUS_LICENSE;
			}
			PrepareImage.this.startActivityForResult(intent, requestCode);

		}

	};

	/**
	 * The view is chosen again from the request code, because the listener's view reference does
	 * not survive into this callback.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled capture leaves the view's current picture untouched.
		if (RESULT_OK == resultCode) {

			HPConfirmPhotoView t = null;
			if (TAKE_PICTURE_FRONT == requestCode) {// 身份证正面
				t = mFrontCard;
			} else if (TAKE_PICTURE_BACK == requestCode) {// 身份证反面
				t = mBackCard;
			} else if (TAKE_PICTURE_IN_HAND == requestCode) {// 身份证手持
				t = mCardInHand;
			} else if (TAKE_PICTURE_BUS_LICENSE == requestCode) {// 营业执照
				t = mBusinessLicence;
			}
			HPLog.i("shuai", "mPicUri " + mPicUri);
			// mPicUri can be null here, for example when it was not restored after recreation; the
			// view is then left unchanged.
			if (mPicUri != null) {
				String uri = mPicUri.toString();
				t.setPic(uri);
			}
		}

		// Cleared after every result, successful or not, so a later callback cannot reuse a stale
		// URI.
		mPicUri = null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key "picUri" must match the one read back in onCreate.
		outState.putParcelable("picUri", mPicUri);
	}

	@Override
	protected void goBack() {
		
		super.goBack();
	}
}
