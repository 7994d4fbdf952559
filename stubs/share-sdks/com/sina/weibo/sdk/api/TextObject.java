// Stand-in for the Weibo SDK 3.x (com.sina.weibo.sdk; not served by a registry): the members the app calls.
package com.sina.weibo.sdk.api;

import android.os.Bundle;

public class TextObject extends BaseMediaObject {
    public String text;

    @Override
    public void toBundle(Bundle bundle, String prefix) {
        super.toBundle(bundle, prefix);
        bundle.putString(prefix + "text", text);
    }
}
