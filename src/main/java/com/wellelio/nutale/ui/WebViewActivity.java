package com.wellelio.nutale.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.wellelio.nutale.R;
import com.wellelio.nutale.ui.fragment.dialog.DialogBuilder;
import com.wellelio.nutale.util.LocaleUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends BaseActivity {
    private String url;
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Pending multi-file callback from onShowFileChooser; cleared after each answer.
     */
    private ValueCallback<Uri[]> filePathCallbacks;
    /**
     * Single-URI callback, answered with the intent data in onActivityResult when no multi-file
     * callback is pending.
     */
    private ValueCallback<Uri> filePathCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setToolbarTitle(R.string.app_name);
        url = getIntent().getStringExtra("url");
        // With no url nothing is set up and webView stays null, which onBackPressed checks.
        if(!TextUtils.isEmpty(url)) {
            webView = (WebView) findViewById(R.id.wv_web_view);
            progressBar = (ProgressBar) findViewById(R.id.pb_web_view);
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            Map<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("Accept-Language", LocaleUtils.getLanguageCode(this));
            webView.loadUrl(url, extraHeaders);
            webView.setWebViewClient(new PageWebViewClient());
            webView.setWebChromeClient(new FileChooserChromeClient());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21+ an HTTPS page may not load HTTP subresources.
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }
            // Allow remote WebView debugging only in debuggable builds
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Back moves through in-page history first and closes the activity only when no history is
        // left.
        if(webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private class PageWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(!TextUtils.isEmpty(url) && url.startsWith("alipays://")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning true even after a failed launch keeps the WebView from trying to load
                // the custom scheme itself.
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
        
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            DialogBuilder.AlertDialogBuilder builder = new DialogBuilder.AlertDialogBuilder(WebViewActivity.this);
            // The host comes from the page URL; if that cannot be parsed the message shows an
            // empty host.
            String host = "";
            try {
                URL url = new URL(webView.getUrl());
                host = url.getHost();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            builder.setMessage(getString(R.string.msg_unsafe_url, host));
            // Not cancelable, so the user must pick one button and the handler always gets cancel
            // or proceed.
            builder.setCancelable(false);
            builder.setNegativeButton(R.string.btn_cancel, new DialogBuilder.DialogCallbacks.DialogCallback() {
                @Override
                public void onButtonClick(DialogFragment dialog, int which) {
                    handler.cancel();
                }
            });
            builder.setPositiveButton(R.string.btn_continue, new DialogBuilder.DialogCallbacks.DialogCallback() {
                @Override
                public void onButtonClick(DialogFragment dialog, int which) {
                    handler.proceed();
                }
            });
            builder.build().show(WebViewActivity.this);
        }
    }

    private class FileChooserChromeClient extends WebChromeClient {

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true means this activity must answer the callback, which
            // handleChooserResult does.
            WebViewActivity.this.filePathCallbacks = filePathCallback;
            WebViewActivity.this.openFileChooser();
            return true;
        }
    }

    private void openFileChooser() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        // Request code 10000 is what onActivityResult and handleChooserResult match on.
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), 10000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 10000) {
            // Nothing pending means there is nothing to answer.
            if (null == filePathCallback && null == filePathCallbacks) {
                return;
            }
            Uri result = null;
            if (intent != null && resultCode == RESULT_OK) {
                result = intent.getData();
            }
            // The multi-file callback takes precedence; otherwise the single callback gets the
            // data URI, or null on cancel.
            if (null != filePathCallbacks) {
                handleChooserResult(requestCode, resultCode, intent);
            } else if (filePathCallback != null){
                filePathCallback.onReceiveValue(result);
                filePathCallback = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleChooserResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 10000) {
            if (null == filePathCallbacks) {
                return;
            }
            Uri[] results = null;
            // A cancelled or empty result leaves results null, which tells the page no file was
            // picked.
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    String dataString = intent.getDataString();
                    ClipData clipData = intent.getClipData();
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    // A data string replaces any clip data array with one URI, e.g. two clip items
                    // plus a data string yield a single URI.
                    if (dataString != null)
                        results = new Uri[]{Uri.parse(dataString)};
                }
            }
            // The callback is always answered and then cleared so a later chooser starts from a
            // clean state.
            filePathCallbacks.onReceiveValue(results);
            filePathCallbacks = null;
        }
    }
}
