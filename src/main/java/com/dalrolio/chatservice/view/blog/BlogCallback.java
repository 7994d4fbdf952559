package com.dalrolio.chatservice.view.blog;

/** The blog service's answer, on the UI thread: onSuccess or onFailed, then onFinish. */
public interface BlogCallback {
    void onSuccess(String response);

    void onFailed(int code, String message);

    void onFinish();
}
