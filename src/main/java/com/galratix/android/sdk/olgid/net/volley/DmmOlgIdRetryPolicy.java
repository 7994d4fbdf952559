package com.galratix.android.sdk.olgid.net.volley;

import com.android.volley.DefaultRetryPolicy;

/**
 * The SDK's requests wait 15 seconds and are not repeated.
 */
public class DmmOlgIdRetryPolicy extends DefaultRetryPolicy {

    public DmmOlgIdRetryPolicy() {
        super(15000, 0, 1f);
    }
}
