/*
 * Full-screen WebView that loads the URL passed by createIntent and lets back walk its history
 * before leaving.
 */
package company.km.syncdji.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * The in-app browser: one WebView showing the "Url" extra.
 */
public class ActivitySimpleBrowser extends AppCompatActivity {
    private static final String EXTRA_URL = "Url";

    private WebView _webView;

    public static Intent createIntent(Context context, String url) {
        Intent intent = new Intent(context, ActivitySimpleBrowser.class);
        intent.putExtra(EXTRA_URL, url);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _webView = new WebView(this);
        // With a WebViewClient set, links the page opens load in this WebView instead of being
        // handed to another app.
        _webView.setWebViewClient(new WebViewClient());
        setContentView(_webView);

        String url = getIntent().getStringExtra(EXTRA_URL);
        // No URL leaves an empty page rather than failing.
        if (url != null) {
            _webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through pages visited in the WebView; only when there is no history
        // does it close the activity.
        if (_webView.canGoBack()) {
            _webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
