/*
 * Receives the ApiResult of an access-token update through onSuccess or onFailed.
 */
package com.galratix.doa.login.parts;

import com.galratix.doa.connect.entity.ApiResult;

/**
 * Result of DOAAgent.updateAccessToken(FragmentActivity, ...).
 */
public interface UpdateTokenSuccessListener {

    void onSuccess(ApiResult result);

    void onFailed(ApiResult result);
}
