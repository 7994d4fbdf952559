/*
 * Full-screen activity that shows one URL in a WebView built in code, with optional
 * JavaScript-side clients loaded by reflection. onCreate builds the view through initWebView and
 * initWebViewConfig, which first tries to create the helper object and then asks for a
 * WebViewClient and a WebChromeClient built around it. When the helper class cannot be loaded, the
 * view keeps the platform's default clients. The URL comes from the launch intent or, after
 * recreation, from the saved state, activity results are passed on to the helper's
 * handlerActivityResult, and showActivity is the entry point for callers.
 */
package com.dalrolio.chatservice.chatui.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.dalrolio.chatservice.R;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.gswitch.SwitchManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class WebViewActivity extends Activity {
    private static final String TAG = "WebViewActivity";

    /**
     * Key used both for the intent extra and for the saved-state bundle.
     */
    public static final String WEB_URL = "arg_web_url";

    private WebView mWebView = null;
    private String mUrl = null;

    /**
     * optional webview plugin helper, created by reflection
     */
    private Object mWebViewHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any content view is added, which is why it comes before initWebView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        initWebView();

        if (savedInstanceState == null) {
            mUrl = this.getIntent().getStringExtra(WEB_URL);
        } else {
            // Only the starting URL is restored, so a recreated activity reloads it rather than
            // the page the user had navigated to.
            mUrl = savedInstanceState.getString(WEB_URL);
        }
        if (mWebView != null) {
            mWebView.loadUrl(mUrl);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(WEB_URL, mUrl);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Without a helper there is nothing to pass the result to.
            if (mWebViewHelper == null) {
                return;
            }

            Class<?> cls = mWebViewHelper.getClass();
            // getMethod throws when the method is missing, and that exception lands in the catch
            // and is only logged.
            Method method = cls.getMethod("handlerActivityResult", int.class, int.class, Intent.class);
            if (method != null) {
                method.invoke(mWebViewHelper, requestCode, resultCode, data);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "onActivityResult err:", e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // Releases the WebView's resources; the view is not used after this.
            mWebView.destroy();
        }
    }

    private void initWebView() {
        FrameLayout mFrameLayout = new FrameLayout(this);
        this.addContentView(mFrameLayout, new FrameLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mWebView = new WebView(this);
        mWebView.requestFocus();
        mWebView.setBackgroundColor(0x00000000);
        mWebView.setBackgroundColor(0x99FFFFFF);
        initWebViewConfig();
        mFrameLayout.addView(mWebView);
    }

    private void initWebViewConfig() {
        // The named switch picks between a cached setup, using the default cache mode with an app
        // cache capped at 1024*1024*10 = 10,485,760 bytes, and one that bypasses the cache on
        // every load.
        if (SwitchManager.isEnable("webview_local_cache")) {
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettings.setAppCacheEnabled(true);
            // 设置缓存最大容量
            webSettings.setAppCacheMaxSize(1024*1024*10);
        } else {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            mWebView.getSettings().setAppCacheEnabled(false);
        }
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Must come before the two client lookups, which need the helper instance to find their
        // constructors.
        iniWebViewHelper();
        WebViewClient client = getWebViewClient();
        if (client != null) {
            mWebView.setWebViewClient(client);
        }
        WebChromeClient chromeClient = getWebChromeClient();
        if (chromeClient != null) {
            mWebView.setWebChromeClient(chromeClient);
        }
    }

    private void iniWebViewHelper() {
        try {
            Class<?> cls = Class.forName("com.mellaren.of.webview.WebViewHelper");
            Constructor<?> constructor = cls.getConstructor(Activity.class);
            mWebViewHelper = constructor.newInstance(this);
        } catch (Exception e) {
            SDKLog.e(TAG, "getWebViewHelper err:", e);
        }
    }

    private WebViewClient getWebViewClient() {
        if (mWebViewHelper == null) {
            return null;
        }
        try {
            Class<?> cls = Class.forName("com.mellaren.of.webview.WebViewHelper$JsWebViewClient");
            // The client class's constructor takes the helper instance, so the client is built
            // bound to that object.
            Constructor<?> constructor = cls.getConstructor(mWebViewHelper.getClass());
            return (WebViewClient)constructor.newInstance(mWebViewHelper);
        } catch (Exception e) {
            SDKLog.e(TAG, "getWebViewClient err:", e);
        }

        return null;
    }

    private WebChromeClient getWebChromeClient() {
        try {
            Class<?> cls = Class.forName("com.mellaren.of.webview.WebViewHelper$JsWebChromeClient");
            // With no helper, getClass throws here and the catch returns null, so no chrome client
            // is set.
            Constructor<?> constructor = cls.getConstructor(mWebViewHelper.getClass());
            return (WebChromeClient)constructor.newInstance(mWebViewHelper);
        } catch (Exception e) {
            SDKLog.e(TAG, "getWebChromeClient err:", e);
        }

        return null;
    }

    public static void showActivity(Context context, final String url) {
        try {
            // An empty or null URL is turned into an exception that the catch below only logs.
            if (TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException("Url is null!");
            }
            // Only an Activity context launches the page; any other context does nothing and logs
            // nothing.
            if (context instanceof Activity) {
                Activity activity = (Activity)context;
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra(WEB_URL, url);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "showActivity err:", e);
        }
    }
}
