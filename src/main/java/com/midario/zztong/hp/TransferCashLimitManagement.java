/*
 * Displays four transfer limits (daily, monthly, single debit-card and single credit-card), which
 * arrive as string extras of the launching intent. onCreate binds the views, hides the right bar
 * and sets the title, then Initialization reads the extras and copies them into the text views.
 * Clicking the left bar calls the base class's goBack.
 */
package com.midario.zztong.hp;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.midario.vendor99.R;

public class TransferCashLimitManagement extends ZZTong {
    
    /**
     * These four fields are filled by Initialization from the intent extras of the same names.
     */
    String dayLimit = null;
    String monthLimit = null;
    String debitCardLimit = null;
    String creditCardLimit = null;
    private TextView day_transfer_limit, month_transfer_limit,
            single_debit_card_limit, single_credit_limit, title;
    private ImageView left_bar, right_bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.transfer_cash_limit_management);
        super.onCreate(savedInstanceState);
        
        day_transfer_limit = (TextView) findViewById(R.id.day_transfer_limit);
        month_transfer_limit = (TextView) findViewById(R.id.month_transfer_limit);
        single_debit_card_limit = (TextView) findViewById(R.id.single_debit_card_limit);
        single_credit_limit = (TextView) findViewById(R.id.single_credit_limit);
        title = (TextView) findViewById(R.id.title);
        left_bar = (ImageView) findViewById(R.id.left_bar);
        right_bar = (ImageView) findViewById(R.id.right_bar);

        right_bar.setVisibility(View.GONE);
        left_bar.setOnClickListener(this);

        title.setText(getString(R.string.Cash_limit));
        Initialization();
    }

    @Override
    protected boolean isShownTabs() {
        return false;
    }

    private void Initialization() {
        dayLimit = getIntent().getStringExtra("dayLimit");
        monthLimit = getIntent().getStringExtra("monthLimit");
        debitCardLimit = getIntent().getStringExtra("debitCardLimit");
        creditCardLimit = getIntent().getStringExtra("creditCardLimit");
        // All or nothing: the texts are set only if each of the four extras is non-null and
        // non-blank after trimming. A single missing value leaves all four views at their layout
        // defaults; for example, a dayLimit of "  " skips the update even when the other three are
        // present.
        if (dayLimit != null && dayLimit.trim().length() > 0 && monthLimit != null
                && monthLimit.trim().length() > 0 && debitCardLimit != null
                && debitCardLimit.trim().length() > 0 && creditCardLimit != null
                && creditCardLimit.trim().length() > 0) {
            // The values are shown untrimmed, exactly as passed.
            day_transfer_limit.setText(dayLimit);
            month_transfer_limit.setText(monthLimit);
            single_debit_card_limit.setText(debitCardLimit);
            single_credit_limit.setText(creditCardLimit);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onClick(View v) {
        final int id = v.getId();

        switch (id) {
        // Only left_bar is handled, and it goes through the base class's goBack rather than
        // calling finish() directly.
        case R.id.left_bar:
            super.goBack();
            break;
        default:
            break;
        }
    }

}
