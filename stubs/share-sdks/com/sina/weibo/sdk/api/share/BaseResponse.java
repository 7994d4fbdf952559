// Stand-in for the Weibo SDK 3.x (com.sina.weibo.sdk; not served by a registry): the members the app calls.
package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

/** The Weibo app's answer to a share request, read from the extras it sends back. */
public class BaseResponse {
    public static final int TYPE_SEND_MESSAGE = 1;

    public int errCode;
    public String transaction;

    public BaseResponse(Bundle bundle) {
        errCode = bundle.getInt("wb_err_code");
        transaction = bundle.getString("wb_transaction");
    }

    public int getType() {
        return TYPE_SEND_MESSAGE;
    }
}
