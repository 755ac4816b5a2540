/*
 * Shows the privacy-policy page from a fixed web address in an in-app WebView, with a back button
 * that leaves the screen.
 */
package com.mivevik.videoediting.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivevik.videoediting.R;

public class PrivacytermsActivity extends BaseActivity{

    @BindView(R.id.layout_privacyterms_iv_back)
    ImageView back;
    @BindView(R.id.privacyterms_wv)
    WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacyterms);
        ButterKnife.bind(this);
        initWebView();
        setupBackButton();
    }

    /**
     * The back image closes the screen through onBackPressed, the same way as the system Back key.
     */
    private void setupBackButton() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void initWebView() {
        mWebView = (WebView) findViewById(R.id.privacyterms_wv);
        if (mWebView != null) {
            mWebView.loadUrl("http://www.videoapp.example/static/privacy_policies.html");
            // Always returns true, so the WebView never hands a link to another app. Links load in
            // this view, except any whose URL contains the checked domain string, which are simply
            // not followed.
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (!url.contains("gmail.com")) {
                        view.loadUrl(url);
                    }
                    return true;
                }
            });
        }
    }
}
