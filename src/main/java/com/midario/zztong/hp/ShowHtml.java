/*
 * Shows a web page in a WebView under a title bar, with both the title and the URL taken from the
 * launching intent's extras. JavaScript is enabled and the page starts loading in onCreate. A
 * progress bar is hidden once the WebChromeClient reports the load complete, and the left bar
 * button closes the screen.
 */
package com.midario.zztong.hp;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.midario.framework.HPLog;
import com.midario.vendor99.R;

public class ShowHtml extends ZZTong implements View.OnClickListener {
    /**
     * Intent extra keys that callers must set: the first supplies the title text and the second
     * supplies the URL passed to loadUrl.
     */
    public static final String ShowHtml_Title_Key = "ShowHtml_Title_Key";
    public static final String ShowHtml_Html_Path_Key = "ShowHtml_Html_Path_Key";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.showhtml);
        super.onCreate(savedInstanceState);
        TextView tvTitle = (TextView) findViewById(R.id.title);
        
        tvTitle.setText(getIntent().getStringExtra(ShowHtml_Title_Key));
        findViewById(R.id.left_bar).setOnClickListener(this);
        
        WebView wvUserService = (WebView) findViewById(R.id.userServiceWebView);
        wvUserService.getSettings().setJavaScriptEnabled(true);
        wvUserService.setHorizontalScrollBarEnabled(true);
        wvUserService.setVerticalScrollBarEnabled(false); //垂直不显示小方块
        wvUserService.requestFocus();
        String url = getIntent().getStringExtra(ShowHtml_Html_Path_Key);
        HPLog.i("ShowHtml", "url:" + url);
        wvUserService.loadUrl(url);
        
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        wvUserService.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView view, int newProgress) {
                    HPLog.i("ShowHtml", "newProgress:" + newProgress);
                    // Only a report of 100 or more hides the bar. Nothing here shows it again, so
                    // a later navigation inside the same WebView runs without a visible progress
                    // bar.
                    if(newProgress >= 100){
                        progressBar.setVisibility(View.GONE);
                    }
                }
        });
    }

    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
        case (R.id.left_bar):
            finish();
            break;
        }
    }

    /**
     * The base class is told to hide the bottom tabs and to keep the top bar.
     */
    @Override
    protected boolean isShownTabs() {
        return false;
    }

    @Override
    protected boolean isShownTopBar() {
        return true;
    }

}
