/*
 * Shows the receipt of a successful transfer from the Bill in the "bill" intent extra, in one of
 * two modes chosen by the "action" extra. In Action_Transfer1 mode the receipt waits for a
 * signature. The signature result arrives in onActivityResult under REQUEST_SIGNATURE, and
 * saveSignature then posts the signature image, a snapshot of the receipt view and a CRC for each
 * to uploadSign.do. netResponse offers a retry if the save fails, and the back key is blocked in
 * this mode. In any other mode the top bar is shown and, when the bill has a detail URL, a remote
 * detail image loaded through BitmapLoader takes the place of the receipt fields.
 */
package com.midario.zztong.hp;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.midario.framework.ClientEngine;
import com.midario.framework.HPLog;
import com.midario.framework.LuaTableUtil;
import com.midario.framework.SecureManager;
import com.midario.framework.utils.BitmapLoader;
import com.midario.framework.utils.CommonUtils;
import com.midario.framework.utils.DateUtils;
import com.midario.vendor99.R;
import com.midario.zztong.hp.bean.Bill;
import com.midario.zztong.hp.utils.AccountUtils;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.zip.CRC32;

public class TransferSuccessed extends ZZTong {
    private final static String TAG = TransferSuccessed.class.getSimpleName();
    /**
     * Request code matched in onActivityResult. The returned Intent carries the "signature" image
     * bytes and, optionally, a "phone" value.
     */
    public final static int REQUEST_SIGNATURE = 1;

    private ImageView ivSignature;

    private Bill mBill;
    /**
     * The last signature decoded from a result, kept unscaled so that retries from netResponse can
     * upload it again. It is recycled when a new one arrives.
     */
    private Bitmap signatureBitmap;
    /**
     * Created only in Action_Transfer1 mode, as is transResult. saveSignature uses both, so it
     * must run only in that mode.
     */
    private CRC32 mCrc32;
    private View transResult;
    /**
     * The phone number returned with the signature, kept for retries. It is empty when no result
     * Intent came back.
     */
    private String mPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.trans_successed_bill_up);
        // mAction is read before super.onCreate runs, and isShownTopBar depends on it.
        mAction = getIntent().getByteExtra("action", Action_QueryBills);
        super.onCreate(savedInstanceState);

        ((TextView) findViewById(R.id.title)).setText(R.string.trans_details);

        mBill = (Bill) getIntent().getSerializableExtra("bill");

        ((TextView) findViewById(R.id.businessInformation)).setText(mBill.getShopName());
        ((TextView) findViewById(R.id.business_no)).setText(mBill.getMerchantCode());
        ((TextView) findViewById(R.id.terminal_no)).setText(mBill.getTerminalNo());
        ((TextView) findViewById(R.id.transfer_card_no)).setText(mBill.getCardNoOut());
        ((TextView) findViewById(R.id.iss_no)).setText(mBill.getIssId());
        ((TextView) findViewById(R.id.acq_no)).setText(mBill.getSpecialNumber());
        ((TextView) findViewById(R.id.txn_type)).setText(R.string.account_transfer);
        ((TextView) findViewById(R.id.batch_no)).setText(mBill.getTransSN());
        ((TextView) findViewById(R.id.date_time)).setText(DateUtils.formatDateToString(DateUtils
                .formatStringToDate(mBill.getTransTime(), "yyyyMMddHHmmss"), "yyyy-MM-dd HH:mm:ss"));
        ((TextView) findViewById(R.id.card_org)).setText(mBill.getCardOrg());
        ((TextView) findViewById(R.id.amount_no)).setText(CommonUtils
                .formatMoney(mBill.getAmount() / 100.0));
        ((TextView) findViewById(R.id.transfer_tip)).setText("￥"
                + CommonUtils.formatMoneyDouble(0.00));

        ivSignature = (ImageView) findViewById(R.id.iv_signature);
        View t = findViewById(R.id.nextButton);
        t.setOnClickListener(CommonUtils.createNoQuickResponseViewListener(1000,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                }));
        // The next button stays hidden until a signature result arrives in onActivityResult.
        t.setVisibility(View.GONE);
        if (Action_Transfer1 == mAction) {
            mCrc32 = new CRC32();
            findViewById(R.id.signature_container).setOnClickListener(this);
            transResult = findViewById(R.id.transactiondetails);
            // The stamp stays invisible until the signature step finishes, at which point
            // onActivityResult shows it.
            findViewById(R.id.success_stmap).setVisibility(View.INVISIBLE);
        } else {
            String detailUri = mBill.getDetailUrl();
            if (!TextUtils.isEmpty(detailUri)) {
                ImageView ivDetail = (ImageView) findViewById(R.id.iv_detail);
                ivDetail.setVisibility(View.VISIBLE);
                // The URL also serves as the loader's key. The callback holds only weak
                // references, so a slow load does not keep this activity alive.
                BitmapLoader.getInstance(this).asynLoadBitmap(detailUri, detailUri,
                        new MyImageCallback(ivDetail, this));
                // The receipt fields and the stamp are hidden while the detail image is pending.
                // MyImageCallback shows them again if the load yields no image.
                findViewById(R.id.transactiondetails).setVisibility(View.GONE);
                findViewById(R.id.success_stmap).setVisibility(View.INVISIBLE);
            }
            // No signature is collected in this mode, so the hint is hidden.
            findViewById(R.id.tv_signature_hints).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected boolean isShownTabs() {
        return false;
    }

    @Override
    protected boolean isShownTopBar() {
        // The top bar is shown only in Action_QueryBills mode. In Action_Transfer1 mode the back
        // key is also ignored.
        return Action_QueryBills == mAction;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        final int id = v.getId();
        switch (id) {
        default:
            break;
        }

    }

    /**
     * Builds the uploadSign.do parameters: the channel; the phone (when given) and the account
     * name, each passed through SecureManager.des; the signature and receipt images as hex strings
     * with a CRC for each; and the bill's transTime and transSN. All bitmap work is done inside
     * this method before doPost is called.
     */
    private void saveSignature(Bitmap bitmap, String phone) {
        // The signature area is made unclickable for the duration of the upload, so a second tap
        // cannot start another one. Each early return below and each failure path in netResponse
        // turns it back on.
        findViewById(R.id.signature_container).setClickable(false);
        showProgressDialog(this, getResources().getString(R.string.pleasewait));
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("channel", ClientEngine.CHANNEL);

        byte[] sigByte;
        // ivSignature must already have a size, because Bitmap.createBitmap rejects a zero width
        // or height.
        if (bitmap == null) {
            // No signature: upload a blank white image of the signature area
            Bitmap bmp = Bitmap.createBitmap(ivSignature.getWidth(), ivSignature.getHeight(),
                    Bitmap.Config.RGB_565);
            Canvas cv = new Canvas(bmp);
            cv.save(Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                    | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            cv.drawColor(Color.WHITE);
            cv.restore();

            sigByte = CommonUtils.convertBitmapToByteArray(bmp);
            // The temporary blank bitmap is freed once its bytes are taken. The caller's bitmap in
            // the other branch is left intact so it can be used for retries.
            bmp.recycle();
        } else {
            sigByte = CommonUtils.convertBitmapToByteArray(bitmap);
        }
        // A null or empty encoding stops here, before anything is sent, and restores the dialog
        // and the clickable area.
        if (null == sigByte || 0 == sigByte.length) {
            HPLog.e(TAG, "Cannot get signature bitmap!");
            closeProgressDialog();
            findViewById(R.id.signature_container).setClickable(true);
            return;
        }

        if (!TextUtils.isEmpty(phone)) {
            // The phone is added only when non-empty, so a cancelled signature or a missing extra
            // sends no phone parameter.
            params.put("phone", SecureManager.getInstance().des(phone, 1, null));
        }
        String sig = CommonUtils.bytesToHexString(sigByte);
        // The same mCrc32 instance is used for this check and for billCheck below.
        String sigCheck = CommonUtils.getCRC(mCrc32, sigByte);
        params.put("account",
                SecureManager.getInstance().des(AccountUtils.getAccountName(), 1, null));
        params.put("sign", sig);
        params.put("signCheck", sigCheck);

        // When the view has a drawing cache, that cache belongs to the view and is not recycled.
        // Otherwise the receipt is drawn into a new ARGB_8888 bitmap the size of transResult, and
        // that bitmap is recycled after encoding.
        Bitmap billBitmap = transResult.getDrawingCache();
        byte[] billTransferByte = null;
        if (billBitmap == null) {
            View result = transResult;
            billBitmap = Bitmap.createBitmap(result.getWidth(), result.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(billBitmap);
            result.draw(cv);

            int quality = 100;
            billTransferByte = CommonUtils.getBitmapBytes(billBitmap, quality);
            billBitmap.recycle();
        } else {
            int quality = 100;
            billTransferByte = CommonUtils.getBitmapBytes(billBitmap, quality);
        }

        if (null == billTransferByte || 0 == billTransferByte.length) {
            HPLog.e(TAG, "Cannot get bill bitmap!");
            closeProgressDialog();
            findViewById(R.id.signature_container).setClickable(true);
            return;
        }

        String billBitmapStr = CommonUtils.bytesToHexString(billTransferByte);

        params.put("bill", billBitmapStr);
        params.put("billCheck", CommonUtils.getCRC(mCrc32, billTransferByte));

        params.put("transTime", mBill.getTransTime());
        params.put("transSN", mBill.getTransSN());

        doPost(this, "uploadSign.do", params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

        // Both outcomes end in an upload. A cancelled or failed signature step still calls
        // saveSignature, which then sends a blank white image unless an earlier signature is kept.
        case REQUEST_SIGNATURE: {
            boolean isSignatureEmpty = true;

            if (RESULT_OK == resultCode) {
                // A repeated signing replaces the earlier bitmap, so the earlier one is recycled
                // first.
                if (null != signatureBitmap) {
                    signatureBitmap.recycle();
                    signatureBitmap = null;
                }

                // On RESULT_OK the returned Intent must carry the "signature" bytes. If decoding
                // fails, signatureBitmap is left null.
                byte[] imgBytes = data.getByteArrayExtra("signature");
                signatureBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(imgBytes));
                if (null != signatureBitmap) {
                    int width = ivSignature.getWidth();
                    int height = ivSignature.getHeight();
                    // The displayed image is a copy scaled to ivSignature's size, while the
                    // unscaled signatureBitmap is the one that gets uploaded.
                    Bitmap b = Bitmap.createScaledBitmap(signatureBitmap, width, height, false);
                    ivSignature.setImageBitmap(b);
                } else {
                    HPLog.e(TAG, "signatureBitmap null");
                }
                findViewById(R.id.tv_signature_hints).setVisibility(View.GONE);
            } else {
                if (!isSignatureEmpty) {
                    HPLog.e(TAG, "getDrawCache not work!!");
                }
                // The hint comes back only if no earlier signature exists.
                if (null == signatureBitmap) {
                    findViewById(R.id.tv_signature_hints).setVisibility(View.VISIBLE);
                }
            }

            findViewById(R.id.nextButton).setVisibility(View.VISIBLE);
            findViewById(R.id.success_stmap).setVisibility(View.VISIBLE);
            // data can be null when the signing screen returns without a result, so the phone
            // defaults to an empty string.
            if (null != data) {
                mPhone = data.getStringExtra("phone");
            } else {
                mPhone = "";
            }
            saveSignature(signatureBitmap, mPhone);

        }
            break;

        default:
            break;
        }

        // super.onActivityResult runs for every request code, after the signature handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean netResponse(String action, Hashtable<String, Object> resp, boolean showAlert,
            DialogInterface.OnClickListener on) {
        // The progress dialog opened by saveSignature is closed first. The caller's listener is
        // not forwarded to the base handler.
        closeProgressDialog();
        boolean result = super.netResponse(action, resp, showAlert, null);
        // A true result from the base handler is treated as a failed save. Clicking is re-enabled,
        // and an alert offers to call saveSignature again with the kept bitmap and phone.
        if (result) {
            findViewById(R.id.signature_container).setClickable(true);
            showAlertDialog(this, getString(R.string.tip), getString(R.string.save_fail),
                    true, new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            saveSignature(signatureBitmap, mPhone);
                        }
                    }, null);
        } else {
            byte[] data = (byte[]) resp.get("respData");
            // respData is parsed as a Lua table and its responseCode is read. The code is compared
            // as a double, so "0" and "0.0" both count as success.
            String rc = String.valueOf(LuaTableUtil.stringToLuaTable(data, isDataCompiled)
                    .rawget("responseCode"));
            double rcCode = Double.parseDouble(rc);
            if (0 != rcCode) {
                findViewById(R.id.signature_container).setClickable(true);
                showAlertDialog(this, getString(R.string.tip), getString(R.string.save_fail),
                        true, new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                saveSignature(signatureBitmap, mPhone);
                            }
                        }, null);
            } else {
                // On success the signature area stays unclickable, so the same bill cannot be
                // signed again from this screen.
                findViewById(R.id.signature_container).setClickable(false);
            }
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In Action_Transfer1 mode the back key is consumed and cannot leave the screen.
        if (Action_Transfer1 == mAction && KeyEvent.KEYCODE_BACK == keyCode) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The class is static and holds weak references, so a load that finishes after the activity or
     * view is gone does nothing.
     */
    private static class MyImageCallback implements BitmapLoader.ImageCallback {

        WeakReference<ImageView> mImageViewReferece;
        WeakReference<TransferSuccessed> context;

        public MyImageCallback(ImageView iv, TransferSuccessed context) {
            mImageViewReferece = new WeakReference<ImageView>(iv);
            this.context = new WeakReference<TransferSuccessed>(context);
        }

        @Override
        public void imageLoaded(Bitmap image, String imageUrl) {
            ImageView iv = mImageViewReferece.get();
            TransferSuccessed ts = context.get();
            if (null != iv && null != ts) {

                // The screen width in pixels is the target size passed to zoomImg.
                DisplayMetrics dm = ts.getResources().getDisplayMetrics();
                context.get().getWindowManager().getDefaultDisplay().getMetrics(dm);
                int screenWidth = dm.widthPixels;

                // A null image means the load gave nothing. The receipt fields and the stamp
                // hidden in onCreate are shown again, and setImageBitmap(null) clears the image
                // view.
                if (null != image) {
                    image = CommonUtils.zoomImg(image, screenWidth);
                } else {
                    ((ImageView) ts.findViewById(R.id.iv_detail)).setVisibility(View.GONE);
                    ts.findViewById(R.id.transactiondetails).setVisibility(View.VISIBLE);
                    ts.findViewById(R.id.success_stmap).setVisibility(View.VISIBLE);
                }
                iv.setImageBitmap(image);
            }
        }
    }
}
