/*
 * Hosts the DOA sign-in or registration page in a WebView and turns the page's redirect into a
 * token request. onCreateView picks the layout and WebView from the register and full_screen
 * arguments. It builds the authorize or register URL with the encoded client id and redirect URI,
 * and installs a WebViewClient. onRedirect catches navigation to the redirect URI and either
 * reports the page's error or saves the code and calls publishToken. Every result passes through
 * report, which drops it once the fragment is detached, closes a dialog, and forwards it to a host
 * activity that implements ApiCallBack.
 */
package com.galratix.doa.login.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galratix.doa.DOAAgent;
import com.galratix.doa.R;
import com.galratix.doa.async.ApiCallBack;
import com.galratix.doa.common.RequestType;
import com.galratix.doa.connect.ApiError;
import com.galratix.doa.connect.entity.ApiResult;
import com.galratix.doa.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The DOA sign-in (or registration) page in a WebView: shown as a dialog (the normal smartphone
 * version), or embedded full screen by DOALoginActivity and the OLG ID login screen. When the page
 * redirects to the app's redirect URI, its code is exchanged for tokens (DOAAgent.publishToken).
 * The result goes to the hosting activity when that is an ApiCallBack; a dialog then closes.
 */
public class LoginDialogFragment extends DialogFragment {

    /** Argument: embedded full screen instead of the dialog layout. */
    public static final String ARG_FULL_SCREEN = "full_screen";
    /** Argument: the registration page instead of the sign-in page. */
    public static final String ARG_REGISTER = "register";

    /**
     * Set in onCreateView before the page loads; onRedirect reads it, so it is non-null by the
     * time any redirect arrives.
     */
    private DOAAgent mAgent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.detail_dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing arguments mean the sign-in page in the dialog layout, because both flags then
        // read as false.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        boolean register = args.getBoolean(ARG_REGISTER);
        boolean fullScreen = args.getBoolean(ARG_FULL_SCREEN);
        try {
            // A failing agent lookup is rethrown unchecked, so the view is never built without an
            // agent.
            mAgent = DOAAgent.getInstance(getActivity());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // register takes precedence over fullScreen: for example, register=true with
        // fullScreen=true still inflates fragment_register.
        View view = inflater.inflate(register ? R.layout.fragment_register
                : fullScreen ? R.layout.fragment_login_full_screen : R.layout.fragment_login, container, false);
        // The layouts use different close-button ids; a layout without one simply has no cancel
        // action.
        View close = view.findViewById(register ? R.id.close_btn_fragment : R.id.cancel);
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel();
                }
            });
        }
        // Only the non-register full-screen layout uses webview_full_screen; the register and
        // dialog layouts both use webview.
        WebView webView = (WebView) view.findViewById(fullScreen && !register ? R.id.webview_full_screen : R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for the redirect URI keeps the WebView from loading it; other
                // URLs load normally.
                return onRedirect(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A load error becomes a failure whose code is the numeric error as text, e.g. -2
                // becomes "-2".
                report(failure(String.valueOf(errorCode), description, failingUrl), false);
            }
        });
        // The URL is the basic URL, then the request type's path, then
        // ?response_type=code&client_id=...&redirect_uri=..., with both values URL-encoded.
        webView.loadUrl(mAgent.getBasicUrl() + (register ? RequestType.REGISTER : RequestType.AUTHORIZE).getType()
                + "?response_type=code&client_id=" + encode(mAgent.getClientId())
                + "&redirect_uri=" + encode(mAgent.getRedirectUrl()));
        return view;
    }

    /**
     * The page's redirect to the app: its code is exchanged for tokens, or its error reported.
     */
    private boolean onRedirect(String url) {
        // Only a prefix test is made: any URL not starting with the redirect URI is left to the
        // WebView.
        if (!url.startsWith(mAgent.getRedirectUrl())) {
            return false;
        }
        String code = mAgent.getAuthorizationCodeFromUrl(url);
        // Without a code, the redirect carries an error; its error and error_description query
        // parameters, either possibly null, become the ApiError.
        if (StringUtils.isEmpty(code)) {
            Uri uri = Uri.parse(url);
            report(failure(uri.getQueryParameter("error"), uri.getQueryParameter("error_description"), url), false);
            return true;
        }
        // The code is stored before the exchange starts.
        mAgent.saveAuthorizationCode(code);
        mAgent.publishToken(new ApiCallBack() {
            @Override
            public void onSuccess(ApiResult result) {
                // publishToken answers later, so report re-checks that the fragment is still
                // attached.
                report(result, true);
            }

            @Override
            public void onFailed(ApiResult result) {
                report(result, false);
            }
        }, code);
        return true;
    }

    private void report(ApiResult result, boolean success) {
        FragmentActivity host = getActivity();
        // When the fragment is detached, the result is dropped and nothing is dismissed.
        if (host == null) {
            return;
        }
        if (getShowsDialog()) {
            // The state-loss-tolerant dismissal lets a late token callback close the dialog even
            // after the activity saved its state.
            dismissAllowingStateLoss();
        }
        // A host that does not implement ApiCallBack gets no result, only the dismissal.
        if (host instanceof ApiCallBack) {
            if (success) {
                ((ApiCallBack) host).onSuccess(result);
            } else {
                ((ApiCallBack) host).onFailed(result);
            }
        }
    }

    private void cancel() {
        if (getShowsDialog()) {
            dismiss();
        } else {
            // In embedded mode, cancel closes the hosting activity itself.
            getActivity().finish();
        }
    }

    private static ApiResult failure(String code, String message, String url) {
        ApiResult result = new ApiResult();
        result.setError(new ApiError(code, message, url));
        return result;
    }

    private static String encode(String value) {
        try {
            // Java guarantees UTF-8 support, so the catch branch is not expected to run.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
