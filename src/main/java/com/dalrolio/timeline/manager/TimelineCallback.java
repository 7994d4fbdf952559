package com.dalrolio.timeline.manager;

/** The answer of a timeline service request, on the main thread: success or failure, then finish. */
public interface TimelineCallback {
    void onSuccess(String data);

    void onFailed(int error, String msg);

    void onFinish();
}
