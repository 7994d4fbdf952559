package com.galratix.android.sdk.olgid;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each constructor sets only the fields that matter for its error kind. The rest keep their
 * defaults: null OLG ID, error code 0, callback status 200, progress CheckingProfileRegistered.
 */
class DmmOlgIdResultImpl implements DmmOlgIdResult {
    private String mOlgId = null;
    private ErrorKind mErrorKind = ErrorKind.Success;
    private int mErrorCode = 0;
    private Throwable mCause;
    /**
     * Stays 200 for results built without callback data, such as network or HTTP status errors.
     */
    private int mCallbackStatusCode = 200;
    private Object mCallbackBody;
    private DmmGetOlgIdProgress mProgress = DmmGetOlgIdProgress.CheckingProfileRegistered;

    /**
     * 成功した場合のインスタンスを生成する。
     *
     * @param olgId OLG ID
     * @param callbackStatusCode ユーザーが設定したcallback Urlから返却される HTTPステータスコード
     * @param callbackResponseBody ユーザーが設定したcallback Urlから返却された結果のラッパーオブジェクト
     */
    public DmmOlgIdResultImpl(String olgId, int callbackStatusCode, Object callbackResponseBody) {
        mOlgId = olgId;
        mCallbackStatusCode = callbackStatusCode;
        mCallbackBody = callbackResponseBody;
    }

    /**
     * NetworkErrorまたはUnknownで失敗した場合のインスタンスを生成する。
     *
     * @param errorKind NetworkError または Unknown のエラー種別
     * @param cause エラー発生時の例外
     * @param progress エラー発生時の進捗状況
     */
    public DmmOlgIdResultImpl(ErrorKind errorKind, Throwable cause, DmmGetOlgIdProgress progress) {
        mErrorKind = errorKind;
        mCause = cause;
        mProgress = progress;
    }

    /**
     * HttpStatusErrorで失敗した場合のインスタンスを生成する。
     *
     * @param errorKind エラー種別(HttpStatusError)
     * @param errorCode 原因のステータスコード
     * @param cause エラー発生時の例外
     * @param progress エラー発生時の進捗状況
     */
    public DmmOlgIdResultImpl(ErrorKind errorKind, int errorCode, Throwable cause, DmmGetOlgIdProgress progress) {
        mErrorKind = errorKind;
        mErrorCode = errorCode;
        mCause = cause;
        mProgress = progress;
    }

    /**
     * CheckUserErrorで失敗した場合のインスタンスを生成する。
     *
     * @param errorKind エラー種別(CheckUserError)
     * @param errorCode 原因のエラーコード
     * @param progress エラー発生時の進捗状況
     */
    public DmmOlgIdResultImpl(ErrorKind errorKind, int errorCode, DmmGetOlgIdProgress progress) {
        mErrorKind = errorKind;
        mErrorCode = errorCode;
        mProgress = progress;
    }

    /**
     * OlgIdValidityError で失敗した場合のインスタンスを生成する。
     *
     * @param errorKind エラー種別(OlgIdValidityError)
     * @param callbackStatusCode ユーザーが設定したcallback Urlから返却される HTTPステータスコード
     * @param errorCode エラーコード
     * @param callbackResponseBody ユーザーが設定したcallback Urlから返却された結果のラッパーオブジェクト
     */
    public DmmOlgIdResultImpl(ErrorKind errorKind, int errorCode, int callbackStatusCode, Object callbackResponseBody) {
        mErrorKind = errorKind;
        mErrorCode = errorCode;
        mCallbackStatusCode = callbackStatusCode;
        mCallbackBody = callbackResponseBody;
        // Fixed to CheckingValidity, because this error kind comes only from the callback validity
        // check.
        mProgress = DmmGetOlgIdProgress.CheckingValidity;
    }

    /* (非 Javadoc)
     * @see com.galratix.android.sdk.olgid.DmmOlgIdResult#isSuccess()
     */
    @Override
    public boolean isSuccess() {
        return mErrorKind == ErrorKind.Success;
    }

    /* (非 Javadoc)
     * @see com.galratix.android.sdk.olgid.DmmOlgIdResult#getOlgId()
     */
    @Override
    public String getOlgId() {
        return mOlgId;
    }

    /* (非 Javadoc)
     * @see com.galratix.android.sdk.olgid.DmmOlgIdResult#getErrorKind()
     */
    @Override
    public ErrorKind getErrorKind() {
        return mErrorKind;
    }

    /* (非 Javadoc)
     * @see com.galratix.android.sdk.olgid.DmmOlgIdResult#getErrorCode()
     */
    @Override
    public int getErrorCode() {
        return mErrorCode;
    }

    /* (非 Javadoc)
     * @see com.galratix.android.sdk.olgid.DmmOlgIdResult#getCallbackStatusCode()
     */
    @Override
    public int getCallbackStatusCode() {
        return mCallbackStatusCode;
    }

    /* (非 Javadoc)
     * @see com.galratix.android.sdk.olgid.DmmOlgIdResult#getCallbackResponseBody()
     */
    @Override
    public String getCallbackResponseBody() {
        // The body may be a JSON object or a number; the caller gets it as text.
        return mCallbackBody == null ? null : mCallbackBody.toString();
    }

    /* (非 Javadoc)
     * @see com.galratix.android.sdk.olgid.DmmOlgIdResult#getCause()
     */
    @Override
    public Throwable getCause() {
        return mCause;
    }

    /*
     * (非 Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        try {
            JSONObject json = new JSONObject();
            json.put("result", mErrorKind.name());
            JSONObject detail = new JSONObject();
            // Progress appears only for failures.
            if (!isSuccess()) {
                json.put("progress", mProgress.name());
            }
            switch (mErrorKind) {
                // No break here, so a Success result also carries the callback block after
                // "olgid".
                case Success:
                    // org.json drops a key whose value is null, so a null OLG ID leaves no "olgid"
                    // entry.
                    detail.put("olgid", mOlgId);
                case OlgIdValidityError:
                    JSONObject callback = new JSONObject();
                    callback.put("http_status", mCallbackStatusCode);
                    // A null body is likewise left out of the output.
                    callback.put("body", mCallbackBody);
                    detail.put("callback", callback);
                    break;
                case HttpStatusError:
                    // No break here either, so HttpStatusError also reports the cause below the
                    // status.
                    detail.put("http_status", mErrorCode);
                case Unknown:
                case NetworkError:
                    // The cause is optional. Without it, NetworkError and Unknown give an empty
                    // detail object.
                    if (mCause != null) {
                        // Stores the full stack trace as one string so it fits in a JSON value.
                        StringWriter sw = new StringWriter();
                        PrintWriter pw = new PrintWriter(sw);
                        mCause.printStackTrace(pw);
                        pw.flush();
                        sw.flush();
                        detail.put("cause", sw.toString());
                    }
                    break;
                case CheckUserError:
                    detail.put("error_code", mErrorCode);
                    break;
                default:
                    // Kinds not listed above produce no "detail" key at all.
                    detail = null;
                    break;
            }
            if (detail != null) {
                json.put("detail", detail);
            }
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only if JSONException was thrown, so toString can return null.
        return null;
    }
}
