// Stand-in for the Weibo SDK 3.x (com.sina.weibo.sdk; not served by a registry): the members the app calls.
package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

public abstract class BaseRequest {
    public String transaction;

    /** The request as extras of the intent that opens the Weibo app. */
    public void toBundle(Bundle bundle) {
        bundle.putString("wb_transaction", transaction);
    }
}
