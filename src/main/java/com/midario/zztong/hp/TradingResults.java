/*
 * Renders the outcome of a transfer from a Bill passed as the "bill" intent extra, plus the payee
 * name under KEY_NAME. onCreate binds every view, hides the right bar and routes clicks on the
 * left bar and the next button to onClick. Initialization then fills the fields and chooses
 * between two layouts by the bill's status: on success the amount and fee rows are shown,
 * otherwise the failure row is shown. The window is registered with ViewServer in onCreate and
 * removed in onDestroy, so those two calls must stay paired.
 */
package com.midario.zztong.hp;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.midario.framework.utils.CommonUtils;
import com.midario.framework.utils.ViewServer;
import com.midario.vendor99.R;
import com.midario.zztong.hp.bean.Bill;

public class TradingResults extends ZZTong {

    /**
     * Intent extra key for the receiving card holder's name, which is shown as passed in
     * tv_cardNoIn_name.
     */
    public static final String KEY_NAME = "card_in_name";
    
    private TextView title, tv_transaction_status, tv_cardNoIn, tv_cardNoIn_name,
            tv_Transfer_accounts_Amount, tv_Transfer_Fee, tv_failed;
    private ImageView success_stmap, right_bar, left_bar;
    private Button nextButton;
    private TableRow tr_Transfer_accounts_Amount, tr_Transfer_Feen, tr_failed;
    private TextView tv_trans_Amount, tv_cardNoOut, tv_trans_type, transSn, transTime;
    private Bill mBill = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.trans_super_successed_bill);
        super.onCreate(savedInstanceState);

        // Falls back to Action_QueryBills when the caller sets no "action" byte extra.
        mAction = getIntent().getByteExtra("action", Action_QueryBills);
        // A missing "bill" extra leaves mBill null, and Initialization then leaves every field at
        // its layout default.
        mBill = (Bill) getIntent().getSerializableExtra("bill");

        tv_trans_Amount = (TextView) findViewById(R.id.tv_trans_Amount);
        tv_cardNoOut = (TextView) findViewById(R.id.tv_cardNoOut);
        tv_transaction_status = (TextView) findViewById(R.id.tv_transaction_status);
        transTime = (TextView) findViewById(R.id.transTime);
        transSn = (TextView) findViewById(R.id.transSn);
        tv_trans_type = (TextView) findViewById(R.id.tv_trans_type);
        tv_cardNoIn = (TextView) findViewById(R.id.tv_cardNoIn);
        tv_cardNoIn_name = (TextView) findViewById(R.id.tv_cardNoIn_name);
        tv_Transfer_accounts_Amount = (TextView) findViewById(R.id.tv_Transfer_accounts_Amount);
        tv_Transfer_Fee = (TextView) findViewById(R.id.tv_Transfer_Fee);
        tr_Transfer_accounts_Amount = (TableRow) findViewById(R.id.tr_Transfer_accounts_Amount);
        tr_Transfer_Feen = (TableRow) findViewById(R.id.tr_Transfer_Feen);
        tr_failed = (TableRow) findViewById(R.id.tr_failed);
        tv_failed = (TextView) findViewById(R.id.tv_failed);
        nextButton = (Button) findViewById(R.id.nextButton);
        success_stmap = (ImageView) findViewById(R.id.success_stmap);
        title = (TextView) findViewById(R.id.title);
        left_bar = (ImageView) findViewById(R.id.left_bar);
        right_bar = (ImageView) findViewById(R.id.right_bar);

        right_bar.setVisibility(View.GONE);
        // Both listeners point at onClick. onClick hands every click to super.onClick first and
        // itself handles only nextButton.
        left_bar.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        title.setText(R.string.super_transfer);
        Initialization();

        ViewServer.get(this).addWindow(this);
    }

    @Override
    protected boolean isShownTabs() {
        return false;
    }

    private void Initialization() {
        if (mBill != null) {
            tv_cardNoIn_name.setText(getIntent().getStringExtra(KEY_NAME));
            // Amounts are held in hundredths, and the header total is amount plus fee. For
            // example, amount 10000 and fee 250 give 10250 / 100.0 = 102.5, which is then passed
            // to formatMoney.
            tv_trans_Amount.setText(CommonUtils.formatMoney((mBill.getAmount() + mBill.getFee()) / 100.0));
            tv_cardNoOut.setText(mBill.getCardNoOut());
            transTime.setText(mBill.getTransTime());
            transSn.setText(mBill.getTransSN());
            tv_trans_type.setText(R.string.super_transfer);
            tv_cardNoIn.setText(mBill.getCardNoIn());

            // Only status 1 counts as success. Any other value, 0 included, takes the failure
            // layout.
            if (mBill.getStatus() == 1) {
                findViewById(R.id.iv_transfer_status).setBackgroundResource(R.drawable.transfer_success);
                ((TextView) findViewById(R.id.BusinessInformationText11)).setText(R.string.trans_success);
                // On success the bill's status text fills the status line. On failure that text
                // moves to the failure row, and the status line shows the fixed trans_fail string
                // instead.
                tv_transaction_status.setText(mBill.getTransStatus());
                success_stmap.setBackgroundResource(R.drawable.successstamp);
                tv_Transfer_accounts_Amount.setText(CommonUtils.formatMoney(mBill.getAmount() / 100.0));
                tv_Transfer_Fee.setText(CommonUtils.formatMoney(mBill.getFee() / 100.0));
                tr_Transfer_accounts_Amount.setVisibility(View.VISIBLE);
                tr_Transfer_Feen.setVisibility(View.VISIBLE);
                tr_failed.setVisibility(View.GONE);
            } else {
                findViewById(R.id.iv_transfer_status).setBackgroundResource(R.drawable.transfer_fail);
                ((TextView) findViewById(R.id.BusinessInformationText11)).setText(R.string.trans_fail);
                tv_transaction_status.setText(R.string.trans_fail);
                success_stmap.setBackgroundResource(R.drawable.failstamp);
                tv_failed.setText(mBill.getTransStatus());
                tr_Transfer_accounts_Amount.setVisibility(View.GONE);
                tr_Transfer_Feen.setVisibility(View.GONE);
                tr_failed.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregister before super.onDestroy, matching the addWindow call in onCreate.
        ViewServer.get(this).removeWindow(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first for every click, and then nextButton closes the screen.
        super.onClick(v);
        final int id = v.getId();

        switch (id) {
        case R.id.nextButton:
            TradingResults.this.finish();
            break;
        default:
            break;
        }
    }
}
