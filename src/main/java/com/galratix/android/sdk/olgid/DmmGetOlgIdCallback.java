package com.galratix.android.sdk.olgid;

/**
 * Result of DmmOlgId.getOlgId, called on the main thread.
 */
public interface DmmGetOlgIdCallback {

    void onSuccess(DmmOlgId olgId, DmmOlgIdResult result);

    void onFailure(DmmOlgId olgId, DmmGetOlgIdProgress progress, DmmOlgIdResult result);

    void onCancel(DmmOlgId olgId);
}
