/*
 * Shows the details of a failed transfer, taken from the Bill in the "bill" intent extra. The
 * screen lists the shop name from AccountUtils, the serial number, the reformatted time, the
 * paying card, the amount, and the bill's status text as the failure reason. Everything is filled
 * once in onCreate.
 */
package com.midario.zztong.hp;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.midario.framework.utils.CommonUtils;
import com.midario.framework.utils.DateUtils;
import com.midario.vendor99.R;
import com.midario.zztong.hp.bean.Bill;
import com.midario.zztong.hp.utils.AccountUtils;

public class TransferFailure extends ZZTong implements View.OnClickListener {
    
    private TextView ConsumerCard, ConsumerTotal, transType, transSn, transTime, transFailure,
            title, businessInfo;
    
    @Override
    protected boolean isShownTabs() {
        return false;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.trans_failure_bill);
        super.onCreate(savedInstanceState);
        
        title = (TextView) findViewById(R.id.title);
        businessInfo = (TextView) findViewById(R.id.businessInfotv);
        transType = (TextView) findViewById(R.id.transType);
        transSn = (TextView) findViewById(R.id.transSn);
        transTime = (TextView) findViewById(R.id.transTime);
        ConsumerCard = (TextView) findViewById(R.id.consumerCard);
        ConsumerTotal = (TextView) findViewById(R.id.transtotal);
        transFailure = (TextView) findViewById(R.id.transfailuretv);
        
        title.setText(R.string.trans_details);
        title.setTextSize(20);
        // The caller must supply the "bill" extra, because every field below reads from it.
        Bill bill = (Bill) getIntent().getSerializableExtra("bill");
        businessInfo.setText(AccountUtils.getShopName());
        transType.setText(R.string.account_transfer);
        transSn.setText(bill.getTransSN());
        // The stored time is a compact yyyyMMddHHmmss string. It is parsed to a Date and then
        // reformatted with dashes, a space and colons for display.
        transTime.setText(DateUtils.formatDateToString(
                DateUtils.formatStringToDate(bill.getTransTime(), "yyyyMMddHHmmss"),
                "yyyy-MM-dd HH:mm:ss"));
        ConsumerCard.setText(bill.getCardNoOut());
        // The amount is in hundredths, so 5000 becomes 50.0 before formatMoney.
        ConsumerTotal.setText(CommonUtils.formatMoney(bill.getAmount() / 100.0));
        transFailure.setText(bill.getTransStatus());
    }
}
