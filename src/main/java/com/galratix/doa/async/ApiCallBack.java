package com.galratix.doa.async;

import com.galratix.doa.connect.entity.ApiResult;

/**
 * Result of an ApiTask, called on the main thread.
 */
public interface ApiCallBack {

    void onSuccess(ApiResult result);

    void onFailed(ApiResult result);
}
