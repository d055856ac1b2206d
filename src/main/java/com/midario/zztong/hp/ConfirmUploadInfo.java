/*
 * Final step of merchant registration. It receives personal, shop and bank details plus four image
 * URIs through the Intent, shows them for confirmation, and uploads them when the next button is
 * pressed. doUpload starts a background task that sends each picture in a fixed order (front,
 * back, in-hand, business licence) through uploadPhoto, then sends the text fields through
 * uploadInfo. Per-image flags record which pictures already went through, so a retry after a
 * failure resumes at the first unsent picture. On success the stored pictures are removed, the
 * account is marked CHECKING and UploadSuccess opens. Stopping the activity cancels the task.
 */
package com.midario.zztong.hp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.midario.framework.ClientEngine;
import com.midario.framework.HPLog;
import com.midario.framework.HttpSFTConnector;
import com.midario.framework.LuaTableUtil;
import com.midario.framework.SecureManager;
import com.midario.framework.utils.BitmapLoader;
import com.midario.framework.utils.CommonUtils;
import com.midario.framework.utils.MyAsyncTask;
import com.midario.vendor99.R;
import com.midario.zztong.hp.protocol.UploadProtocolConstant.TYPE;
import com.midario.zztong.hp.utils.AccountUtils;

import java.util.Hashtable;
import java.util.zip.CRC32;

import se.krka.kahlua.vm.LuaTable;

public class ConfirmUploadInfo extends ZZTong {
	private static final String TAG = ConfirmUploadInfo.class.getSimpleName();
	/**
	 * Local image URIs read from Intent extras keyed by the TYPE names. isDataReady requires all
	 * four to be non-empty.
	 */
	private String mFrontUri;
	private String mBackUri;
	private String mInHandUri;
	private String mBusinnessUri;
	private String mName;
	private String mCertNo;
	private String mShopName;
	private String mCkNo;
	private String mCardNum;
	private String mBankName;
	private String mSubBankName;
	private String mSubBankCode;
	private String mBankCode;

	/**
	 * Optional bank location. Each id and name pair is shown only when both parts are set, and
	 * each id is sent only when non-empty.
	 */
	private String mProvinceId;
	private String mProvinceName;
	private String mAreaId;
	private String mAreaName;

	/**
	 * 上传图片信息异步任务
	 */
	private MyAsyncTask<Void, TYPE, Integer> mTask;

	// 上传过,重试后,不再上传
	private volatile boolean mFrontUploaded = false;
	/**
	 * These flags are volatile because the worker thread sets them and a later task's worker reads
	 * them. They are never reset, so a photo that succeeded is not sent again while this activity
	 * lives. Example: front succeeds and back fails, giving result 1; on the next tap the front is
	 * skipped and the upload starts at the back picture.
	 */
	private volatile boolean mBackUploaded = false;
	private volatile boolean mInHandUploaded = false;
	private volatile boolean mBUploaded = false;

	private TextView open_province;
	private TextView open_city;
	private TextView open_subBank;

	private View mProvinceTable;
	private View mAreaTable;
	private View mSubBankTable;

	private ImageView open_province_line;
	private ImageView open_city_line;
	private ImageView open_subbank_line;

	@Override
	protected void onStart() {
		requestCurrentLocation(true);
		super.onStart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.confirm_upload);
		super.onCreate(savedInstanceState);

		// 保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// getData must run first, because the row visibility checks below read the fields it
		// fills.
		getData();
		open_province = (TextView) findViewById(R.id.tb_opening_province);
		open_city = (TextView) findViewById(R.id.tb_opening_city);
		open_subBank = (TextView) findViewById(R.id.tb_sub_bank_name);
		mProvinceTable = findViewById(R.id.opening_province);
		mAreaTable = findViewById(R.id.opening_city);
		mSubBankTable = findViewById(R.id.open_sub_bank);

		open_province_line = (ImageView) findViewById(R.id.opening_province_line);
		open_city_line = (ImageView) findViewById(R.id.opening_city_line);
		open_subbank_line = (ImageView) findViewById(R.id.opening_sub_bank_line);

		// A location row is made visible only when both its id and its name arrived. Otherwise the
		// row keeps its layout visibility.
		if (!TextUtils.isEmpty(mProvinceId) && !TextUtils.isEmpty(mProvinceName)) {
			mProvinceTable.setVisibility(View.VISIBLE);
			open_province.setText(mProvinceName);

			open_province_line.setVisibility(View.VISIBLE);
		}
		if (!TextUtils.isEmpty(mAreaId) && !TextUtils.isEmpty(mAreaName)) {
			mAreaTable.setVisibility(View.VISIBLE);
			open_city.setText(mAreaName);

			open_city_line.setVisibility(View.VISIBLE);
		}
		if (!TextUtils.isEmpty(mSubBankCode) && !TextUtils.isEmpty(mSubBankName)) {
			mSubBankTable.setVisibility(View.VISIBLE);
			open_subBank.setText(mSubBankName);
			open_subbank_line.setVisibility(View.VISIBLE);
		}

		// 检测上传资料是否齐全
		if (!isDataReady()) {
			// The check covers name, certificate number, shop name, card number, bank name, bank
			// code and all four image URIs. ckNo and the location fields are optional.
			HPLog.e(TAG, "miss upload data!");
			finish();
		}
		fillData();
		((TextView) findViewById(R.id.title)).setText(R.string.comfirm_compose_base_info_title);

		View nextBtn = findViewById(R.id.nextButton);
		nextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doUpload();
			}
		});
	}

	/**
	 * ckNo, the sub-bank fields and the location extras may be absent; absent extras leave the
	 * fields null.
	 */
	private void getData() {
		Intent t = getIntent();
		mName = t.getStringExtra("name");
		mCertNo = t.getStringExtra("certNo");
		mShopName = t.getStringExtra("shopName");
		mCkNo = t.getStringExtra("ckNo");
		mCardNum = t.getStringExtra("cardNum");
		mBankName = t.getStringExtra("bankName");
		mSubBankName = t.getStringExtra("subBankName");
		mBankCode = t.getStringExtra("bankCode");
		mSubBankCode = t.getStringExtra("subBankCode");

		mFrontUri = t.getStringExtra(TYPE.FRONT.toString());
		mBackUri = t.getStringExtra(TYPE.BACK.toString());
		mInHandUri = t.getStringExtra(TYPE.INHAND.toString());
		mBusinnessUri = t.getStringExtra(TYPE.BUS_LIC.toString());

		mProvinceId = t.getStringExtra("provinceId");
		mProvinceName = t.getStringExtra("provinceName");
		mAreaId = t.getStringExtra("areaId");
		mAreaName = t.getStringExtra("areaName");
	}

	private void fillData() {
		((TextView) findViewById(R.id.tb_user_name)).setText(mName);
		((TextView) findViewById(R.id.tb_certno)).setText(mCertNo);
		((TextView) findViewById(R.id.tb_shop_name)).setText(mShopName);
		((TextView) findViewById(R.id.tb_card_no)).setText(mCardNum);
		((TextView) findViewById(R.id.tb_main_bank_name)).setText(mBankName);
	}

	@Override
	protected boolean isShownTabs() {
		return false;
	}

	private boolean isDataReady() {
		return !TextUtils.isEmpty(mName) && !TextUtils.isEmpty(mCertNo) && !TextUtils.isEmpty(mShopName) && !TextUtils.isEmpty(mCardNum)
				&& !TextUtils.isEmpty(mBankName) && !TextUtils.isEmpty(mBankCode) && !TextUtils.isEmpty(mFrontUri) && !TextUtils.isEmpty(mBackUri)
				&& !TextUtils.isEmpty(mInHandUri) && !TextUtils.isEmpty(mBusinnessUri);
	}

	private void doUpload() {
		HPLog.i("time", "doUpload:" + SystemClock.elapsedRealtime());
		// Any running task is cancelled with interruption before a new one starts, so two uploads
		// never run at once from this screen.
		cancelTask();
		// The task is built and executed only when checkNetAndAlert returns false.
		if (!checkNetAndAlert(this)) {
			mTask = new MyAsyncTask<Void, TYPE, Integer>() {
				ProgressDialog progressDialog = null;

				@Override
				protected void onPreExecute() {
					progressDialog = new ProgressDialog(ConfirmUploadInfo.this);
					progressDialog.setMessage(getString(R.string.uploading_template, ""));
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					// The dialog cannot be dismissed, so the user cannot tap next again while an
					// upload is running.
					progressDialog.setCancelable(false);
					progressDialog.show();
					super.onPreExecute();
				}

				@Override
				protected void onPostExecute(Integer result) {
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					// doInBackground returns 0 when every request succeeds, 1 when a photo or the
					// info request fails, and 2 when cancellation is seen between photos. Its
					// initial -1 is always overwritten before return.
					if (result == 0) {
						CommonUtils.removePics();
						gotoUploadSuccess();
					} else if (1 == result) {
						Toast.makeText(ConfirmUploadInfo.this, R.string.upload_failed, Toast.LENGTH_SHORT).show();
					} else if (2 == result) {
						Toast.makeText(ConfirmUploadInfo.this, R.string.upload_cancel, Toast.LENGTH_LONG).show();
						HPLog.e(TAG, "upload canceled");
					}
					super.onPostExecute(result);
				}

				@Override
				protected void onProgressUpdate(TYPE... values) {
					// This is published after each photo succeeds, so the message names the
					// picture that has just finished uploading.
					if (progressDialog != null) {
						String picDes = getString(R.string.ID_card_photo);
						switch (values[0]) {
						case FRONT:
							picDes = getString(R.string.ID_card_photo);
							break;
						case BACK:
							picDes = getString(R.string.ID_card_back_photo);
							break;
						case INHAND:
							picDes = getString(R.string.ID_person_with_card);
							break;
						case SHOPPIC:
							picDes = getString(R.string.shop_pic);
							break;
						case BUS_LIC:
							picDes = getString(R.string.business_license);
							break;
						default:
							break;
						}
						progressDialog.setMessage(getString(R.string.uploaded_template, picDes));
					}
					super.onProgressUpdate(values);
				}

				@Override
				protected void onCancelled(Integer result) {
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					// After cancel(true), Android calls onCancelled instead of onPostExecute. The
					// cancel toast appears only when the worker itself stopped at a cancellation
					// check and returned 2.
					if (2 == result) {
						Toast.makeText(ConfirmUploadInfo.this, R.string.upload_cancel, Toast.LENGTH_LONG).show();
						HPLog.e(TAG, "upload canceled");
					}
					super.onCancelled();
				}

				@Override
				protected Integer doInBackground(Void... params) {
					int result = -1;
					// One CRC32 instance is handed to every uploadPhoto call in this run.
					CRC32 mCrc32 = new CRC32();

					// 依次上传各张图片,最后上传资料
					if (!mFrontUploaded) {
						// 上传身份证正面
						if (uploadPhoto(mFrontUri, TYPE.FRONT, mCrc32)) {
							publishProgress(TYPE.FRONT);
							mFrontUploaded = true;
						} else {
							return 1;
						}
					}
					// Cancellation is checked only between pictures. A request already under way
					// is not stopped by this check.
					if (isCancelled()) {
						return 2;
					}
					if (!mBackUploaded) {
						// 上传身份证反面
						if (uploadPhoto(mBackUri, TYPE.BACK, mCrc32)) {
							publishProgress(TYPE.BACK);
							mBackUploaded = true;
						} else {
							return 1;
						}
					}
					if (isCancelled()) {
						return 2;
					}
					if (!mInHandUploaded) {
						// 上传手持身份证自拍
						if (uploadPhoto(mInHandUri, TYPE.INHAND, mCrc32)) {
							publishProgress(TYPE.INHAND);
							mInHandUploaded = true;
						} else {
							return 1;
						}
					}
					if (isCancelled()) {
						return 2;
					}
					// The licence is uploaded only when its URI is non-empty and it has not
					// already succeeded.
					if (!TextUtils.isEmpty(mBusinnessUri) && !mBUploaded) {
						// 上传营业执照
						if (uploadPhoto(mBusinnessUri, TYPE.BUS_LIC, mCrc32)) {
							publishProgress(TYPE.BUS_LIC);
							mBUploaded = true;
						} else {
							return 1;
						}
					}
					// The text info is sent last, only after all pictures succeed. No flag tracks
					// it, so every retry that gets this far sends it again.
					if (!uploadInfo(!TextUtils.isEmpty(mBusinnessUri))) {
						result = 1;
					} else {
						result = 0;
					}
					return result;
				}
			};
			mTask.execute();
		}
	}

	/**
	 * Stores the shop name and switches the account status to CHECKING. With that status,
	 * CashCardManager hides its modify button.
	 */
	private void gotoUploadSuccess() {
		// 记录店名
		AccountUtils.setShopName(mShopName);
		// 记录提交的状态
		AccountUtils.setAccountStatus(AccountUtils.AccountStatus.CHECKING);

		Intent i = new Intent(this, UploadSuccess.class);
		startActivity(i);
		finish();
	}

	@Override
	protected void onStop() {
		// Leaving the screen aborts the upload. The uploaded flags keep the progress for a later
		// retry in the same activity.
		cancelTask();
		super.onStop();
	}

	private void cancelTask() {
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}
	}

	/**
	 * 上传单张图片
	 * 
	 * @return 返回图片是否上传成功
	 */
	private boolean uploadPhoto(String uri, TYPE type, CRC32 crc32) {
		HPLog.i(TAG, "upload uri:" + uri);
		boolean result = false;
		Hashtable<String, String> p = new Hashtable<String, String>();
		String acc = AccountUtils.getAccountName();
		String channel = ClientEngine.CHANNEL;
		// picType is the TYPE ordinal, so the value sent depends on the declaration order of the
		// TYPE constants.
		int t = type.ordinal();
		HPLog.i("time", "uploadPhoto: before loadbitmap" + SystemClock.elapsedRealtime() + " " + type.toString());
		Bitmap b = BitmapLoader.getInstance(this).loadBitmap(uri, uri);
		HPLog.i("time", "uploadPhoto: after loadbitmap" + SystemClock.elapsedRealtime() + " " + type.toString());
		// If the bitmap cannot be loaded, no request is made and false is returned, so the task
		// ends with result 1.
		if (b != null) {
			byte[] imgByte = CommonUtils.convertBitmapToByteArray(b);
			HPLog.i("", type + " size: " + imgByte.length / 1024);
			// picCheck is the CRC of the exact byte array that is uploaded.
			String imgCheck = CommonUtils.getCRC(crc32, imgByte);
			p.put("picCheck", imgCheck);
			p.put("account", SecureManager.getInstance().des(acc, 1, null));
			p.put("channel", channel);
			p.put("picType", String.valueOf(t));
			
			HPLog.i("time", "uploadPhoto: after prepare data" + SystemClock.elapsedRealtime() + " " + type.toString());

			Hashtable<String, Object> r = HttpSFTConnector.uploadPic2Server("zztUploadPicInfo.do", p, imgByte);
			
			HPLog.i("time", "uploadPhoto: after response data" + SystemClock.elapsedRealtime() + " " + type.toString());
			
			// 过滤
				int code = (Integer) r.get("respCode");
				String err = (String) r.get("respErrMsg");
				// Success requires every check to pass: respCode not negative, no respErrMsg,
				// respData present, parsed into a table, and an empty errMessage. A non-empty
				// errMessage is also passed to dealWithLoginTimeOut before returning false.
				if (code < 0 || (!TextUtils.isEmpty(err))) {
					return result;
				} else {
					byte[] data = (byte[]) r.get("respData");
				if (data == null) {
					return result;
				} else {
					LuaTable luaTable = LuaTableUtil.stringToLuaTable(data, false);
					if (luaTable == null) {
						return result;
					} else {
						String em = (String) luaTable.rawget("errMessage");
						if (!TextUtils.isEmpty(em)) {
							dealWithLoginTimeOut(r);
							return result;
						}
					}
				}
			}

			result = true;
		}
		return result;
	}

	private boolean uploadInfo(boolean isSendBusinessPic) {
		boolean result = false;
		HPLog.i("time", "uploadInfo: before prepare data" + SystemClock.elapsedRealtime());
		Hashtable<String, String> p = new Hashtable<String, String>();
		String phone = AccountUtils.getAccountPhone();
		String name = mName;
		String certNo = mCertNo;
		String shopName = mShopName;
		String cardNo = mCardNum;
		String bankCode = mBankCode;
		String subBankCode = mSubBankCode;
		String channel = ClientEngine.CHANNEL;
		// The request type is always "1" on this path.
		String type = "1";
		p.put("phone", SecureManager.getInstance().des(phone, 1, null));
		p.put("name", SecureManager.getInstance().des(name, 1, null));
		p.put("certNo", SecureManager.getInstance().des(certNo, 1, null));
		if (!TextUtils.isEmpty(mCkNo)) {
			p.put("ckNo", SecureManager.getInstance().des(mCkNo, 1, null));
		}
		p.put("shopName", SecureManager.getInstance().des(shopName, 1, null));
		p.put("cardNum", SecureManager.getInstance().des(cardNo, 1, null));
		p.put("bankCode", bankCode);
		p.put("channel", channel);
		p.put("type", type);
		if (!TextUtils.isEmpty(mProvinceId)) {
			p.put("provinceId", String.valueOf(mProvinceId));
		}
		if (!TextUtils.isEmpty(mAreaId)) {
			p.put("areaId", String.valueOf(mAreaId));
		}
		if (!TextUtils.isEmpty(subBankCode)) {
			p.put("subBankCode", subBankCode);
		}
		// imageType stays empty when the licence was sent. It carries the BUS_LIC ordinal only
		// when the licence was not sent.
		String imageStyle = "";
		if (!isSendBusinessPic) {
			imageStyle = String.valueOf(TYPE.BUS_LIC.ordinal());
		}
		p.put("imageType", imageStyle);
		appendAddress(p, false);
		HPLog.i("time", "uploadInfo: before after data" + SystemClock.elapsedRealtime());
		
		// newBankFlag is an inherited field, also sent by CashCardManager's merchant info request.
		p.put("newBankFlag", newBankFlag);
		Hashtable<String, Object> r = HttpSFTConnector.postData2Server("zztUCInfo.do", p);
		
		HPLog.i("time", "uploadInfo: after getData" + SystemClock.elapsedRealtime());
		
		// 过滤
		int code = (Integer) r.get("respCode");
		String err = (String) r.get("respErrMsg");
		// This uses the same response filter as uploadPhoto, and true is returned only when every
		// stage passes.
		if (code < 0 || (!TextUtils.isEmpty(err))) {
			return result;
		} else {
			byte[] data = (byte[]) r.get("respData");
			if (data == null) {
				return result;
			} else {
				LuaTable luaTable = LuaTableUtil.stringToLuaTable(data, false);
				if (luaTable == null) {
					return result;
				} else {
					String em = (String) luaTable.rawget("errMessage");
					if (!TextUtils.isEmpty(em)) {
						dealWithLoginTimeOut(r);
						return result;
					}
				}
			}
		}
		result = true;

		return result;
	}
}
