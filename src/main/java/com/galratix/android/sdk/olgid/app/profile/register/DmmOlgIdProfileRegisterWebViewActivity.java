/*
 * Opens the game's profile page, adult or general by the SDK setting, in a JavaScript-enabled
 * WebView. The user's secure ID is set beforehand as the INT_SESID cookie for that URL. The
 * WebViewClient turns page events into the activity's result: reaching the completion path gives
 * RESULT_OK, while a main-frame HTTP error or a load error ends it through fail with one error
 * extra.
 */
package com.galratix.android.sdk.olgid.app.profile.register;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galratix.android.sdk.olgid.DmmOlgId;
import com.galratix.android.sdk.olgid.net.DmmOlgIdEndpoint;

import java.io.IOException;

/**
 * The game profile registration page for the signed-in user, who is known to the page by the
 * internal session (cookie INT_SESID). It ends with RESULT_OK when the page reaches the completion
 * path, or with RESULT_CODE_REGISTER_PROFILE_NG and the error extras.
 */
public class DmmOlgIdProfileRegisterWebViewActivity extends Activity {

    private static final String COMPLETE_PATH = "/netgameapp/regist/complete";
    /** The page answers a user whose profile is already there with this status. */
    private static final int STATUS_ALREADY_REGISTERED = 409;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DmmOlgId olgId = DmmOlgId.getInstance();
        DmmOlgIdEndpoint endpoint = DmmOlgIdEndpoint.getEndpoint(olgId.isSandbox(), olgId.getApplicationID());
        String url = olgId.isAdult() ? endpoint.getProfileAdultURL() : endpoint.getProfileGeneralURL();
        // Set before loadUrl so the very first request already carries the session.
        CookieManager.getInstance().setCookie(url, "INT_SESID=" + olgId.getSecureID());
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // isFinishing keeps a later page load, or one after fail, from setting the result
                // a second time.
                if (!isFinishing() && Uri.parse(url).getPath().startsWith(COMPLETE_PATH)) {
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
                // Only the main page counts, so a failed image or script inside it does not end
                // the flow. Example: 409 puts 409 under ALREADY_REGISTERED, and 500 puts 500 under
                // HTTP_STATUS.
                if (request.isForMainFrame()) {
                    int status = response.getStatusCode();
                    fail(new Intent().putExtra(status == STATUS_ALREADY_REGISTERED
                            ? DmmOlgId.RESULT_INTENT_KEY_REGISTER_PROFILE_ALREADY_REGISTERED
                            : DmmOlgId.RESULT_INTENT_KEY_REGISTER_PROFILE_HTTP_STATUS, status));
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The load error travels as a Serializable IOException whose message joins the
                // description and the failing URL.
                fail(new Intent().putExtra(DmmOlgId.RESULT_INTENT_KEY_REGISTER_PROFILE_NETWORK,
                        new IOException(description + " (" + failingUrl + ")")));
            }
        });
        setContentView(webView);
        webView.loadUrl(url);
    }

    private void fail(Intent data) {
        setResult(DmmOlgId.RESULT_CODE_REGISTER_PROFILE_NG, data);
        finish();
    }
}
