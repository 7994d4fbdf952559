// Stand-in for the WeChat SDK (legacy com.tencent.mm.sdk package; not served by a registry):
// the members the app calls. A request travels to the WeChat app as the extras of an intent.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt("wx_command_type", getType());
        bundle.putString("wx_transaction", transaction);
    }
}
